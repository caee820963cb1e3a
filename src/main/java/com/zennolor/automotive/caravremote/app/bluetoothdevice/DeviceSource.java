/*
 * Contract for getting a set of device identifiers, as AdapterDeviceSource does from bonded
 * devices.
 */
package com.zennolor.automotive.caravremote.app.bluetoothdevice;

import java.util.Set;

public interface DeviceSource {
    Set<? extends DeviceIdentifier> getDevices();
}
