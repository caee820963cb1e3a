/*
 * Runs the client side of a Bluetooth link: it finds a paired device by address, opens an SPP
 * socket (retrying connect each second), wraps its streams, starts a receive thread and sends an
 * authentication request. It then loops taking envelopes from eventQueue and handing each to
 * dispatchEvent, which sends or acknowledges packets, until a nonzero result or an interrupt.
 * processPacket drives the handshake: an AUTHEN_CONNECTION_RES checks version compatibility and
 * may queue a TARGET_LIST_REQ, and a TARGET_LIST_RES stores feature versions. lastSentOpc and a
 * main-looper reply timer tie each reply to its request. On exit the streams and socket are closed
 * and a final state is chosen from flags.
 */
package com.zennolor.automotive.caravremote.bluetoothclient.connection;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.support.Logger;
import app.protocol.codec.CompatibilityConstants.CompatibilityResult;
import app.protocol.codec.DppDebugLog;
import app.protocol.handler.ResponseListener;

import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.DppDebugKey;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.NaviVersion;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionReq;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionRes;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.EmptyMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.ErrorMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketEnvelope;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import com.zennolor.asc.cse.poi.ocean2nd.data.TargetListRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.TargetListResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.automotive.caravremote.s.bluetoothclient.BtService;
import com.zennolor.automotive.caravremote.s.bluetoothclient.CompatibilityVersions;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothAdapterApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothDeviceApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.SocketApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.factory.DppFactoryProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BtClientConnectionThread extends BtConnectionThread {

    /**
     * Read only through isStopRequested, where it selects the
     * CONNECTION_FINISHED_REQUESTED_STOP_BY_NAVICON close code.
     */
    private boolean stopRequested = false;
    private final String bluetoothAddress;
    /**
     * Type of the packet most recently written by writePacketUntilAcked. processPacket acts on a
     * response only when its matching request was the last one sent, so any other response is
     * forwarded to listeners but skips the handshake logic.
     */
    private PacketType lastSentOpc;
    private final BtService service;

    /**
     * Started after one of the two handshake requests is ACKed and cancelled when the matching
     * response arrives; if it runs out, the whole connection is stopped and restarted.
     */
    private CountDownTimer replyTimer;

    public BtClientConnectionThread(BtService service, final BluetoothAdapterApi adapter,
                                    final String bluetoothAddress, DppFactoryProvider factoryProvider) {
        super(service, ClientServerMode.CLIENT, "BtConnectionClientThread", adapter, factoryProvider);
        this.bluetoothAddress = bluetoothAddress;
        this.service = service;
        // The CountDownTimer is built on the main looper so its callbacks run on the main thread;
        // the assignment happens asynchronously, after the constructor has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // AuthenConnectionReq,TargetListReqを送った後、3秒以内に返事が無いとき、別の再接続シーケンスを実行する
                replyTimer = new CountDownTimer(3000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        Logger.verbose(logTag, "Reply Timer onTick 1000 ms");
                    }

                    public void onFinish() {
                        Logger.info(logTag, "Reply Timer onFinish 3000 ms");
                        // Passes true to the connection manager, the same call REQUEST_RESTART
                        // makes in dispatchEvent.
                        service.getConnectionManager().stopConnection(true);

                    }
                };
            }
        });
    }

    private boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Linear scan of the paired set using a case-sensitive exact string match on the address.
     * Returns null for a null address, a null set or no match, and skips entries whose device or
     * address is null.
     */
    private BluetoothDeviceApi findBluetoothDevice(String bluetoothAddress) {
        Logger.log(logTag, "toBluetoothDevice : bluetoothConnectAddress = " + bluetoothAddress);
        if (bluetoothAddress == null) {
            return null;
        }
        Set<BluetoothDeviceApi> bondedDevices = bluetoothAdapter.getPairedDevices();
        if (bondedDevices == null) {
            return null;
        }
        for (BluetoothDeviceApi bondedDevice : bondedDevices) {
            if (bondedDevice == null) {
                continue;
            }
            if (bondedDevice.getAddress() == null) {
                continue;
            }
            if (bondedDevice.getAddress().equals(bluetoothAddress)) {
                Logger.log(logTag, "find Bluetooth Device");
                return bondedDevice;
            }
        }
        return null;
    }

    @Override
    protected boolean processPacket(OutputStream outputStream, BtMessage btMessage) throws InterruptedException {
        // Only the connection thread itself may call this, because it mutates lastSentOpc, the
        // timer and eventQueue; any other caller gets WrongThreadException.
        if (Thread.currentThread() != this) {
            throw new WrongThreadException();
        }
        switch (btMessage.getType()) {
            case TARGET_LIST_RES:
                // Accepted only as the answer to a TARGET_LIST_REQ, which is queued from the
                // AUTHEN_CONNECTION_RES branch below.
                if (lastSentOpc == PacketType.TARGET_LIST_REQ) {
                    Logger.info(logTag, "Cancel Timer receiveOPC:" + btMessage.getType());
                    replyTimer.cancel();

                    // Resets the function versions before the navi's list is stored and applied,
                    // so values from an earlier connection do not carry over.
                    CompatibilityVersions.getInstance().initFunctionVersions();

                    TargetListResponse res = (TargetListResponse) btMessage;
                    if (res.getEntries() != null) {
                        List<TargetListResponse.FeatureVersion> featureVersionList = res.getEntries();
                        CompatibilityVersions.getInstance().storeCompatibilityVersionsFromNavi(featureVersionList);
                        for (TargetListResponse.FeatureVersion featureVersion : featureVersionList) {
                            Logger.info(logTag, "TARGET_LIST_RES:" + featureVersion.toString());
                        }
                        // Copies the entries except those with featureCode 1, then appends one
                        // built from targetNaviVersion (set when AUTHEN_CONNECTION_RES was
                        // handled). Example: codes [1, 2, 3] become [2, 3, converted version].
                        List<TargetListResponse.FeatureVersion> canonicalCompVersionList = new ArrayList<>();
                        for (TargetListResponse.FeatureVersion featureVersion : featureVersionList) {
                            if (featureVersion.featureCode == 1) {
                                continue;
                            }
                            canonicalCompVersionList.add(featureVersion);
                        }
                        canonicalCompVersionList.add(convertToCompatibilityVersion(targetNaviVersion));
                        CompatibilityVersions.getInstance().applyCompatibilityVersionsFromNavi(canonicalCompVersionList);
                        cacheBaseProtocolInfoToTemp(canonicalCompVersionList);
                    }

                    // Both outcomes end the sequence; only the NG path aborts with a compatibility
                    // error first.
                    final boolean isAvailableRemoconForMidPF = CompatibilityVersions.getInstance().isAvailableRemoconForMidPF();
                    if (isAvailableRemoconForMidPF) {
                        processForValidVICompatibility();
                        finishConnectionSequence();
                    } else { //compatibilityCheckForMidPF is NG
                        abortConnectionWithCompatibilityError();
                        finishConnectionSequence();
                    }
                }
                break;
            case AUTHEN_CONNECTION_RES: {
                if (lastSentOpc == PacketType.AUTHEN_CONNECTION_REQ) {
                    Logger.info(logTag, "Cancel Timer receiveOPC:" + btMessage.getType());
                    replyTimer.cancel();

                    resetFastbootNavi();

                    AuthenConnectionRes res = (AuthenConnectionRes) btMessage;
                    // The map is read under two keys: "ConnectabilityResult" for the verdict and
                    // "ConnectingProtcolInfo" for the navi version.
                    HashMap<String, Object> resultMap = judgeConnectabilityByAuthenConnectionRes(res);
                    CompatibilityResult checkResult = (CompatibilityResult) resultMap.get("ConnectabilityResult");
                    // Defaults hold unless the verdict is OK and a version is present. An OK
                    // verdict with a null version keeps NG_ERROR_UNKNOWN with error code NONE and
                    // takes the "Not supported navi" branch below.
                    AuthenConnectionNotice.NoticeResult resultCode = AuthenConnectionNotice.NoticeResult.NG_ERROR_UNKNOWN;
                    ConnectionErrorCode erroCode = ConnectionErrorCode.NONE;
                    Logger.log(logTag, "Checked BaseProtcolVersion: checkResult = " + checkResult);
                    if (checkResult == CompatibilityResult.OK) {
                        targetNaviVersion = (NaviVersion) resultMap.get("ConnectingProtcolInfo");
                        if (targetNaviVersion != null) {
                            resultCode = AuthenConnectionNotice.NoticeResult.OK;
                            processForValidBpvAtAuthenConnectionRes(res);
                        } else {
                            Logger.error(logTag, "Failed to get Navi BaseProtcolVersion");
                        }
                    } else {
                        Logger.log(logTag, "Navi's BaseProtcolVersion is invalid");
                        resultCode = AuthenConnectionNotice.NoticeResult.NG_ERROR_VERSION;
                        erroCode = ConnectionErrorCode.CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR;
                    }

                    Logger.log(logTag, "resultCode = " + resultCode + ", erroCode = " + erroCode);
                    if (resultCode == AuthenConnectionNotice.NoticeResult.OK) {
                        // When the navi supports TargetList, the handshake continues. A SEND
                        // envelope is queued for the run loop to write, and the break leaves the
                        // switch without sending a notice or finishing the sequence; both happen
                        // later in the TARGET_LIST_RES case.
                        if (targetNaviVersion.isTargetListSupported()) {
                            Logger.log(logTag, "TargetList function is available, continue sequence");
                            tmpBaseProtocolInfo = targetNaviVersion;
                            TargetListRequest req = new TargetListRequest();

                            PacketEnvelope<BtMessage> packetEnvelope = new PacketEnvelope<>(PacketEnvelope.Direction.SEND, req);
                            eventQueue.put(packetEnvelope);
                            break;
                        } else {
                            Logger.log(logTag, "TargetList function is NOT available, end sequence");
                            updateJudgedCompatibilityVersions();
                            updateConnectionState(ConnectionState.CONNECTED, erroCode, targetNaviVersion);
                        }
                    } else {
                        Logger.log(logTag, "Not supported navi, end sequence");
                        // Publishes DISCONNECTED then CLOSED here and marks the navi rejected.
                        // That flag makes updateConnectionStateOnFinishing skip its own CLOSED in
                        // the compatibility, stop-request and default branches, so CLOSED is not
                        // reported twice.
                        updateConnectionState(ConnectionState.DISCONNECTED, erroCode, null);
                        markAppUnsupported();
                        updateConnectionState(ConnectionState.CLOSED, erroCode, null);
                        markNaviRejected();
                    }

                    // The run loop checks this queued notice after dispatching it; a non-OK result
                    // sets the compatibility error and cancels the thread.
                    enqueueAuthenConnectionNotice(resultCode);
                    finishConnectionSequence();
                }
            }
            break;
            default:
                break;
        }

        // スレッド実行中に上位から受信できるように転送
        if (eventListener != null) {
            // Every packet reaches the upper layer here, whether or not the handshake used it.
            getEventHandler().obtainMessage(EVENT_ON_RECEIVE_PACKET, btMessage).sendToTarget();
        }

        // dispatch the pending response callback registered for this packet type
        final ResponseListener listener = pendingResponses.get(btMessage.getType());
        // Delivered on the event handler, not on this thread, wrapped with its type so the
        // listener can be matched there.
        if (listener != null) {
            Message msg = getEventHandler().obtainMessage(EVENT_RECEIVE_PACKET_SUCCEED,
                    new PendingCallback(btMessage.getType(), listener, btMessage));
            getEventHandler().sendMessage(msg);
        }
        // Always true, so a received packet that reaches this point never ends the run loop.
        return true;
    }

    @Override
    public boolean writePacketUntilAcked(OutputStream outputStream, BtMessage data, ReceiveThread receiveThread, int maxCount) throws InterruptedException {
        if (Thread.currentThread() != this) {
            throw new WrongThreadException();
        }

        boolean result = false;
        // Sequence snapshot taken before sending: any envelope numbered at or below it arrived
        // earlier and is discarded, so an old ACK is not mistaken for a reply to this send.
        int baseSeqNum = receiveThread.getSequence();
        int count = 0;

        // Each attempt sends once, then polls with a 3 s timeout until a newer envelope or a
        // timeout. A newer non-ACK envelope or a timeout counts as a failed attempt and the packet
        // is resent. Because this is do-while, maxCount 0 still sends once. Example: maxCount 3
        // with no ACK gives three sends and a false result.
        do {
            lastSentOpc = data.getType();
            dumpAndWritePacket(outputStream, data);

            PacketEnvelope<BtMessage> recv = null;
            do {
                recv = receiveQueue.poll(3000L, TimeUnit.MILLISECONDS);
            } while (recv != null && recv.getSequenceNumber() <= baseSeqNum);
            if (recv != null && (recv.getPacket() != null && recv.getPacket().getCategory() == FrameType.ACK)) {
                // The reply timer runs only for the two handshake requests; other packets need
                // just the ACK.
                if ((lastSentOpc == PacketType.AUTHEN_CONNECTION_REQ) || (lastSentOpc == PacketType.TARGET_LIST_REQ)) {
                    Logger.verbose(logTag, "start timer sendOPC:" + lastSentOpc);
                    replyTimer.start();
                }
                result = true;
                break;
            }

            count++;
        } while (count < maxCount);

        return result;
    }

    @Override
    public void run() {

        // The base class's run executes first, before any socket work begins here.
        super.run();

        if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
            DppDebugLog.log("BtService's thread is started.");
        }

        Logger.log(logTag, "BtConnectionClientThread created, run() start");

        final BluetoothDeviceApi bluetoothDevice;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        SocketApi socket = null;

        // A thread interrupted before it starts skips all socket work and goes straight to
        // cleanup.
        if (isInterrupted()) {
            DppDebugLog.log("BtConnectionThread has been requested to stop");
            setClosedFromDisconnected();
        } else if ((bluetoothDevice = findBluetoothDevice(bluetoothAddress)) == null) {
            Logger.log(logTag, "bluetoothDevice == null. Finishing thread(Socket initialize section)");
            setClosedFromDisconnected();
            setDeviceUnavailable();
        } else {
            // Every break out of this labeled block jumps to the stream and socket cleanup after
            // it, which handles both null and opened resources.
            createSocket:
            {
                try {
                    socket = bluetoothDevice.createSocket(BtConnectionThread.SPP_UUID);
                    if (socket == null) {
                        Logger.verbose(logTag, "Failed to get connection socket");
                        setClosedFromDisconnected();
                        setFailedToOpenSocket();
                        break createSocket;
                    }
                } catch (IOException e) {
                    Logger.debug(logTag, "error create socket. Finishing thread(Socket initialize section)");
                    e.printStackTrace();
                    setClosedFromDisconnected();
                    setFailedToOpenSocket();
                    break createSocket;
                }

                // retry connecting until it succeeds or the thread is interrupted
                while (true) {
                    boolean interrupted = isInterrupted();
                    Logger.verbose(logTag, "Interrupted status : interrupted = " + interrupted + ", id : " + getId());
                    if (interrupted) {
                        Logger.verbose(logTag, "Finishing thread(Connecting section)");
                        setClosedFromDisconnected();
                        break createSocket;
                    }

                    try {
                        // Discovery is cancelled before each attempt because an ongoing Bluetooth
                        // scan is known to slow or break RFCOMM connects.
                        boolean cancelDiscoveryResult = bluetoothAdapter.cancelDiscovery();
                        int state = bluetoothAdapter.getState();
                        Logger.verbose(logTag, "mBluetoothAdapter : state = " + state + ", Discovery canceld = " + cancelDiscoveryResult);
                        socket.connect();
                    } catch (IOException e) {
                        Logger.debug(logTag, "error open socket.");
                        e.printStackTrace();
                        try {
                            // A one-second pause between failed connect attempts. An interrupt
                            // during the sleep is re-raised on the thread, so the isInterrupted
                            // check at the top of the next pass ends the loop.
                            Thread.sleep(1000);
                        } catch (InterruptedException exc) {
                            exc.printStackTrace();
                            Logger.debug(logTag, "Thread interrupted. Will finished in next loop");
                            super.interrupt();
                        }
                        continue;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Logger.debug(logTag, "mSocket is null. Finishing thread(Connecting section)");
                        setClosedFromDisconnected();
                        setFailedToOpenSocket();
                        break createSocket;
                    }

                    break;
                }

                // An interrupt after a successful connect is caught here; no close state is set on
                // this path before cleanup.
                if (isInterrupted()) {
                    Logger.verbose(logTag, "Finishing thread(Getting I/O stream section)");
                    break createSocket;
                }

                getStream:
                {
                    try {
                        // LISTENING is published before the streams are obtained, and CONNECTING
                        // only after they exist.
                        updateConnectionState(ConnectionState.LISTENING, ConnectionErrorCode.NONE, null);
                        // Both directions use 2048-byte buffers, and both are closed in the
                        // cleanup below.
                        inputStream = new BufferedInputStream(socket.getInputStream(), 2048);
                        outputStream = new BufferedOutputStream(socket.getOutputStream(), 2048);
                    } catch (IOException e) {
                        Logger.debug(logTag, "error input output stream. Finishing thread(Getting I/O stream section)");
                        e.printStackTrace();
                        setClosedFromDisconnected();
                        setFailedToOpenSocket();
                        break getStream;
                    } catch (NullPointerException e) {
                        Logger.debug(logTag, "mSocket is null. Finishing thread(Getting I/O stream section)");
                        setClosedFromDisconnected();
                        setFailedToOpenSocket();
                        break getStream;
                    }


                    // notify that the device is connected
                    if (bluetoothDevice.getAddress() != null) {
                        getEventHandler().obtainMessage(MSG_BLUETOOTH_DEVICE_FOUND, bluetoothDevice).sendToTarget();
                    }
                    // Events left from an earlier connection are cleared before the receive thread
                    // begins feeding new ones.
                    clearBtEventQueue();

                    updateConnectionState(ConnectionState.CONNECTING, ConnectionErrorCode.NONE, null);
                    // The receive thread must be running before the first write, because
                    // writePacketUntilAcked waits on receiveQueue for the ACK.
                    startReceiveThread(inputStream);
                    Logger.debugMessage("---------------------------");
                    clearBtEventTmpQueue();
                    setBtConnectionState(ConnectionSequenceState.INIT);

                    Logger.info(logTag, "BtConnectionSequenceState = " + ConnectionSequenceState.INIT);

                    try {
                        if (!isInterrupted()) {
                            final AuthenConnectionReq authenConnectionReq = new AuthenConnectionReq();
                            // Up to three attempts; the boolean is ignored, so the loop starts
                            // even without an ACK. After an ACK the reply timer covers the wait
                            // for AUTHEN_CONNECTION_RES.
                            writePacketUntilAcked(outputStream, authenConnectionReq, receiveThread, 3);

                            while (true) {
                                if (isInterrupted()) {
                                    Logger.verbose(logTag, "Abort packet sending. Finishing thread(Handling received packet section)");
                                    break;
                                }

                                int result;
                                // Blocks until an event arrives. The interrupt check above runs
                                // only between events, so the loop may wait here until the next
                                // one.
                                PacketEnvelope<?> event = eventQueue.take();
                                result = dispatchEvent(event, outputStream);
                                // 接続時の機能互換性チェックでNGとなった場合は、接続を終了する。
                                if (event.getPacket() instanceof AuthenConnectionNotice) {
                                    AuthenConnectionNotice notice = (AuthenConnectionNotice) event.getPacket();
                                    if (notice.getResult() != AuthenConnectionNotice.NoticeResult.OK) {
                                        Logger.verbose(logTag, "Compatibility error occured : Packet type = " + notice.getResult());
                                        setCompatibilityError();
                                        // Applies to any non-OK notice, from either the version
                                        // check or the TargetList path.
                                        cancel();
                                    }
                                }

                                // Any nonzero code from dispatchEvent (1, 2, 4 or -1) ends the
                                // loop; 0 continues.
                                if (result != 0) {
                                    break;
                                }
                            }
                        } else {
                            Logger.verbose(logTag, "Finishing thread(Handling received packet section)");
                        }
                    } catch (InterruptedException | IOException e) {
                    } finally {
                        // The receive thread is stopped on every exit from the session, including
                        // exceptions.
                        stopReceiveThread();
                    }
                }
            }
        }

        // Reached by every path through run, with null for any resource that was never opened.
        Logger.verbose(logTag, "Closing I/O streams");

        if (inputStream != null) {
            try {
                inputStream.close();
                Logger.verbose(logTag, "inputStream closed");
            } catch (IOException e) {
                Logger.error(logTag, "Failed to close inputStream");
                e.printStackTrace();
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
                Logger.verbose(logTag, "outputStream closed");
            } catch (IOException e) {
                Logger.error(logTag, "Failed to close outputStream");
                e.printStackTrace();
            }
        }

        if (socket != null) {
            try {
                socket.close();
                // Waits 400 ms after closing before the final state update; an interrupt during
                // this wait is only logged.
                Thread.sleep(400);
                Logger.log(logTag, "connectionSocket.closeed");

            } catch (IOException e) {
                Logger.error(logTag, e.getMessage());
            } catch (InterruptedException e) {
                Logger.error(logTag, e.getMessage());
            }
        }

        // Runs last, after all resources are released, and publishes the final state from the
        // flags set along the way.
        updateConnectionStateOnFinishing();
        Logger.verbose(logTag, "BtConnectionClientThread is finished");
    }

    /**
     * The ACK or error reply is written before the packet is processed, so the peer is answered
     * even if processing queues more sends. A null packet returns false, which makes dispatchEvent
     * return 1 and end the run loop.
     */
    protected boolean handleReceivedPacket(OutputStream outputStream, BtMessage packet) throws IOException, InterruptedException {
        if (Thread.currentThread() != this) {
            throw new WrongThreadException();
        }
        if (packet == null) {
            return false;
        }
        Logger.infoMessage("handleReceivedPacket opc = " + packet.getType());

        // unknown data packets are answered with an error message, all others with an empty message
        if (packet.getCategory() == FrameType.DATA && packet.getType() == PacketType.UNKNOWN) {
            // Only a DATA frame of type UNKNOWN gets ErrorMessage; every other frame, including
            // ACK frames, gets EmptyMessage.
            packetWriter.sendPacketWithDefaults(outputStream, ErrorMessage.getInstance(), DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_SEND_PACKET));
        } else {
            packetWriter.sendPacketWithDefaults(outputStream, EmptyMessage.getInstance(), DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_SEND_PACKET));
        }

        Logger.infoMessage("send ack");
        return processPacket(outputStream, packet);
    }

    /**
     * Maps an envelope to a loop code: 0 to continue, 1 when a received packet is null, 2 when a
     * send is never ACKed, 4 when a send succeeds with no receiveThread, and -1 for an unhandled
     * allowed direction. Events that fail isEventAllowed are dropped with 0, except RECEIVE, which
     * is still acknowledged and processed.
     */
    protected int dispatchEvent(PacketEnvelope<?> packet, final OutputStream outputStream) throws IOException, InterruptedException {

        PacketEnvelope.Direction eventType = packet.getDirection();
        Logger.log(logTag, "event.getEventType() = " + eventType);


        boolean isAvailableEvent = isEventAllowed(packet, eventType);
        Logger.log(logTag, "isAvailableEvent result = " + isAvailableEvent);
        if (isAvailableEvent) {
            switch (eventType) {

                case RECEIVE:
                    if (!handleReceivedPacket(outputStream, packet.getPacket())) {
                        return 1;
                    }
                    return 0;

                case SEND:
                    int sendResult = 0;
                    if (receiveThread == null) {
                        sendResult = 4;
                    }
                    if (!writePacketUntilAcked(outputStream, packet.getPacket(), receiveThread, 3)) {
                        return 2;
                    }
                    return sendResult;

                case START_NEGOTIATION:
                    // Clears this sequence number from cancelledRequestIds under that map's lock,
                    // so a later check no longer treats it as cancelled.
                    synchronized (cancelledRequestIds) {
                        if (cancelledRequestIds.get(packet.getSequenceNumber(), false)) {
                            cancelledRequestIds.delete(packet.getSequenceNumber());
                        }
                    }
                    return 0;
                case REQUEST_RESTART:
                    // Posted to the main thread; returns 0 so this loop keeps running until the
                    // connection manager stops it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            service.getConnectionManager().stopConnection(true);
                        }
                    });
                    return 0;

                default:
                    return -1;
            }
        } else {

            switch (eventType) {
                case RECEIVE:
                    if (!handleReceivedPacket(outputStream, packet.getPacket())) {
                        return 1;
                    }
                    return 0;
            }

            return 0;
        }
    }

    /**
     * Publishes at most one DISCONNECTED, then at most one CLOSED chosen in priority order: device
     * unavailable, socket failure, compatibility error, stop request, then the plain case. The
     * last three are skipped when processPacket already rejected the navi. Example: a missing
     * paired device sets closed-from-disconnected and device-unavailable, so only CLOSED with
     * CONNECTING_FAILED_DEVICE_UNAVAILABLE is sent.
     */
    protected void updateConnectionStateOnFinishing() {
        Logger.verbose(logTag, "updateConnectionStateOnFinishing()");

        // CONNECTEDをCLOSEDへ直接遷移させない
        if (isClosedFromConnected() && !isAppUnsupported()) {
            updateConnectionState(ConnectionState.DISCONNECTED, ConnectionErrorCode.NONE, null);
            Logger.verbose(logTag, "updateConnectionStateOnFinishing() : update with DISCONNECTED");
        }

        if (isDeviceUnavailable()) {
            updateConnectionState(ConnectionState.CLOSED, ConnectionErrorCode.CONNECTING_FAILED_DEVICE_UNAVAILABLE, null);
            Logger.verbose(logTag, "updateConnectionStateOnFinishing() : update with CLOSED, errorCode = " + ConnectionErrorCode.CONNECTING_FAILED_DEVICE_UNAVAILABLE);
        } else if (isSocketOpenFailed()) {
            updateConnectionState(ConnectionState.CLOSED, ConnectionErrorCode.CONNECTING_FAILED_FAILED_TO_OPEN_SOCKET, null);
            Logger.verbose(logTag, "updateConnectionStateOnFinishing() : update with CLOSED, errorCode = " + ConnectionErrorCode.CONNECTING_FAILED_FAILED_TO_OPEN_SOCKET);
        } else if (isCompatibilityError() && !isNaviRejected()) {
            updateConnectionState(ConnectionState.CLOSED, ConnectionErrorCode.CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR, null);
            Logger.verbose(logTag, "updateConnectionStateOnFinishing() : update with CLOSED, errorCode = " + ConnectionErrorCode.CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR);
        } else if (isStopRequested() && !isNaviRejected()) {
            updateConnectionState(ConnectionState.CLOSED, ConnectionErrorCode.CONNECTION_FINISHED_REQUESTED_STOP_BY_NAVICON, null);
            Logger.verbose(logTag, "updateConnectionStateOnFinishing() : update with CLOSED, errorCode = " + ConnectionErrorCode.CONNECTION_FINISHED_REQUESTED_STOP_BY_NAVICON);
        } else {
            Logger.verbose(logTag, "updateConnectionStateOnFinishing() : isMessageClosedThrown() = " + isNaviRejected());
            if (!isNaviRejected()) {
                updateConnectionState(ConnectionState.CLOSED, ConnectionErrorCode.NONE, null);
            }
        }
    }
}
