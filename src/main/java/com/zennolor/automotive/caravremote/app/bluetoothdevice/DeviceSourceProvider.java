/*
 * Builds a DeviceSource from the default Bluetooth adapter through a static entry point that
 * delegates to one shared instance. Callers get null when the device has no Bluetooth adapter.
 */
package com.zennolor.automotive.caravremote.app.bluetoothdevice;

import android.bluetooth.BluetoothAdapter;

public class DeviceSourceProvider {
    private static DeviceSourceProvider instance = new DeviceSourceProvider();

    public static DeviceSource obtainDeviceSource() {
        return instance.createDeviceSource();
    }

    public DeviceSource createDeviceSource() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            return new AdapterDeviceSource(adapter);
        } else {
            return null;
        }
    }
}
