/*
 * Implements SocketApi by forwarding to a platform BluetoothSocket. It is built both by
 * DeviceWrapper for outgoing connections and by ServerSocketWrapper for accepted ones.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SocketWrapper implements SocketApi {

	private BluetoothSocket socket;
	
	public SocketWrapper(BluetoothSocket socket) {
		this.socket = socket;
	}
	
	@Override
	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public BluetoothDeviceApi getRemoteDevice() {
		return new DeviceWrapper(socket.getRemoteDevice());
	}

	@Override
	public void connect() throws IOException {
		socket.connect();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}


}
