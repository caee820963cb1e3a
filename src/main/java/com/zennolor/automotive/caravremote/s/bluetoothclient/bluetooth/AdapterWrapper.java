/*
 * Implements BluetoothAdapterApi by forwarding each call to the held BluetoothAdapter. Platform
 * server sockets and devices are wrapped in ServerSocketWrapper and DeviceWrapper, so callers see
 * only the Api interfaces.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AdapterWrapper implements BluetoothAdapterApi {

	private BluetoothAdapter adapter;
	
	public AdapterWrapper(BluetoothAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public int getState() {
		return adapter.getState();
	}

	@Override
	public boolean cancelDiscovery() {
		return adapter.cancelDiscovery();
	}

	@Override
	public boolean isEnabled() {
		return adapter.isEnabled();
	}

	@Override
	public ServerSocketApi listenRfcomm(String name, UUID uuid) throws IOException {
		BluetoothServerSocket serverSocket = adapter.listenUsingRfcommWithServiceRecord(name, uuid);
		return new ServerSocketWrapper(serverSocket);
	}
	
	@Override
	public Set<BluetoothDeviceApi> getPairedDevices() {
		Set<BluetoothDevice> bluetoothDevices = adapter.getBondedDevices();
		if (bluetoothDevices == null) {
			return null;
		}
		
		Set<BluetoothDeviceApi> devices = new HashSet<BluetoothDeviceApi>();
		for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
			DeviceWrapper wrapper = new DeviceWrapper(bluetoothDevice);
			devices.add(wrapper);
		}
		return devices;
	}

}
