/*
 * Callbacks through which a connection thread reports SPP connecting, connected and disconnected
 * events to its owner.
 */
package com.zennolor.automotive.caravremote.bluetoothclient.connection;

public interface SppListener {
    void onSppConnecting();

    void onSppDisconnected();

    void onSppConnected();
}
