/*
 * Holds a BluetoothDevice together with a mutable connected flag for a list row. The address and
 * name getters return null when no device was given instead of throwing.
 */
package com.zennolor.automotive.caravremote.service.bluetoothconnection;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceItem {

    private boolean connected;
    private BluetoothDevice device;

    public BluetoothDeviceItem(BluetoothDevice device, boolean connected) {
        this.device = device;
        this.connected = connected;
    }

    public String getAddress() {
        if (device == null) {
            return null;
        }
        return device.getAddress();
    }

    public String getName() {
        if (device == null) {
            return null;
        }
        return device.getName();
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
