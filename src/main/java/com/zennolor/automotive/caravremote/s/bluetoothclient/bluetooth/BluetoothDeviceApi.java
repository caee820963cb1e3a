/*
 * Abstracts a remote device: its address and an RFCOMM client socket for a service UUID.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth;

import java.io.IOException;
import java.util.UUID;

public interface BluetoothDeviceApi {

	
	String getAddress();
	SocketApi createSocket(UUID uuid) throws IOException;
}
