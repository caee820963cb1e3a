/*
 * Contract for a Bluetooth SPP connection worker that SppConnectionManager creates, starts and
 * stops: it mirrors Thread's start, join and setDaemon, and exposes the connection's state, error,
 * mode, navi version and the RequestSender that outgoing requests go through.
 */
package com.zennolor.automotive.caravremote.bluetoothclient.connection;

import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.NaviVersion;

import java.io.IOException;

public interface ConnectionThread {
    ConnectionErrorCode getError();

    void setListener(SppListener sppListener);

    void cancelRequest(int requestId);

    void setStateListener(SppConnectionManager.StateListener stateListener);

    void setPacketFilter(SppConnectionManager.PacketFilter packetFilter);

    void join() throws InterruptedException;

    NaviVersion getNaviVersion();

    void setDaemon(boolean on);

    void start();

    ClientServerMode getClientServerMode();

    BtConnectionThread.RequestSender getRequestSender();

    ConnectionState getConnectionState();

    /**
     * SppConnectionManager calls this and then join to stop a thread that is still running.
     */
    void cancel() throws IOException;

    boolean isRunning();
}
