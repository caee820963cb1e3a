/*
 * Runs the server side of a Bluetooth RFCOMM connection: it listens on the SPP UUID, accepts a
 * single socket, sends an AuthenConnectionReq, and then serves one event queue until an error, an
 * interrupt or a failed step ends the loop. run owns the streams and the socket. handleEvent sends
 * each queued event to a path: received packets are acknowledged and then handled by
 * processPacket, outgoing packets are written with ACK retries, and negotiation tasks run in
 * place. processPacket carries the connection sequence from AuthenConnectionRes, through an
 * optional TargetList exchange, to a final connection state. updateConnectionStateOnFinishing
 * reports the last state based on flags set along the way.
 */
package com.zennolor.automotive.caravremote.bluetoothclient.connection;

import android.os.Message;

import app.common.support.Logger;
import app.dpp.negotiation.DppTaskResult;
import app.protocol.codec.CompatibilityConstants.CompatibilityResult;
import app.protocol.codec.DppDebugLog;
import app.protocol.handler.ResponseListener;
import app.protocol.handler.ResultListener;

import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.DppDebugKey;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.NaviVersion;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionNotice.NoticeResult;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionReq;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionRes;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.EmptyMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.ErrorMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketEnvelope;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import com.zennolor.asc.cse.poi.ocean2nd.data.TargetListRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.TargetListResponse;
import com.zennolor.automotive.caravremote.s.bluetoothclient.BtService;
import com.zennolor.automotive.caravremote.s.bluetoothclient.CompatibilityVersions;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothAdapterApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothDeviceApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.ServerSocketApi;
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
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth connection thread for P-NCC.<br>
 * This thread will open ServerSocket, accept one
 * BluetoothSocket,and handle received/send packet.
 */
public class BtConnectionServerThread extends BtConnectionThread {
    /**
     * Fixes the superclass mode to SERVER and names the thread; the adapter and factory provider
     * are passed through unchanged.
     */
    public BtConnectionServerThread(BtService btService, BluetoothAdapterApi bluetoothAdapter, DppFactoryProvider dppFactoryProvider) {
        super(btService, ClientServerMode.SERVER, "BtConnectionServerThread", bluetoothAdapter, dppFactoryProvider);
    }

    /**
     * Server Socket instance This Socket is used only for making
     * BluetoothSocket instance
     */
    private ServerSocketApi serverSocket = null;

    /**
     * Moves the connection sequence forward for the two response types it knows. Every packet, of
     * any type, is then forwarded to the event listener and to any pending response callback
     * registered for its type. Always returns true, so the main loop is never ended from here.
     */
    @Override
    protected boolean processPacket(OutputStream outputStream, BtMessage btMessage) throws InterruptedException {
        // Connection state, the event queue and the pending callbacks are used only from this
        // thread, so a call from any other thread is refused with an exception.
        if (Thread.currentThread() != this) {
            throw new WrongThreadException();
        }

        // Packet specific operation
        switch (btMessage.getType()) {
            /**
             * TargetListRes
             */
            case TARGET_LIST_RES: {
                TargetListResponse targetListRes = (TargetListResponse)btMessage;
                // Versions are reset before anything is stored. If the response has no entries,
                // the later judgement therefore sees only the initialised versions.
                CompatibilityVersions.getInstance().initFunctionVersions();
                if (null != targetListRes.getEntries()) {
                    List<TargetListResponse.FeatureVersion> featureList = targetListRes.getEntries();
                    CompatibilityVersions.getInstance().storeCompatibilityVersionsFromNavi(featureList);
                    for (TargetListResponse.FeatureVersion feature : featureList) {
                        Logger.info(logTag, "TARGET_LIST_RES:" + feature.toString());
                    }
                    // Adding Navi-BaseProtocolInfo
                    List<TargetListResponse.FeatureVersion> newFeatureList = new ArrayList<TargetListResponse.FeatureVersion>();
                    // Builds the list that is applied: every entry except featureCode 1 is copied,
                    // and the locally judged navi version is added in its place. For example,
                    // entries with codes 1, 5 and 7 become 5, 7 and the converted navi version.
                    for (TargetListResponse.FeatureVersion feature : featureList) {
                        // Not adding Base-Protocol
                        if (feature.featureCode != 1){
                            newFeatureList.add(feature);
                        }
                    }
                    newFeatureList.add(super.convertToCompatibilityVersion(super.targetNaviVersion));
                    CompatibilityVersions.getInstance().applyCompatibilityVersionsFromNavi(newFeatureList);
                    // The filtered list, including the added navi entry, is also kept for later
                    // use.
                    cacheBaseProtocolInfoToTemp(newFeatureList);
                }

                // Judge the versions as the client thread does: CONNECTED, or a compatibility error.
                if (CompatibilityVersions.getInstance().isAvailableRemoconForMidPF()) {
                    // The choice is CONNECTED with valid versions, or an abort with a
                    // compatibility error; the connection sequence is finished in either case.
                    super.processForValidVICompatibility();
                } else {
                    super.abortConnectionWithCompatibilityError();
                }

                // End connection sequence.
                super.finishConnectionSequence();
                break;
            }

            /**
             * AuthenConnectionRes
             */
            case AUTHEN_CONNECTION_RES: {
                // Runs before the version judgement, whatever that judgement turns out to be.
                resetFastbootNavi();

                AuthenConnectionRes authenConnectionRes = (AuthenConnectionRes)btMessage;

                // check whether Navi's BaseProtocolVersion is valid
                HashMap<String, Object> maps = super.judgeConnectabilityByAuthenConnectionRes(authenConnectionRes);
                // The judgement returns a map, and the string keys used here must match the ones
                // the producer writes.
                CompatibilityResult checkedVer = (CompatibilityResult)maps.get("ConnectabilityResult");
                // The result starts as NG_ERROR_UNKNOWN. If the check passes but no NaviVersion is
                // found in the map, it stays NG_ERROR_UNKNOWN with errorCode NONE, and the
                // not-supported branch below runs.
                NoticeResult resultCode = NoticeResult.NG_ERROR_UNKNOWN;
                ConnectionErrorCode errorCode = ConnectionErrorCode.NONE;
                Logger.log(logTag, "Checked BaseProtcolVersion: checkResult = " + checkedVer);

                if (checkedVer == CompatibilityResult.OK) {
                    // Navi's BaseProtocolVersion is valid
                    super.targetNaviVersion = (NaviVersion)maps.get("ConnectingProtcolInfo");
                    if (targetNaviVersion != null) {
                        resultCode = NoticeResult.OK;
                        super.processForValidBpvAtAuthenConnectionRes(authenConnectionRes);
                    } else {
                        Logger.error(logTag, "Failed to get Navi BaseProtcolVersion");
                    }
                } else {
                    // Navi's BaseProtocolVersion is invalid
                    Logger.log(logTag, "Navi's BaseProtcolVersion is invalid");
                    resultCode = NoticeResult.NG_ERROR_VERSION;
                    errorCode = ConnectionErrorCode.CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR;
                }
                Logger.log(logTag, "resultCode = " + resultCode + ", erroCode = " + errorCode);

                // Select TargetList function or complete BluetoothConnection sequence.
                if (resultCode == NoticeResult.OK) {
                    // With TargetList support, this case breaks early. No notice is queued here,
                    // and finishing the sequence is left to the TARGET_LIST_RES case.
                    if (super.targetNaviVersion.isTargetListSupported()) {
                        Logger.log(logTag, "TargetList function is available, continue sequence");
                        // Keeps the judged navi version while the sequence waits for
                        // TargetListRes.
                        tmpBaseProtocolInfo = super.targetNaviVersion;
                        TargetListRequest targetListReq = new TargetListRequest();
                        // Queued as a SEND event, so the main loop writes it through
                        // writePacketUntilAcked. put may block and throw InterruptedException.
                        eventQueue.put(new PacketEnvelope<BtMessage>(PacketEnvelope.Direction.SEND, targetListReq));
                        // The sequence continues with the TargetList exchange
                        break;
                    } else {
                        Logger.log(logTag, "TargetList function is NOT available, end sequence");
                        super.updateJudgedCompatibilityVersions();
                        super.updateConnectionState(ConnectionState.CONNECTED, errorCode, targetNaviVersion);
                    }
                } else {
                    Logger.log(logTag, "Not supported navi, end sequence");
                    // Reports DISCONNECTED and then CLOSED here. The app-unsupported and
                    // navi-rejected flags stop updateConnectionStateOnFinishing from reporting
                    // either state a second time when the thread ends.
                    super.updateConnectionState(ConnectionState.DISCONNECTED, errorCode, null);
                    super.markAppUnsupported();
                    super.updateConnectionState(ConnectionState.CLOSED, errorCode, null);
                    super.markNaviRejected();
                }

                // Enqueuing AuthenticationConnectionNotice
                super.enqueueAuthenConnectionNotice(resultCode);
                super.finishConnectionSequence();
                break;
            }
            default:
                break;
        }

        // Packets are forwarded only when an event listener is set; otherwise this step is
        // skipped.
        if (super.eventListener != null) {
            // Message 8: forward the packet to the packet listener
            this.getEventHandler().obtainMessage(EVENT_ON_RECEIVE_PACKET, btMessage).sendToTarget();
        }

        // Callbacks are found by packet type. Several requests waiting on the same type share one
        // entry.
        ResponseListener cb = pendingResponses.get(btMessage.getType());
        if (cb != null) {
            // Message 1: launch the response callback
            Message msg = this.getEventHandler().obtainMessage(
                EVENT_RECEIVE_PACKET_SUCCEED,
                new PendingCallback<BtMessage>(btMessage.getType(), cb, btMessage));
            this.getEventHandler().sendMessage(msg);
        }
        return true;
    }

    /**
     * Writes the packet, then reads receiveQueue until it finds a packet whose sequence number is
     * newer than the receive thread's sequence taken before the first write. Older packets are
     * polled and dropped. A timeout, a null packet or a packet that is not an ACK counts as one
     * failed try, and the packet is written again. With maxretry 3 and no reply at all, there are
     * three writes, each followed by a 3000 ms poll, and the method returns false after about 9
     * seconds.
     */
    @Override
    public boolean writePacketUntilAcked(
        OutputStream outputStream,
        BtMessage btmsg,
        ReceiveThread receiveThread,
        int maxretry) throws InterruptedException {
        if (Thread.currentThread() != this) {
            throw new WrongThreadException();
        }

        // Taken once, before any write, so every retry compares against the same starting point.
        int startseq = receiveThread.getSequence();
        int retrycnt = 0;
        boolean ackok = false;

        while (true) {
            dumpAndWritePacket(outputStream, btmsg);

            // Wait for a packet newer than the one seen before sending
            PacketEnvelope<BtMessage> ev = null;
            while (true) {
                // A null result means 3000 ms passed with nothing queued, which ends the wait for
                // this try.
                ev = receiveQueue.poll(3000L, TimeUnit.MILLISECONDS);
                if (ev == null) {
                    break;
                }
                if (ev.getSequenceNumber() > startseq) {
                    break;
                }
            }
            // Only a packet whose category is FrameType.ACK counts as an acknowledgement; a newer
            // DATA packet still counts as a failed try.
            if (ev == null || ev.getPacket() == null || ev.getPacket().getCategory() != FrameType.ACK) {
                ++retrycnt;
                if (retrycnt >= maxretry) {
                    break;
                } else {
                    continue;
                }
            }
            ackok = true;
            break;
        }

        return ackok;
    }

    /**
     * Closes the listening socket as well as the superclass state. Without this, run closes it
     * only after accept has returned.
     */
    @Override
    public void cancel() throws IOException {
        super.cancel();
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    /**
     * Sends the acknowledgement before the packet is processed, so the peer gets its ACK even when
     * processing queues further packets. A null packet returns false, which handleEvent turns into
     * code 1 and which ends the main loop.
     */
    protected boolean handleReceivedPacket(OutputStream outputStream, BtMessage btmsg) throws IOException, InterruptedException {
        if (Thread.currentThread() != this) {
            throw new WrongThreadException();
        }

        if (btmsg == null) {
            return false;
        }

        Logger.debugMessage("handleReceivedPacket opc = " + btmsg.getType());

        // ACKを送信する
        BtMessage packet = (btmsg.getCategory() == FrameType.DATA && btmsg.getType() == PacketType.UNKNOWN) ? ErrorMessage.getInstance() : EmptyMessage.getInstance();

        // A DATA frame whose type could not be recognised is answered with ErrorMessage; every
        // other frame gets an empty ACK. The packet is dumped only when the send-dump debug key is
        // enabled.
        packetWriter.sendPacketWithDefaults(outputStream, packet, DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_SEND_PACKET));
        Logger.debugMessage("send ack");
        return processPacket(outputStream, btmsg);
    }

    /**
     * Returns 0 to keep the main loop going. Any other value makes run stop: 1 for a failed
     * receive, 2 for a send that was never acknowledged, 3 for a failed negotiation task, and -1
     * for an unknown direction. When the event is not allowed, a RECEIVE is still acknowledged and
     * processed, and every other direction is dropped with result 0.
     */
    protected int handleEvent(PacketEnvelope<?> event, OutputStream outputStream) throws IOException, InterruptedException {
        PacketEnvelope.Direction eventType = event.getDirection();
        Logger.log(logTag, "event.getEventType() = " + eventType);
        boolean isAvailable = isEventAllowed(event, eventType);
        Logger.log(logTag, "isAvailableEvent result = " + isAvailable);

        int returnCode = 0;

        if(isAvailable) {

            // Checked event is available. The system should be able to handle this event.
            switch (eventType) { //CHECKSTYLE IGNORE MagicNumber FOR NEXT 10 LINES
                case RECEIVE:
                    final BtMessage btmsg = event.getPacket();
                    if (!handleReceivedPacket(outputStream, btmsg)) {
                        return 1;
                    }
                    break;

                case SEND:
                    if (this.receiveThread == null) {
                        returnCode = 4;
                    }
                    // Uses up to three tries; a return of false ends the loop with code 2.
                    if (!writePacketUntilAcked(outputStream, event.getPacket(), this.receiveThread, 3)) {
                        return 2;
                    }
                    break;

                case START_NEGOTIATION:
                    // a request cancelled (by its request id) before it got here is not run
                    synchronized (cancelledRequestIds) {
                        // A request id marked as cancelled is removed as it is consumed, so it
                        // skips exactly one START_NEGOTIATION event. The check runs under the
                        // map's own monitor.
                        if (cancelledRequestIds.get(event.getTask().getRequestId(), false)) {
                            cancelledRequestIds.delete(event.getTask().getRequestId());
                            break;
                        }
                    }

                    @SuppressWarnings("unchecked")
                    final ResultListener<DppTaskResult> cb2 = (ResultListener<DppTaskResult>)event.getListener();
                    if (cb2 != null) {
                        // Message 5: launch the start-negotiation callback
                        Message msg2 = this.getEventHandler().obtainMessage(
                            5,
                            new PendingCallback<DppTaskResult>(PacketType.UNKNOWN, cb2, null));
                        msg2.sendToTarget();
                    }

                    // The task is recorded under the event's sequence number only while execute
                    // runs, and removed as soon as it returns.
                    pendingReceives.put(event.getSequenceNumber(), event.getTask());
                    final CommandSession session = new CommandSession(outputStream, this.receiveThread, this.eventQueue, event.getTask().getRequestId());
                    // Runs synchronously on this thread, so no other queued event is handled until
                    // the task finishes. The session gives the task the output stream, the receive
                    // thread, the event queue and the request id.
                    final DppTaskResult result = event.getTask().execute(session);
                    pendingReceives.remove(event.getSequenceNumber());

                    if (cb2 != null) {
                        // Message 6: return the negotiation result
                        Message msg = this.getEventHandler().obtainMessage(
                            EVENT_TASK_RESULT,
                            new PendingCallback<DppTaskResult>(PacketType.UNKNOWN, cb2, result));
                        msg.sendToTarget();
                    }

                    // SUCCEED and INTERRUPTED keep the loop running. NEGOTIATION_ERROR queues an
                    // NG_ERROR_VERSION notice, which leads to a compatibility error and a cancel
                    // in run once it is sent. Any other status returns 3.
                    if( result.getStatus() == DppTaskResult.DppTaskStatus.SUCCEED || result.getStatus() == DppTaskResult.DppTaskStatus.INTERRUPTED ){
                        // 何もしない
                    }else if(result.getStatus() == DppTaskResult.DppTaskStatus.NEGOTIATION_ERROR){
                        AuthenConnectionNotice notice = new AuthenConnectionNotice();
                        notice.setResult(AuthenConnectionNotice.NoticeResult.NG_ERROR_VERSION);
                        eventQueue.put(new PacketEnvelope<BtMessage>(PacketEnvelope.Direction.SEND, notice));
                    } else {
                        return 3;
                    }
                    break;

                default:
                    // Directions with no handler here end the loop.
                    return -1;
            }
        } else {

            // Event is not supported by local or not allowed by navi. The system couldn't handle this event.
            switch (eventType) {
                // If the packet is received, try sending ACK. Packet exchange may continue through the ACK.
                case RECEIVE:
                    final BtMessage btmsg = event.getPacket();
                    if (!handleReceivedPacket(outputStream, btmsg)) {
                        return 1;
                    }
                    break;

                // In other cases than RECEIVE, System does nothing.
                default:
                    break;
            }
        }
        return returnCode;
    }

    @Override
    public void run() {
        // The superclass setup runs first, before any socket work.
        super.run();

        if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
            DppDebugLog.log("BtService's thread is started.");
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        Logger.log(logTag, "BtConnectionServerThread created, run() start");

        SocketApi acceptedSocket = null;

        // Get I/O stream
        if (isInterrupted()) {
            Logger.verbose(logTag, "BtConnectionThread has been requested to stop");
            setClosedFromDisconnected();
        } else {
            try {
                // Open RFCOMM Socket
                if (null != bluetoothAdapter) {
                    // Registers the service under this name with the shared SPP UUID. The peer
                    // must connect with the same UUID.
                    serverSocket = this.bluetoothAdapter.listenRfcomm(
                        "CarAVremoteS",
                        BtConnectionThread.SPP_UUID);
                } else {
                    Logger.verbose(logTag, "mBluetoothAdapter = null");
                }
                // A null socket here means either that there is no adapter or that listen returned
                // null. Both are reported as a failure to open the socket.
                if (serverSocket == null) {
                    Logger.verbose(logTag, "Failed to get server socket");
                    setClosedFromDisconnected();
                    setFailedToOpenSocket();
                } else if (isInterrupted()) {
                    Logger.verbose(logTag, "Finishing thread(Getting I/O stream section)");
                    setClosedFromDisconnected();
                } else {
                    try {
                        // LISTENING is reported before accept, because accept blocks until a peer
                        // connects.
                        updateConnectionState(ConnectionState.LISTENING, ConnectionErrorCode.NONE, null);
                        acceptedSocket = serverSocket.accept();
                        // The server socket is closed right after the first accept, so this thread
                        // serves only one connection.
                        serverSocket.close();
                        inputStream = new BufferedInputStream(acceptedSocket.getInputStream(), 2048);
                        outputStream = new BufferedOutputStream(acceptedSocket.getOutputStream(), 2048);
                        final BluetoothDeviceApi acceptedDevice = acceptedSocket.getRemoteDevice();
                        // The device is reported only when it exposes an address.
                        if (acceptedDevice != null && acceptedDevice.getAddress() != null) {
                            // Message 4: register the connected device
                            this.getEventHandler().obtainMessage(MSG_BLUETOOTH_DEVICE_FOUND, acceptedDevice).sendToTarget();
                        }
                    } catch (IOException e) {
                        Logger.verbose(logTag, "Failed to get I/O streams");
                        setClosedFromDisconnected();
                        setFailedToOpenSocket();
                    }

                    // Both streams are non-null only when accept and stream creation succeeded. In
                    // any other case, the thread goes straight to cleanup.
                    if (null != inputStream && null != outputStream) {
                        // Initialize event queue
                        clearBtEventQueue();

                        updateConnectionState(ConnectionState.CONNECTING, ConnectionErrorCode.NONE, null);

                        // The receive thread must be running before the first request, because
                        // writePacketUntilAcked reads its sequence number and the packets it
                        // queues.
                        startReceiveThread(inputStream);

                        //event filter for temp connection
                        Logger.debugMessage("---------------------------");
                        clearBtEventTmpQueue();
                        // The sequence state is reset after the temporary queue has been cleared,
                        // so that a new sequence starts from INIT.
                        this.setBtConnectionState(ConnectionSequenceState.INIT);

                        try {

                            // Packet exchange in main loop
                            if (isInterrupted()) {
                                Logger.verbose(logTag, "Finishing thread(Handling received packet section)");
                            } else {
                                {
                                    // Sent directly rather than through the queue. Its result is
                                    // not checked, so the loop starts even if no ACK arrived.
                                    writePacketUntilAcked(
                                        outputStream, new AuthenConnectionReq(), receiveThread, 3);
                                }
                                while (true) {
                                    // Stop this thread when interrupted
                                    if (isInterrupted()) {
                                        Logger.verbose(logTag, "Abort packet sending. Finishing thread(Handling received packet section)");
                                        break;
                                    }
                                    // Blocks until an event arrives. An interrupt during the wait
                                    // throws InterruptedException, which leaves the loop through
                                    // the finally block below.
                                    final PacketEnvelope<?> event = eventQueue.take();
                                    int result = handleEvent(event, outputStream);

                                    // Close the connection after an AuthenConnectionNotice without OK result
                                    if (event.getPacket() instanceof AuthenConnectionNotice) {
                                        // Auth connection error
                                        if (((AuthenConnectionNotice)event.getPacket()).getResult() != NoticeResult.OK) {
                                            // Checked after handleEvent, so a SEND notice has
                                            // already been written before the connection is torn
                                            // down.
                                            setCompatibilityError();
                                            this.cancel();
                                        }
                                    }

                                    if (result != 0) {
                                        break;
                                    }
                                }
                            }

                        } catch (InterruptedException e) {
                        } catch (IOException e) {
                        } finally {
                            // Runs on every exit from the loop, including exceptions, so the
                            // receive thread never outlives the session.
                            stopReceiveThread();
                        }
                    }
                }
            } catch (IOException e) {
                Logger.verbose(logTag, "Failed to open server socket");
                setClosedFromDisconnected();
                setFailedToOpenSocket();
            }
        }

        // Finalize receive thread
        Logger.verbose(logTag, "Closing I/O streams");

        // close InputStream
        if (inputStream != null) {
            try {
                // Streams are closed before the socket, and a failure on one does not stop the
                // others from being closed.
                inputStream.close();
                Logger.verbose(logTag, "inputStream closed");
            } catch (IOException e) {
                Logger.error(logTag, "Failed to close inputStream");
                e.printStackTrace();
            }
        }
        // close OutputStream
        if (null != outputStream) {
            try {
                outputStream.close();
                Logger.verbose(logTag, "outputStream closed");
            } catch (IOException e) {
                Logger.error(logTag, "Failed to close outputStream");
                e.printStackTrace();
            }
        }
        // close Socket
        if (null != acceptedSocket) {
            try {
                acceptedSocket.close();
                // Waits 400 ms after closing the socket before the final state is reported.
                Thread.sleep(400L);
            } catch (InterruptedException e) {
                Logger.error(logTag, e.getMessage());
            } catch (IOException e) {
                Logger.error(logTag, e.getMessage());
            }
        }

        updateConnectionStateOnFinishing();

        Logger.verbose(logTag, "BtServerConnectionThread is finished");
    }

    /**
     * Reports the final state in priority order. A socket-open failure comes first, then a
     * compatibility error, except when the navi rejected the connection. A navi rejection reports
     * nothing, because processPacket has already sent DISCONNECTED and CLOSED. Every other case
     * reports CLOSED with no error.
     */
    protected void updateConnectionStateOnFinishing() {

        Logger.verbose(logTag, "updateConnectionStateOnFinishing()");

        // Report DISCONNECTED first when closing from a connected state,
        // unless the app has been found unsupported.
        if (this.isClosedFromConnected() == true && this.isAppUnsupported() != true) {
            // DISCONNECTED comes before CLOSED only when the session had been connected, and it is
            // left out once the app has been marked unsupported.
            updateConnectionState(ConnectionState.DISCONNECTED, ConnectionErrorCode.NONE, null);
        }

        if (this.isSocketOpenFailed()) {
            updateConnectionState(ConnectionState.CLOSED, ConnectionErrorCode.CONNECTING_FAILED_FAILED_TO_OPEN_SOCKET, null);
        } else if (this.isCompatibilityError() && !this.isNaviRejected()) {

            // case of Compatibility Error_Version
            updateConnectionState(
                ConnectionState.CLOSED,
                ConnectionErrorCode.CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR,
                null);

        } else if (this.isNaviRejected()) {

            // case of navi rejected the connection.
            // Nothing to do
        } else {

            // default
            updateConnectionState(ConnectionState.CLOSED, ConnectionErrorCode.NONE, null);
        }
    }
}
