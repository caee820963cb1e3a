/*
 * Wraps a BluetoothDevice as a DeviceIdentifier and reads the address from the wrapped device on
 * each call.
 */
package com.zennolor.automotive.caravremote.app.bluetoothdevice;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo implements DeviceIdentifier {
    private BluetoothDevice device;

    public DeviceInfo(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public String getAddress() {
        return device.getAddress();
    }
}
