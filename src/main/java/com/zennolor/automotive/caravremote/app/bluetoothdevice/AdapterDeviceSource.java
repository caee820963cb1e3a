/*
 * Turns the Bluetooth adapter's bonded devices into a set of DeviceIdentifier values by wrapping
 * each one in a DeviceInfo.
 */
package com.zennolor.automotive.caravremote.app.bluetoothdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.HashSet;
import java.util.Set;

public class AdapterDeviceSource implements DeviceSource {
    private BluetoothAdapter adapter;

    public AdapterDeviceSource(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Set<DeviceIdentifier> getDevices() {
        Set<BluetoothDevice> prebondedDevices = adapter.getBondedDevices();
        // A null bonded set is passed on as null rather than as an empty set, so callers must
        // check for both.
        if (prebondedDevices == null) {
            return null;
        }
        Set<DeviceIdentifier> returnDevices = new HashSet<>();
        for (BluetoothDevice device: prebondedDevices) {
            returnDevices.add(new DeviceInfo(device));
        }
        return returnDevices;
    }
}
