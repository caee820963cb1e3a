/*
 * Contract for anything that can report a device address string.
 */
package com.zennolor.automotive.caravremote.app.bluetoothdevice;

public interface DeviceIdentifier {
    String getAddress();
}
