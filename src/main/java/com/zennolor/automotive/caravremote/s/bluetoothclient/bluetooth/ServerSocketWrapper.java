/*
 * Implements ServerSocketApi by forwarding to a platform BluetoothServerSocket.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

public class ServerSocketWrapper implements ServerSocketApi {

	private BluetoothServerSocket serverSocket;
	
	public ServerSocketWrapper(BluetoothServerSocket serverSocket) {
		this.serverSocket = serverSocket;
	}
	
	@Override
	public SocketApi accept() throws IOException {
		BluetoothSocket accept = serverSocket.accept();
		return new SocketWrapper(accept);
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

}
