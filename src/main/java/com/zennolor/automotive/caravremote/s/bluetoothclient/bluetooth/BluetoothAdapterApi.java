/*
 * Abstracts the adapter calls the client needs: RFCOMM listening, paired-device lookup, enabled
 * and state queries, and cancelling discovery.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

public interface BluetoothAdapterApi {
	ServerSocketApi listenRfcomm(String name, UUID uuid) throws IOException;
	Set<BluetoothDeviceApi> getPairedDevices();
	boolean isEnabled();
	boolean cancelDiscovery();
	int getState();
}
