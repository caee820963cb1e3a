package com.zennolor.automotive.caravremote.bluetoothclient.connection;

public interface SppListener {
    void onSppConnecting2();

    void onSppDisconnected2();

    void onSppConnected2();
}
