/*
 * Handshake progress; the client thread sets INIT after the streams open.
 */
package com.zennolor.automotive.caravremote.bluetoothclient.connection;

public enum ConnectionSequenceState {
    INIT,
    END_CONNECTION_SEQUENCE,
}
