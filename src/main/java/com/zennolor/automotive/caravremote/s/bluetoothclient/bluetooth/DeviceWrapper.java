/*
 * Implements BluetoothDeviceApi over a platform BluetoothDevice and returns its sockets wrapped in
 * SocketWrapper.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class DeviceWrapper implements BluetoothDeviceApi {

	private BluetoothDevice device;

	public DeviceWrapper(BluetoothDevice device) {
		this.device = device;
	}
	
	@Override
	public String getAddress() {
		return device.getAddress();
	}

	@Override
	public SocketApi createSocket(UUID uuid) throws IOException {
		BluetoothSocket bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
		return new SocketWrapper(bluetoothSocket);
	}
	
	
}
