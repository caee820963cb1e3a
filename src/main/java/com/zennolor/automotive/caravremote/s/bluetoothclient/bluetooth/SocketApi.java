/*
 * Abstracts one Bluetooth RFCOMM connection: connecting, its byte streams, the peer device and
 * closing.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SocketApi {
	void close() throws IOException;
	void connect() throws IOException;
	OutputStream getOutputStream() throws IOException;
	InputStream getInputStream() throws IOException;
	BluetoothDeviceApi getRemoteDevice();

}
