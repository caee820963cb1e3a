/*
 * Builds a BluetoothAdapterApi around the platform's default Bluetooth adapter, through one static
 * factory instance.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class AdapterFactory {
	
	private static AdapterFactory instance = new AdapterFactory();
	
	/**
	 * Each call makes a new AdapterWrapper rather than reusing one.
	 */
	public static BluetoothAdapterApi getInstance() {
		return instance.createAdapter();
	}
	
	public BluetoothAdapterApi createAdapter() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			return new AdapterWrapper(bluetoothAdapter);
		}
		// no default Bluetooth adapter on this device
		return null;
	}
}
