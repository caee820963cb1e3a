/*
 * Abstracts a listening socket that hands out connected SocketApi instances until it is closed.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth;

import java.io.IOException;

public interface ServerSocketApi {

	SocketApi accept() throws IOException;
	void close() throws IOException;
}
