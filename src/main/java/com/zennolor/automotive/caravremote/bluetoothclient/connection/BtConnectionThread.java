/*
 * Holds the shared state, work queues and main-thread hand-off of a Bluetooth SPP connection
 * thread, leaving packet processing and acknowledged writes to subclasses. Callers use
 * RequestSender to wrap packets or negotiation tasks in PacketEnvelopes. Until the connection
 * sequence reaches END_CONNECTION_SEQUENCE these wait in eventTmpQueue, and
 * finishConnectionSequence then moves them to eventQueue. Results, timeouts and state changes
 * travel as Messages to EventHandler on the main looper, which calls the ResponseListeners, the
 * connection listener and stateListener. CommandSession gives negotiation tasks a blocking send
 * and receive channel over custom command packets, acknowledging each response and pushing
 * unrelated events back to eventQueue. State changes must be posted from this thread through
 * updateConnectionState, which throws on any other thread.
 */
package com.zennolor.automotive.caravremote.bluetoothclient.connection;

import app.dpp.client.ActionCallback;
import app.dpp.client.AlbumService;
import app.dpp.client.DppConfig;
import app.dpp.client.PointModelCallback;
import app.dpp.client.ServiceListener;
import app.dpp.client.StateCallback;
import app.welleza.remotecontrol.AudioSourceListener;
import app.common.support.Logger;
import app.protocol.codec.CompatibilityConstants;
import app.protocol.codec.DppDebugLog;
import app.protocol.codec.PacketCodec;
import app.protocol.handler.ResponseListener;
import app.protocol.handler.ResultListener;
import app.dpp.negotiation.AlbumSendTask;
import app.dpp.negotiation.CommandInterruptedException;
import app.dpp.negotiation.DppCommandChannel;
import app.dpp.negotiation.DppTask;
import app.dpp.negotiation.DppTaskResult;
import app.dpp.negotiation.TitleFinderTask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.zennolor.asc.cse.lch.welleza.command.CommandType;
import com.zennolor.asc.cse.lch.welleza.command.DppCommand;
import com.zennolor.asc.cse.lch.welleza.command.NotifyAppSuspend;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.DppDebugKey;
import com.zennolor.asc.cse.lch.welleza.data.FunctionVersion;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppResultCode;
import com.zennolor.asc.cse.lch.welleza.dto.NaviVersion;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteActionEvent;
import com.zennolor.asc.cse.poi.ocean2nd.data.ApplicationAvailableNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionRes;
import com.zennolor.asc.cse.poi.ocean2nd.data.AutoSendInformationRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.AutoSendInformationResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.CustomCommandRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.CustomCommandResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.EmptyMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.GetGuideRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.GetGuideResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.GetLocationRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.GetLocationResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketEnvelope;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import com.zennolor.asc.cse.poi.ocean2nd.data.SendInformationRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.SendInformationResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.TargetListResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.AudioSourceNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.RemoteCommandNotice;
import com.zennolor.automotive.caravremote.s.bluetoothclient.BtService;
import com.zennolor.automotive.caravremote.s.bluetoothclient.CompatibilityVersions;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothAdapterApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothDeviceApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.factory.DppFactoryProvider;
import com.zennolor.automotive.caravremote.service.bluetoothclient.util.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public abstract class BtConnectionThread extends Thread implements ConnectionThread {

    /**
     * Carries a response type, its listener and a payload as Message.obj to EventHandler. Timeout
     * messages carry a null payload and use the opcode to drop the pending entry.
     */
    protected static class PendingCallback<T> {
    
        PacketType opcode;
        
        ResultListener<T> callback;
        
        T payload;
        
        public PendingCallback(PacketType packetType, ResultListener<T> listener, T target) {
            this.opcode = packetType;
            this.callback = listener;
            this.payload = target;
        }
    }
    
    /**
     * Bluetooth SPP 接続時に使う UUID<br>
     */
    protected static final UUID SPP_UUID = UUID
            .fromString("2255a4f3-465e-4e4c-b748-436fbb8567fd");

    /**
     * Navi version chosen for this connection. updateFastbootAvailability stops early while it is
     * null; waitBeforeConnectionIfConnectingOldNavi and convertToCompatibilityVersion are called
     * with it.
     */
    protected NaviVersion targetNaviVersion = null;

    /**
     * Written only in notifyConnectionStateChanged under lock. It holds the NaviVersion that came
     * with the latest handled state message, and becomes null when that message carried none.
     */
    private NaviVersion connectedNaviVersion;

    /**
     * The BtService given to the constructor. abortConnectionWithCompatibilityError casts it back
     * to BtService, and updateFastbootAvailability reads shared preferences through it.
     */
    private final Context context;

    private final ClientServerMode clientServerMode;

    /**
     * Returns false for null. The six handshake, target list and application availability types
     * pass whatever CompatibilityVersions currently holds; every other type is decided by
     * CompatibilityVersions from the packet data.
     */
    public static boolean isValidPacket(BtMessage packet) {
        if (packet == null) {
            return false;
        }
    
        PacketType opc = packet.getType();
        Logger.log(BtConnectionThread.class.getSimpleName(), "opc = " + opc);
        if (opc == PacketType.AUTHEN_CONNECTION_REQ) {
            Logger.log(BtConnectionThread.class.getSimpleName(), "pass");
            return true;
        }
        if (opc == PacketType.AUTHEN_CONNECTION_RES) {
            Logger.log(BtConnectionThread.class.getSimpleName(), "pass");
            return true;
        }
        if (opc == PacketType.AUTHEN_CONNECTION_NOTICE) {
            Logger.log(BtConnectionThread.class.getSimpleName(), "pass");
            return true;
        }
        if (opc == PacketType.TARGET_LIST_REQ) {
            Logger.log(BtConnectionThread.class.getSimpleName(), "pass");
            return true;
        }
    
        if (opc == PacketType.TARGET_LIST_RES) {
            Logger.log(BtConnectionThread.class.getSimpleName(), "pass");
            return true;
        }
    
        if (opc == PacketType.APPLICATION_AVAILABLE_NOTICE) {
            Logger.log(BtConnectionThread.class.getSimpleName(), "pass");
            return true;
        }
        return CompatibilityVersions.isAvailableCommandFromData(packet);
    }

    /**
     * Set by the constructor when the service implements StateListener, or later through
     * setStateListener. EventHandler reports state changes and found devices to it.
     */
    protected SppConnectionManager.StateListener stateListener;

    /**
     * One sender per connection thread; every request it makes ends in addBtEventQueue.
     */
    private final RequestSender requestSender = new RequestSender();

    /**
     * Guards connectionState, connectionErrorCode and connectedNaviVersion.
     */
    protected final Object lock = new Object();

    /**
     * Stays INIT until EventHandler handles the first state message, because updateConnectionState
     * only posts a message.
     */
    protected ConnectionState connectionState = ConnectionState.INIT;

    protected ConnectionErrorCode connectionErrorCode = ConnectionErrorCode.NONE;

    /**
     * Decides where addBtEventQueue puts new work. Only END_CONNECTION_SEQUENCE routes it to
     * eventQueue, and clearBtEventQueue sets it back to INIT.
     */
    protected ConnectionSequenceState btConnectionState =
            ConnectionSequenceState.INIT;

    /**
     * Set by the overridden interrupt(). It is separate from the Thread's own interrupt status,
     * which that override does not set.
     */
    private volatile boolean interrupted = false;

    /**
     * cancel() sets it to end the old-navi wait early. The wait clears it when it begins, so only
     * a cancel made during the wait cuts it short.
     */
    protected volatile boolean forceStop = false;

    protected final BluetoothAdapterApi bluetoothAdapter;

    protected final DppFactoryProvider btObjectFactory;

    /**
     * One listener per response type. sendWithCallback adds entries, and success or timeout
     * messages remove them. A second request expecting the same response type replaces the first
     * listener.
     */
    protected Map<PacketType, ResponseListener> pendingResponses;

    /**
     * Cleared after onSppDisconnected, so setListener must be called again before the next
     * connection reports to it.
     */
    protected SppListener connectionListener;

    /**
     * Receives TOUCH_EVENT command packets that CommandSession forwards through the main looper.
     */
    protected SppConnectionManager.PacketFilter eventListener;

    /**
     * Process a received {@link BtMessage}.
     * 
     * @param outputStream
     * @param packet
     * @throws InterruptedException
     */
    protected abstract boolean processPacket(OutputStream outputStream, BtMessage packet)
            throws InterruptedException;

    /**
     * 
     * @param outputStream
     * @param packet
     * @param receiveThread
     * @param maxCount
     * @throws InterruptedException
     */
    protected abstract boolean writePacketUntilAcked(OutputStream outputStream,
            BtMessage packet, ReceiveThread receiveThread, int maxCount)
            throws InterruptedException;

    /**
     * At most one at a time: startReceiveThread creates it only while the field is null, and
     * stopReceiveThread sets it back to null.
     */
    protected ReceiveThread receiveThread = null;

    /**
     * Codec used by dumpAndWritePacket and by the EmptyMessage acknowledgements in CommandSession;
     * replaced in initQueues.
     */
    protected PacketCodec packetWriter;

    /**
     * Passed to ReceiveThread together with eventQueue.
     */
    protected BlockingDeque<PacketEnvelope<BtMessage>> receiveQueue;

    /**
     * initQueues replaces this instance in the constructor. It holds work ready once the sequence
     * has ended, events that CommandSession pushes back, and the STREAM_CLOSED marker from
     * cancel().
     */
    protected BlockingDeque<PacketEnvelope<?>> eventQueue = new LinkedBlockingDeque<PacketEnvelope<?>>();

    /**
     * Holds envelopes added while the connection sequence is unfinished.
     * copyBtEventTmpQueueToBtEventQueue moves them to eventQueue in arrival order.
     */
    protected BlockingDeque<PacketEnvelope<?>> eventTmpQueue =
            new LinkedBlockingDeque<PacketEnvelope<?>>();

    /**
     * Created at construction and bound to the main looper through EventHandler's constructor.
     */
    private EventHandler handler = new EventHandler();

    private boolean fastbootConnecting = false;

    /**
     * Starts true. setClosedFromDisconnected is its only writer and sets it to false.
     */
    private boolean closedFromConnected = true;

    /**
     * Set by setCompatibilityError, which abortConnectionWithCompatibilityError calls; this class
     * never clears it.
     */
    private boolean compatibilityError = false;

    private boolean deviceUnavailable = false;

    private boolean appUnsupported = false;

    private boolean naviRejected = false;

    private boolean socketOpenFailed = false;

    /**
     * Must be non-null before cacheBaseProtocolInfoToTemp writes into it.
     * processForValidVICompatibility posts it as the navi version with CONNECTED.
     */
    protected NaviVersion tmpBaseProtocolInfo;

    /**
     * Request ids cancelled while no task was registered in pendingReceives. CommandSession checks
     * its session id here before sending and once per 100 ms poll.
     */
    protected SparseBooleanArray cancelledRequestIds = new SparseBooleanArray();

    /**
     * Tasks by request id. cancelRequest resets and removes the task under the given id.
     */
    protected ConcurrentHashMap<Integer, DppTask<?>> pendingReceives =
            new ConcurrentHashMap<Integer, DppTask<?>>();

    /**
     * Repeater started by PRESS_START. RELEASE and resetRemoteControl interrupt it and drop the
     * reference.
     */
    private Thread remoconThread = null;

    private boolean remoteControlActive = false;

    /**
     * UNKNOWN means no press is held. That is the only state in which handleRemoteControl accepts
     * PRESS_START.
     */
    private RemoteAction currentRemoteAction = RemoteAction.UNKNOWN;

    /**
     * Uses the runtime class name, so log lines show the concrete subclass.
     */
    protected final String logTag = getClass().getSimpleName();

    /**
     * Registers the service as state listener or packet filter only for the interfaces it
     * implements. Other listeners can be attached later through the setters.
     */
    protected BtConnectionThread(BtService service, ClientServerMode clientServerMode,
            String threadName, BluetoothAdapterApi bluetoothAdapter,
            DppFactoryProvider btObjectFactory) {
        super(threadName);
        if (service instanceof SppConnectionManager.StateListener) {
            setStateListener((SppConnectionManager.StateListener) service);
        }
        if (service instanceof SppConnectionManager.PacketFilter) {
            setPacketFilter((SppConnectionManager.PacketFilter) service);
        }
        this.context = service;
        this.clientServerMode = clientServerMode;
        this.bluetoothAdapter = bluetoothAdapter;
        this.btObjectFactory = btObjectFactory;
        // Replaces the queue instances made by field initializers and creates receiveQueue,
        // pendingResponses and the codec, so every thread starts with empty queues.
        initQueues();
    }

    private void initQueues() {
        packetWriter = new PacketCodec();
        receiveQueue = new LinkedBlockingDeque<PacketEnvelope<BtMessage>>();
        eventQueue = new LinkedBlockingDeque<PacketEnvelope<?>>();
        eventTmpQueue = new LinkedBlockingDeque<PacketEnvelope<?>>();
        pendingResponses =
                new HashMap<PacketType, ResponseListener>();
    }

    /**
     * Runs on the main looper from EventHandler. stateListener is called while lock is held, so
     * getConnectionState, getError and getNaviVersion on other threads wait until it returns.
     */
    private void notifyConnectionStateChanged(ConnectionState state,
            ConnectionErrorCode connectionErrorCode, NaviVersion naviVersion) {
        Logger.log(getClass().getSimpleName(), "performOnConnectionStateChanged : state = "
                + state + " errorCode = " + connectionErrorCode + " naviVersion = " + naviVersion);
        synchronized (lock) {
            connectionState = state;
            this.connectionErrorCode = connectionErrorCode;
            connectedNaviVersion = naviVersion;
            if (stateListener != null) {
                stateListener.onConnectionStateChanged(state, connectionErrorCode);
            }
        }
    }

    /**
     * Called from finishConnectionSequence. It walks the fastboot cases for the chosen navi and
     * logs the one that applies; no field is written here.
     */
    private void updateFastbootAvailability() {
        Logger.verbose(logTag, "updateFastbootAvailabilityAtConnectionSequenceEnd");

        /** 接続ナビが対応してない場合は、以降の処理には進まない */
        if (targetNaviVersion == null) {
            Logger.log(logTag, "Can not to connect navi, app NOT support this navi");
            return;
        }

        /** navi が 5.x.x compatibility を持っているかどうかで判断 */
        if (CompatibilityVersions.getInstance().hasAcmeVICompatibility()) {
            Logger.log(logTag, "Navi has 5.x.x compatibility");

            if (CompatibilityVersions.getInstance().isAvailableVIForAcme()) {
                Logger.log(logTag, "App available 5.x.x compatibility");
            } else {
                Logger.log(logTag, "App NOT available 5.x.x compatibility");
            }

        } else {
            Logger.log(logTag, "Navi NOT has 5.x.x compatility");

            /** Navi が 1.3.0 以降か以前かで確認 */
            if (targetNaviVersion.isCocoicoSupported()) {
                Logger.log(logTag, "Navi's BPV is grater than 1.4.0");

                if (isConnectingFastbootNavi()) {
                    Logger.log(logTag, "Connecting Navi fastboot available");

                } else {
                    Logger.log(logTag, "Connecting Navi fastboot NOT available");

                }

            } else {
                Logger.log(logTag, "Navi's BPV is under 1.3.0");

                // Older navis fall back to the flag stored in the CarAVRemote preferences by the
                // previous connection.
                AppPreferences prefs =
                        new AppPreferences(
                                context.getSharedPreferences(
                                        "CarAVRemote",
                                        Context.MODE_PRIVATE));

                if (prefs.isFastbootAvailableLastTime()) {
                    Logger.log(logTag,
                            "Fastboot enabled under BPV 1.3.0 at last time, enable fastboot");
                } else {
                    Logger.log(logTag, "Fastboot NOT enabled under BPV 1.3.0 at last time");
                }

            }
        }
    }

    /**
     * Blocking channel handed to negotiation tasks. Commands go out through the subclass's
     * acknowledged write, and responses are pulled from the given queue. Each CUSTOM_COMMAND_RES
     * is acknowledged with an EmptyMessage, and anything not consumed returns to the head of the
     * outer eventQueue in its original order. drainedEvents and retryRequested are reused across
     * calls, so one caller at a time.
     */
    protected class CommandSession implements DppCommandChannel {

        private OutputStream outputStreamTarget;

        private ReceiveThread receiveThread;

        private BlockingDeque<PacketEnvelope<?>> receiveQueue;

        /**
         * Set when an AudioSourceNotice ended a wait. receiveAny reads it to retry once and then
         * resets it.
         */
        private boolean retryRequested = false;

        /**
         * Scratch list for the batch of one poll round, cleared at the start of each round.
         */
        private List<PacketEnvelope<?>> drainedEvents;

        /**
         * OUTPUT_CONTROL responses set aside during waits for clear() to replay.
         */
        private List<BtMessage> outputControlPackets;

        /**
         * Compared with cancelledRequestIds, so cancelRequest with this id interrupts the session.
         */
        private int sessionId;

        protected CommandSession(OutputStream outputstream, ReceiveThread receiveThread,
                BlockingDeque<PacketEnvelope<?>> receiveQueue, int sessionId) {
            this.outputStreamTarget = outputstream;
            this.receiveThread = receiveThread;
            this.receiveQueue = receiveQueue;
            this.sessionId = sessionId;
            this.drainedEvents = new ArrayList<PacketEnvelope<?>>();
            this.outputControlPackets = new ArrayList<BtMessage>();
        }

        /**
         * @param types
         * @param timeoutMillis
         * @return
         * @throws CommandInterruptedException
         * @throws InterruptedException
         */
        private DppCommand waitForCommand(EnumSet<CommandType> types, int timeoutMillis)
                throws CommandInterruptedException, InterruptedException {
            // Returns the first command whose type is in types. It returns null on timeout, on a
            // closed stream, or when an AudioSourceNotice arrives. With timeoutMillis 3000 the
            // loop stops once about 3000 ms of wall time have passed, even if events keep
            // arriving.
            long rest = timeoutMillis;
            long start = SystemClock.elapsedRealtime(); // 待機開始時刻
            PacketEnvelope<?> event = null;
            DppCommand result = null;
            while (rest > 0 && result == null) {
                // Checked once per round, so a cancel for this session id is seen within about one
                // 100 ms poll and surfaces as CommandInterruptedException.
                if (cancelledRequestIds.get(getSessionId())) {
                    throw new CommandInterruptedException();
                }
                // One poll of up to 100 ms. drainTo then takes everything else already queued, so
                // the whole batch is examined in arrival order.
                event = receiveQueue.poll(100, TimeUnit.MILLISECONDS);
                rest = timeoutMillis - (SystemClock.elapsedRealtime() - start); // 経過時間を記録し次ループ前に計算
                // A poll that returns null leaves the list empty, and the push-back loop below
                // then does nothing.
                drainedEvents.clear();
                if (event != null) {
                    drainedEvents.add(event);
                    receiveQueue.drainTo(drainedEvents);
                }
                for (Iterator<PacketEnvelope<?>> it = drainedEvents.iterator(); it.hasNext();) {
                    event = it.next();
                    if (event.getDirection() == PacketEnvelope.Direction.RECEIVE) {
                        BtMessage packet = event.getPacket();
                        if (packet instanceof CustomCommandResponse) {
                            if (packet.getType() == PacketType.CUSTOM_COMMAND_RES) {
                                DppCommand command =
                                        ((CustomCommandResponse) event.getPacket()).getCommand();
                                // 取得したレスポンスは対応要求があるので削除
                                it.remove();
                                // Every CUSTOM_COMMAND_RES is acknowledged before its type is
                                // checked, including ones set aside or ignored. A failed write
                                // does not stop the wait.
                                try {
                                    // パケット受信の確認パケットを送信
                                    packetWriter.sendPacketWithDefaults(outputStreamTarget,
                                            EmptyMessage.getInstance(),
                                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_SEND_PACKET));
                                } catch (IOException e) {
                                    // in case IOException; discard silently
                                }
                                // A match ends the scan at once. Events later in the batch were
                                // never visited and stay in drainedEvents for the push-back below.
                                if (types.contains(command.getType())) {
                                    // レスポンスが要求タイプと同じならここで終了
                                    result = command;
                                    break;
                                } else if (command.getType() == CommandType.TOUCH_EVENT) {
                                    if (eventListener != null) {
                                        getEventHandler()
                                                .obtainMessage(EVENT_ON_RECEIVE_PACKET, packet)
                                                .sendToTarget();
                                    }
                                } else if (command.getType() == CommandType.OUTPUT_CONTROL) {
                                    // Kept for clear(), which replays only the last one through
                                    // processPacket.
                                    outputControlPackets.add(packet);
                                } else {
                                    // 他のコマンドパケットは無視
                                }
                            }
                        } else if (event.getPacket() instanceof AudioSourceNotice) {
                            Logger.debugMessage("waitReceiveCustomCmd, Packet is not BtPacketCustomCommandRes but BtPacketRemoteControlAudioSourceNotice.");
                            // An AudioSourceNotice aborts this wait. It is handled at once through
                            // processPacket, the rest of the batch is pushed back, and null with
                            // retryRequested set makes receiveAny acknowledge and wait once more.
                            retryRequested = true;
                            // the notice is handled now (receiveAny acknowledges it), the others go back in order
                            it.remove();
                            processPacket(outputStreamTarget, packet);
                            // Walking backwards with addFirst keeps the order: batch A, B, C is
                            // pushed as C, then B, then A, leaving A, B, C at the head of
                            // eventQueue.
                            for (int i = drainedEvents.size() - 1; i >= 0; i--) {
                                eventQueue.addFirst(drainedEvents.get(i));
                            }
                            return null;
                        }
                    } else if (event.getDirection() == PacketEnvelope.Direction.STREAM_CLOSED) {
                        // A closed stream ends the wait with null. The marker is still in
                        // drainedEvents, so it returns to eventQueue with the rest. retryRequested
                        // stays false, so receiveAny does not retry.
                        for (int i = drainedEvents.size() - 1; i >= 0; i--) {
                            eventQueue.addFirst(drainedEvents.get(i));
                        }
                        return null;
                    }
                }
                // 取得したレスポンスが対応必須のものではなかった場合はイベントキューに戻す
                for (int i = drainedEvents.size() - 1; i >= 0; i--) {
                    // Sends, other packet types and unmatched events go back to the head of the
                    // outer eventQueue in their original order before the next round.
                    eventQueue.addFirst(drainedEvents.get(i));
                }
            }
            return result;
        }

        /**
         * Wraps the command in a CustomCommandRequest and returns the result of the subclass's
         * writePacketUntilAcked, with timeoutMillis as its last argument.
         */
        @Override
        public boolean sendCommand(DppCommand command, int timeoutMillis)
                throws InterruptedException {
            CustomCommandRequest packet = new CustomCommandRequest();
            packet.setCommand(command);
            return writePacketUntilAcked(outputStreamTarget, packet, receiveThread,
                    timeoutMillis);
        }

        @Override
        public void clear() throws InterruptedException {
            // Only the last OUTPUT_CONTROL response collected is replayed, and earlier ones are
            // skipped. With none collected nothing is processed.
            BtMessage outputControl = null;
            for (BtMessage packet : outputControlPackets) {
                if (packet.getType() == PacketType.CUSTOM_COMMAND_RES) {
                    CommandType type = ((CustomCommandResponse) packet).getCommand().getType();
                    if (type == CommandType.OUTPUT_CONTROL) {
                        outputControl = packet;
                    }
                }
            }
            if (outputControl != null) {
                processPacket(outputStreamTarget, outputControl);
            }
        }

        @Override
        public DppCommand receiveAny(EnumSet<CommandType> types, int timeoutMillis)
                throws CommandInterruptedException, InterruptedException {
            // At most one retry. If the first wait stopped on an AudioSourceNotice, an extra
            // EmptyMessage ack is sent and a second wait gets the full timeoutMillis again, so the
            // call can take about twice the timeout.
            DppCommand result = waitForCommand(types, timeoutMillis);
            if (result == null && retryRequested) {
                Logger.debugMessage("waitReceiveCustomCmd retry!!");
                try {
                    // パケット受信の確認パケットを送信
                    packetWriter.sendPacketWithDefaults(outputStreamTarget,
                            EmptyMessage.getInstance(),
                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_SEND_PACKET));
                } catch (IOException e) {
                    // in case IOException; discard silently
                }
                result = waitForCommand(types, timeoutMillis);
            }
            // Cleared before returning so the next call does not inherit this retry.
            retryRequested = false;
            return result;
        }

        @Override
        public boolean sendAndWait(DppCommand command, int timeoutMillis)
                throws CommandInterruptedException, InterruptedException {
            // A cancelled session is refused before anything is written. The returned flag is
            // sendCommand's acknowledgement result; no response command is read here.
            if (cancelledRequestIds.get(getSessionId())) {
                throw new CommandInterruptedException();
            }
            return sendCommand(command, timeoutMillis);
        }

        @Override
        public DppCommand receiveCommand(CommandType type) throws CommandInterruptedException,
                InterruptedException {
            return receiveMatching(EnumSet.of(type));
        }

        @Override
        public DppCommand receiveMatching(EnumSet<CommandType> types)
                throws CommandInterruptedException, InterruptedException {
            // Fixed 3000 ms budget per wait, so up to about 6000 ms when the AudioSourceNotice
            // retry runs.
            return receiveAny(types, 3000);
        }

        public int getSessionId() {
            return sessionId;
        }

    }

    /**
     * Message.what codes dispatched by EventHandler.handleMessage; the non-private ones are also
     * available to subclasses in this package.
     */
    static final int EVENT_RECEIVE_PACKET_SUCCEED = 1;

    private static final int EVENT_RECEIVE_PACKET_FAILED = 2;

    private static final int EVENT_CONNECTION_STATE_CHANGE = 3;

    /* package */static final int MSG_BLUETOOTH_DEVICE_FOUND = 4;

    static final int EVENT_TASK_RESULT = 6;

    static final int EVENT_ON_RECEIVE_PACKET = 8;

    /** イベントリスナーからの通知をUIスレッドで対応するためのハンドラ */
    protected class EventHandler extends Handler {

        /**
         * Bound to the main looper, so every message posted through getEventHandler runs on that
         * thread one at a time, in posting order unless delayed.
         */
        public EventHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_RECEIVE_PACKET_SUCCEED) {
                Logger.verbose(logTag, "handleMessage: msg = EVENT_RECEIVE_PACKET_SUCCEED");

                // Removing the entry by opcode first means the delayed timeout for the same
                // listener later finds it missing and does nothing.
                PendingCallback<BtMessage> callback = (PendingCallback<BtMessage>) msg.obj;
                pendingResponses.remove(callback.opcode);
                callback.callback.onResult(callback.payload);

            } else if (msg.what == EVENT_RECEIVE_PACKET_FAILED) {
                Logger.verbose(logTag, "handleMessage: msg = EVENT_RECEIVE_PACKET_FAILED");

                PendingCallback<?> callback = (PendingCallback<?>) msg.obj;
                // The timeout fires only while this listener is still registered. An earlier
                // success, or a newer request expecting the same response type, turns it into a
                // no-op.
                if (pendingResponses.containsValue(callback.callback)) {
                    pendingResponses.remove(callback.opcode);
                    callback.callback.onComplete();
                }
            } else if (msg.what == EVENT_TASK_RESULT) {
                Logger.verbose(logTag, "handleMessage: msg = EVENT_TASK_RESULT");

                // Task results bypass pendingResponses; the listener simply receives the payload
                // on the main thread.
                PendingCallback<Object> callback = (PendingCallback<Object>) msg.obj;
                callback.callback.onResult(callback.payload);
            } else if (msg.what == EVENT_ON_RECEIVE_PACKET) {
                Logger.verbose(logTag, "handleMessage: msg = EVENT_ON_RECEIVE_PACKET");
                BtMessage packet = (BtMessage) msg.obj;
                if (eventListener != null) {
                    eventListener.onReceivePacket(BtConnectionThread.this, packet);
                }
            } else if (msg.what == EVENT_CONNECTION_STATE_CHANGE) {
                // Decodes the enum ordinals that updateConnectionState packed into arg1 and arg2.
                ConnectionState state = ConnectionState.values()[msg.arg1];
                ConnectionErrorCode errorCode = ConnectionErrorCode.values()[msg.arg2];
                Logger.verbose(logTag, "handleMessage: msg = EVENT_CONNECTION_STATE_CHANGE, state = " + state);
                // The connection listener hears only CONNECTING, CONNECTED and DISCONNECTED.
                // CLOSED instead empties both event queues and resets the sequence state to INIT,
                // whether or not a listener is set.
                if (state == ConnectionState.CONNECTING && connectionListener != null) {
                    connectionListener.onSppConnecting();
                } else if (state == ConnectionState.CONNECTED && connectionListener != null) {
                    connectionListener.onSppConnected();
                } else if (state == ConnectionState.DISCONNECTED && connectionListener != null) {
                    // The listener is detached right after this call, so later states of this
                    // thread, CLOSED included, do not reach it.
                    connectionListener.onSppDisconnected();

                    /** 接続リスナーの関連付けを解除 */
                    clearConnectionListener();

                } else if (state == ConnectionState.CLOSED) {

                    /** 接続シーケンスで保持されていたイベントキューをクリアする */
                    clearBtEventQueue();
                }

                // The navi version is kept only when the message carried one. Otherwise null is
                // stored, and getNaviVersion returns null until a later message brings one.
                NaviVersion naviVersion = null;
                if (msg.obj instanceof NaviVersion) {
                    naviVersion = (NaviVersion) msg.obj;
                }

                notifyConnectionStateChanged(state, errorCode, naviVersion);

            } else if (msg.what == MSG_BLUETOOTH_DEVICE_FOUND) {
                Logger.verbose(logTag, "handleMessage: msg = EVENT_UUID_DETECTED");
                BluetoothDeviceApi device = (BluetoothDeviceApi) msg.obj;
                // Found devices are passed on to stateListener.
                stateListener.addConnectedDevice(device);
            }
        }
    }

    @Override
    public boolean isRunning() {
        // Reports whether the Java thread is alive, regardless of the interrupted flag.
        return isAlive();
    }

    @Override
    public RequestSender getRequestSender() {
        return requestSender;
    }

    /**
     * Set when the navi's model name is found in the supported list; resetConnectingFastbootNavi
     * clears it.
     */
    protected void setFastbootAvailable() {
        Logger.verbose(logTag, "setFastbootAvailable");

        fastbootConnecting = true;
    }

    protected void setFailedToOpenSocket() {
        Logger.verbose(logTag, "setFailedToOpenSocket()");

        socketOpenFailed = true;
    }

    @Override
    public ClientServerMode getClientServerMode() {
        return clientServerMode;
    }

    /**
     * Read without lock, unlike connectionState.
     */
    public ConnectionSequenceState getBtConnectionState() {
        Logger.debugMessage("getBtConnectionState() = " + btConnectionState);
        return btConnectionState;
    }

    protected EventHandler getEventHandler() {
        return handler;
    }

    /**
     * Sends a RELEASE for the action still held, if any, then clears the press state and stops the
     * repeater. The repeater itself calls this when the link leaves CONNECTED. In that case the
     * interrupt hits the calling thread, and its loop ends because remoteControlActive is now
     * false.
     */
    public void resetRemoteControl() {
        Logger.debugMessage("resetRemoteControl");

        if (isRemoteControlActive()) {
            Logger.debugMessage("BtPacketRemoteControlCommandInstruction send RemoteAction = "
                    + currentRemoteAction + ", ActionEvent = RELEASE");
            RemoteCommandNotice packet = new RemoteCommandNotice();
            packet.setRemoteAction(currentRemoteAction);
            packet.setRemoteActionEvent(RemoteActionEvent.RELEASE);
            // Goes through addBtEventQueue like other sends, so before the sequence ends it waits
            // in eventTmpQueue.
            requestSender.sendPacket(packet);
        }

        currentRemoteAction = RemoteAction.UNKNOWN;
        setRemoteControlActive(false);
        if (remoconThread != null) {
            remoconThread.interrupt();
            remoconThread = null;
        }
    }

    /**
     * Only SEND and RECEIVE envelopes are screened; START_NEGOTIATION, STREAM_CLOSED and any other
     * direction pass. A null envelope, packet or type is rejected before isValidPacket is asked.
     */
    protected boolean isEventAllowed(PacketEnvelope<?> event, PacketEnvelope.Direction direction) {
        if (direction == PacketEnvelope.Direction.SEND
                || direction == PacketEnvelope.Direction.RECEIVE) {
            Logger.log(logTag, "checkEvent");
            if ((event == null) || (event.getPacket() == null)
                    || (event.getPacket().getType() == null)) {
                Logger.log(logTag, "(event == null) || (event.getPacket() == null)"
                        + " || (event.getPacket().getOpc() == null)");
                return false;
            }
            return isValidPacket(event.getPacket());
        }
        return true;
    }

    protected boolean isClosedFromConnected() {
        Logger.log(logTag, "isClosedFromConnected() : " + closedFromConnected);
        return closedFromConnected;
    }

    protected boolean isCompatibilityError() {
        Logger.log(logTag, "Compatibility error state : " + compatibilityError);
        return compatibilityError;
    }

    /**
     * The nested lock on the same monitor is reentrant. The answer reflects the last state message
     * handled on the main looper, not the latest updateConnectionState call.
     */
    public boolean isConnected() {
        synchronized (lock) {
            return getConnectionState() == ConnectionState.CONNECTED;
        }
    }

    public boolean isConnectingFastbootNavi() {
        Logger.verbose(logTag, "isConnectingFastbootNavi : " + fastbootConnecting);

        return fastbootConnecting;
    }

    protected boolean isDeviceUnavailable() {
        Logger.log(logTag, "isDeviceUnavailable() : " + deviceUnavailable);
        return deviceUnavailable;
    }

    protected boolean isSocketOpenFailed() {
        return socketOpenFailed;
    }

    protected boolean isNaviRejected() {
        return naviRejected;
    }

    protected boolean isAppUnsupported() {
        return appUnsupported;
    }

    public boolean isRemoteControlActive() {
        return remoteControlActive;
    }

    /**
     * Tries the supported signatures in array order, skipping the last one, against the base
     * protocol version in the response. The first OK is stored under ConnectingProtcolInfo. For
     * example, with three signatures where index 0 fails and index 1 is OK, the map holds index
     * 1's NaviVersion and OK. With one signature or none, nothing is checked and UNKNOWN is
     * returned.
     */
    protected HashMap<String, Object> judgeConnectabilityByAuthenConnectionRes(
            AuthenConnectionRes packet) {
        Logger.verbose(logTag, "judgeConnectabilityByAuthenConnectionRes : packet = "
                + packet.toString());

        CompatibilityConstants.CompatibilityResult result =
                CompatibilityConstants.CompatibilityResult.UNKNOWN;
        String[] supportedSignatures = CompatibilityConstants.supportedSignatures;
        HashMap<String, Object> map = new HashMap<String, Object>();

        byte[] connectionKey = packet.getBaseProtocolVersion();

        /** 最後の要素は判定対象外 */
        for (int ix = 0; ix < supportedSignatures.length - 1; ix++) {

            String supportedSignature = supportedSignatures[ix];
            NaviVersion naviVersion = new NaviVersion(supportedSignature);

            result = PacketCodec.judgeProtocolCompatibility(connectionKey, naviVersion);

            /** 判定結果が OK ならそのバージョンで接続する */
            if (result == CompatibilityConstants.CompatibilityResult.OK) {
                Logger.log(logTag, "This navi is connectable to app");

                map.put("ConnectingProtcolInfo", naviVersion);
                break;
            }
        }
        // Always written, holding the last result computed, so callers can read it even when
        // ConnectingProtcolInfo is absent.
        map.put("ConnectabilityResult", result);

        Logger.log(logTag, "Connectability result = " + result);
        return map;
    }

    protected void markAppUnsupported() {
        appUnsupported = true;
    }

    protected void markNaviRejected() {
        naviRejected = true;
    }

    @Override
    public void setListener(SppListener listener) {
        connectionListener = listener;
    }

    @Override
    public NaviVersion getNaviVersion() {
        synchronized (lock) {
            Logger.infoMessage("getNaviVersion version = " + connectedNaviVersion);
            return connectedNaviVersion;
        }
    }

    /**
     * Requires targetNaviVersion to be set, because the wait reads it. It may block the calling
     * thread for about five seconds before fastboot support is decided from the model name.
     */
    protected void processForValidBpvAtAuthenConnectionRes(AuthenConnectionRes packet) {
        Logger.verbose(logTag, "processForValidBpvAtAuthenConnectionRes : packet = " + packet);

        waitBeforeConnectionIfConnectingOldNavi(targetNaviVersion);

        // Matches the model name against DppConfig.supportedModels; a match sets
        // fastbootConnecting, which updateFastbootAvailability later reads.
        if (PacketCodec.isFastbootAvailable(packet.getModelName(), DppConfig.supportedModels)) {
            Logger.log(logTag, "Connecting to Fastboot available navi");
            setFastbootAvailable();
        } else {
            Logger.log(logTag, "Connecting to Fastboot NOT available Navi");
        }
    }

    @Override
    public ConnectionState getConnectionState() {
        // Same lock as notifyConnectionStateChanged, so the value is never read halfway through an
        // update.
        synchronized (lock) {
            Logger.infoMessage("getConnectionState state = " + connectionState);
            return connectionState;
        }
    }

    @Override
    public ConnectionErrorCode getError() {
        synchronized (lock) {
            Logger.infoMessage("ConnectionErrorCode code = " + connectionErrorCode);
            return connectionErrorCode;
        }
    }

    /**
     * Replaces Thread.interrupt. Only the volatile flag is set, so sleep, wait and blocking queue
     * calls on this thread are not woken by it; cancel() pairs it with a STREAM_CLOSED envelope on
     * eventQueue.
     */
    @Override
    public void interrupt() {
        interrupted = true;
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * Moving to END_CONNECTION_SEQUENCE changes where addBtEventQueue routes new envelopes.
     */
    public void setBtConnectionState(
            ConnectionSequenceState btConnectionState) {
        Logger.info(logTag, "setBtConnectionState() = " + btConnectionState);
        this.btConnectionState = btConnectionState;
    }

    /**
     * Must run on this thread, or updateConnectionState throws. It posts CONNECTED with
     * tmpBaseProtocolInfo. If targetNaviVersion converts to a FeatureVersion, it then puts an OK
     * AuthenConnectionNotice and an ApplicationAvailableNotice, in that order, directly on
     * eventQueue, bypassing the temporary queue.
     */
    protected void processForValidVICompatibility() throws InterruptedException {
        Logger.verbose(logTag, "processForValidVICompatibility");

        /** 更新した navi 情報で接続完了通知を飛ばす */
        updateConnectionState(ConnectionState.CONNECTED, ConnectionErrorCode.NONE,
                tmpBaseProtocolInfo);

        TargetListResponse.FeatureVersion functionVersion =
                convertToCompatibilityVersion(targetNaviVersion);

        if (functionVersion != null) {
            Logger.log(logTag, "functionVersion = " + functionVersion.toString());

            enqueueAuthenConnectionNotice(AuthenConnectionNotice.NoticeResult.OK);
            enqueueApplicationAvailableNotice();

        } else {
            Logger.error(logTag, "functionVersion is null(not to be done)");
        }
    }

    /**
     * The sequence state flips before the copy, so requests added from here on go straight to
     * eventQueue and the held ones are appended behind what is already there.
     */
    protected void finishConnectionSequence() {
        updateFastbootAvailability();
        setBtConnectionState(ConnectionSequenceState.END_CONNECTION_SEQUENCE);
        copyBtEventTmpQueueToBtEventQueue();
    }

    protected void enqueueApplicationAvailableNotice() throws InterruptedException {
        Logger.verbose(logTag, "enqueueApplicationAvailableNotice");

        ApplicationAvailableNotice notice = buildFunctionAvailability();
        // The deque has no capacity bound, so put does not block here.
        eventQueue.put(new PacketEnvelope<BtMessage>(PacketEnvelope.Direction.SEND, notice));
    }

    /**
     * Starts with every feature off. Each FunctionVersion with feature code 1 to 6 and a version
     * of 0 or more turns its feature on. For example, entries with code 4 version 0 and code 7
     * version 2 enable only remote control. A repeated code only sets the same flag again.
     */
    public ApplicationAvailableNotice buildFunctionAvailability() {
        ApplicationAvailableNotice packet = new ApplicationAvailableNotice();

        packet.setCocoicoAvailable(false);
        packet.setDrivePassAvailable(false);
        packet.setVoiceInteractionAvailable(false);
        packet.setRemoteControlAvailable(false);
        packet.setPartnerVoiceInteractionAvailable(false);
        packet.setMidPfRemoteControlAvailable(false);

        for (FunctionVersion functionVersion : CompatibilityVersions.getInstance()
                .getFunctionVersions()) {
            switch (functionVersion.getFeatureCode()) {
                case 1:
                    if (functionVersion.getVersion() >= 0) {
                        packet.setCocoicoAvailable(true);
                    }
                    break;
                case 2:
                    if (functionVersion.getVersion() >= 0) {
                        packet.setDrivePassAvailable(true);
                    }
                    break;
                case 3:
                    if (functionVersion.getVersion() >= 0) {
                        packet.setVoiceInteractionAvailable(true);
                    }
                    break;
                case 4:
                    if (functionVersion.getVersion() >= 0) {
                        packet.setRemoteControlAvailable(true);
                    }
                    break;
                case 5:
                    if (functionVersion.getVersion() >= 0) {
                        packet.setPartnerVoiceInteractionAvailable(true);
                    }
                    break;
                case 6:
                    if (functionVersion.getVersion() >= 0) {
                        packet.setMidPfRemoteControlAvailable(true);
                    }
                    break;

                default:
                    break;
            }
        }
        return packet;
    }

    protected void enqueueAuthenConnectionNotice(
            AuthenConnectionNotice.NoticeResult connectionResult) throws InterruptedException {
        Logger.verbose(logTag, "enqueueAuthenConnectionNoticeWithConnectionResult : code = "
                + connectionResult);

        // Put straight on eventQueue, so it is not held in the temporary queue during the
        // sequence.
        AuthenConnectionNotice notice = new AuthenConnectionNotice();
        notice.setResult(connectionResult);

        eventQueue.put(new PacketEnvelope<BtMessage>(PacketEnvelope.Direction.SEND, notice));
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void setStateListener(SppConnectionManager.StateListener listener) {
        this.stateListener = listener;
    }

    public void setRemoteControlActive(boolean remoteControlActive) {
        this.remoteControlActive = remoteControlActive;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void setPacketFilter(SppConnectionManager.PacketFilter listener) {
        this.eventListener = listener;
    }

    /**
     * The ReceiveThread gets both receiveQueue and eventQueue. A second call while a thread is
     * held is ignored, even if that thread has ended, until stopReceiveThread clears the field.
     */
    protected void startReceiveThread(InputStream inputStream) {
        if (receiveThread == null) {
            receiveThread = new ReceiveThread(inputStream, receiveQueue, eventQueue);
            receiveThread.start();
        }
    }

    public void clearConnectionListener() {
        connectionListener = null;
    }

    /**
     * Entry points callers use to queue work on this connection. Each method ends in
     * addBtEventQueue, directly or through sendPacket, so requests made during the connection
     * sequence are held until it finishes.
     */
    public class RequestSender {
    
        RequestSender() {
        }
    
        /**
         * Unlike the TOC and album requests, this one is queued even when not connected. The
         * caller's requestId is returned unchanged.
         */
        public int requestNaviInfo(DppAppInfo appInfo,
                ResultListener<DppTaskResult<DppNaviInfo>> listener, int requestId) {
            DppTask<DppNaviInfo> task = btObjectFactory.getFactory().createNaviInfoTask(appInfo);
            task.setRequestId(requestId);
            PacketEnvelope<DppTaskResult<DppNaviInfo>> envelope =
                    new PacketEnvelope<DppTaskResult<DppNaviInfo>>(
                            PacketEnvelope.Direction.START_NEGOTIATION);
            envelope.setTask(task);
            envelope.setListener(listener);
            addBtEventQueue(envelope);
            return requestId;
        }
    
        public void requestReceiveTocData(ServiceListener taskCallback, int timeoutMillis,
                int requestId) {
            // When not connected the request is dropped: no task is built and taskCallback is
            // never called.
            if (!isConnected()) {
                return;
            }
            TitleFinderTask task =
                    btObjectFactory.getFactory().createTitleFinderTask(taskCallback);
            task.setTimeout(timeoutMillis);
            task.setRequestId(requestId);
            PacketEnvelope<DppTask<?>> envelope =
                    new PacketEnvelope<DppTask<?>>(PacketEnvelope.Direction.START_NEGOTIATION);
            envelope.setTask(task);
            Logger.debugMessage("requestReceiveTocDataSequence");
            addBtEventQueue(envelope);
        }
    
        public void requestSendAlbumData(AlbumService serviceCallback, byte[] data, int timeoutMillis,
                int requestId) {
            // When not connected the request is dropped, and data is not handed to any task.
            if (!isConnected()) {
                return;
            }
            AlbumSendTask task = btObjectFactory.getFactory().createAlbumSendTask(
                    serviceCallback, data);
            task.setTimeout(timeoutMillis);
            task.setRequestId(requestId);
            PacketEnvelope<DppTask<?>> envelope =
                    new PacketEnvelope<DppTask<?>>(PacketEnvelope.Direction.START_NEGOTIATION);
            envelope.setTask(task);
            Logger.debugMessage("requestSendAlbumDataSequence");
            addBtEventQueue(envelope);
        }
        
        /**
         * The listener gets the result code and point from a GetLocationResponse. Another packet
         * type, or the 9000 ms timeout, gives it NG_ERROR_UNKNOWN with null. A RemoteException
         * from the listener is logged and swallowed.
         */
        public void requestGetLocation(final StateCallback listener) {
            sendWithCallback(new GetLocationRequest(),
                    new ResponseListener() {
    
                        @Override
                        public void onResult(BtMessage result) {
                            try {
                                if (result instanceof GetLocationResponse) {
                                    GetLocationResponse response = (GetLocationResponse) result;
                                    listener.onGeoPointResult(response.getResult().getResultCode(),
                                            response.toGeoPoint());
                                }
                                else {
                                    Log.w("DppService",
                                            "Program error on requestGetLocation(IDppGetLocationListener)");
                                    listener.onGeoPointResult(DppResultCode.NG_ERROR_UNKNOWN, null);
                                }
                            }
                            catch (RemoteException e) {
                                Log.w("DppService", e.getMessage(), e);
                            }
                        }
    
                        @Override
                        public void onComplete() {
                            try {
                                listener.onGeoPointResult(DppResultCode.NG_ERROR_UNKNOWN, null);
                            }
                            catch (RemoteException e) {
                                Log.w("DppService", e.getMessage(), e);
                            }
                        }
                    }, PacketType.GET_LOCATION_RES);
        }

        /**
         * Queued without a listener or timeout, reporting SUCCEED with suspend value 0.
         */
        public void sendNotifyAppSuspend() {
            NotifyAppSuspend command = new NotifyAppSuspend();
            command.setResult(NotifyAppSuspend.SuspendResult.SUCCEED);
            command.setSuspendValue((byte) 0);
            CustomCommandRequest packet = new CustomCommandRequest();
            packet.setCommand(command);
            sendPacket(packet);
        }
    
        public void sendPacket(BtMessage packet) {
            PacketEnvelope<BtMessage> event =
                    new PacketEnvelope<BtMessage>(PacketEnvelope.Direction.SEND, packet);
            addBtEventQueue(event);
        }
    
        /**
         * Queues the packet, registers the listener under the expected response type and posts a
         * delayed failure message: 3000 ms for RemoteCommandNotice, 9000 ms for anything else. A
         * success handled first removes the entry, so the later timeout does nothing.
         */
        public void sendWithCallback(BtMessage packet,
                ResponseListener callback, PacketType opcode) {
            sendPacket(packet);
            // A null callback is still stored under opcode, but no timeout is posted for it.
            pendingResponses.put(opcode, callback);
            if (callback != null) {
                Message msg =
                        handler.obtainMessage(EVENT_RECEIVE_PACKET_FAILED,
                                new PendingCallback<BtMessage>(opcode, callback, null));
                if (packet instanceof RemoteCommandNotice) {
                    handler.sendMessageDelayed(msg, 3000L);
                } else {
                    handler.sendMessageDelayed(msg, 9000L);
                }
            }
        }
        
        /**
         * Same timeout path as requestGetLocation: the callback gets the response's result code,
         * or NG_ERROR_UNKNOWN on another packet type or after 9000 ms.
         */
        public void requestAutoSendInformation(AutoSendInformationRequest packet,
                final PointModelCallback callback) {
            sendWithCallback(packet, new ResponseListener() {
                @Override
                public void onResult(BtMessage result) {
                    try {
                        if (result instanceof AutoSendInformationResponse) {
                            AutoSendInformationResponse res = (AutoSendInformationResponse) result;
                            callback.onReceive(res.getResult().getResultCode());
                        }
                        else {
                            Log.w("DppService",
                                    "Program error on requestGetLocation(IDppGetLocationListener)");
                            callback.onReceive(DppResultCode.NG_ERROR_UNKNOWN);
                        }
                    }
                    catch (RemoteException e) {
                        Log.w("DppService", e.getMessage(), e);
                    }
                }

                @Override
                public void onComplete() {
                    try {
                        callback.onReceive(DppResultCode.NG_ERROR_UNKNOWN);
                    } catch (RemoteException e) {
                        Log.w("DppService", e.getMessage(), e);
                    }
                }
            }, PacketType.AUTO_SEND_INFORMATION_RES);
        }
        
        /**
         * Reads the code from the response's status rather than a result field; failures and the
         * 9000 ms timeout give NG_ERROR_UNKNOWN.
         */
        public void requestSendInformation(SendInformationRequest packet,
                final PointModelCallback callback) {
            sendWithCallback(packet, new ResponseListener() {
                @Override
                public void onResult(BtMessage result) {
                    try {
                        if (result instanceof SendInformationResponse) {
                            SendInformationResponse res = (SendInformationResponse) result;
                            callback.onReceive(res.getStatus().getDppResultCode());
                        }
                        else {
                            Log.w("DppService",
                                    "Program error on requestGetLocation(IDppGetLocationListener)");
                            callback.onReceive(DppResultCode.NG_ERROR_UNKNOWN);
                        }
                    }
                    catch (RemoteException e) {
                        Log.w("DppService", e.getMessage(), e);
                    }
                }

                @Override
                public void onComplete() {
                    try {
                        callback.onReceive(DppResultCode.NG_ERROR_UNKNOWN);
                    } catch (RemoteException e) {
                        Log.w("DppService", e.getMessage(), e);
                    }
                }
            }, PacketType.SEND_INFORMATION_RES);
        }
        
        /**
         * The callback gets the result code with the point models, or NG_ERROR_UNKNOWN with null
         * on another packet type or after 9000 ms.
         */
        public void requestGetGuide(final ActionCallback callback) {
            sendWithCallback(new GetGuideRequest(), new ResponseListener() {
                @Override
                public void onResult(BtMessage result) {
                    try {
                        if (result instanceof GetGuideResponse) {
                            GetGuideResponse res = (GetGuideResponse) result;
                            callback.onPointModels(res.getResult().getResultCode(), res.toPointModels());
                        }
                        else {
                            Log.w("DppService",
                                    "Program error on requestGetLocation(IDppGetLocationListener)");
                            callback.onPointModels(DppResultCode.NG_ERROR_UNKNOWN, null);
                        }
                    }
                    catch (RemoteException e) {
                        Log.w("DppService", e.getMessage(), e);
                    }
                }

                @Override
                public void onComplete() {
                    try {
                        callback.onPointModels(DppResultCode.NG_ERROR_UNKNOWN, null);
                    } catch (RemoteException e) {
                        Log.w("DppService", e.getMessage(), e);
                    }
                }
            }, PacketType.GET_GUIDE_RES);
        }
        
        /**
         * Handles PRESS_START and RELEASE; any other event is ignored here.
         */
        public void handleRemoteControl(final RemoteCommandNotice packet, final AudioSourceListener callback) {
            RemoteActionEvent actionEvent = packet.getRemoteActionEvent();
        
            switch (actionEvent) {
                case PRESS_START: {
                    // One press at a time. A second PRESS_START, even for another action, is
                    // ignored until the first is released or reset.
                    if (currentRemoteAction != RemoteAction.UNKNOWN) {
                        return;
                    }
        
                    setRemoteControlActive(true);
                    currentRemoteAction = packet.getRemoteAction();
                    sendPacket(packet);
                    // Every 100 ms the same packet object is switched to PRESSING and queued again
                    // while connected. A one-second hold therefore sends about ten PRESSING
                    // packets after the PRESS_START.
                    remoconThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (isRemoteControlActive()) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Logger.debugMessage("RemoconThread stop");
                                    break;
                                }
    
                                if (getConnectionState() == ConnectionState.CONNECTED) {
                                    packet.setRemoteActionEvent(RemoteActionEvent.PRESSING);
                                    sendPacket(packet);
                                } else {
                                    resetRemoteControl();
                                }
                            }
                        }
                    });
                    remoconThread.start();
                    break;
                }
                case RELEASE: {
                    // A RELEASE is acted on only when its action equals the one held.
                    if (currentRemoteAction != packet.getRemoteAction()) {
                        return;
                    }
                    currentRemoteAction = RemoteAction.UNKNOWN;
                    setRemoteControlActive(false);
                    if (remoconThread != null) {
                        remoconThread.interrupt();
                        remoconThread = null;
                    }
        
                    // Releasing source change waits for REMOTE_CONTROL_AUDIO_SOURCE_NOTICE with
                    // the 3000 ms remote-command timeout. The callback gets the new audio source,
                    // or onStopped on another packet type or a timeout.
                    if (packet.getRemoteAction().equals(RemoteAction.CHANGE_SOURSE)) {
                        sendWithCallback(packet, new ResponseListener() {
                            @Override
                            public void onResult(BtMessage result) {
                                if (result instanceof AudioSourceNotice) {
                                    AudioSourceNotice res = (AudioSourceNotice) result;
                                    callback.onAudioSource(res.getAudioSource());
                                }
                                else {
                                    callback.onStopped();
                                }
                            }

                            @Override
                            public void onComplete() {
                                callback.onStopped();
                            }
                        }, PacketType.REMOTE_CONTROL_AUDIO_SOURCE_NOTICE);
                    } else {
                        sendPacket(packet);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * A task already registered is reset and removed. Otherwise the id is remembered, so a
     * CommandSession with that session id throws CommandInterruptedException at its next check.
     */
    @Override
    public void cancelRequest(int requestId) {
        DppTask<?> task = pendingReceives.get(requestId);
        if (pendingReceives.containsKey(requestId)) {
            task.reset();
            pendingReceives.remove(requestId);
        } else {
            synchronized (cancelledRequestIds) {
                cancelledRequestIds.put(requestId, true);
            }
        }
    }

    protected void resetConnectingFastbootNavi() {
        Logger.verbose(logTag, "resetConnectingFastbootNavi");

        fastbootConnecting = false;
    }

    /**
     * Sets both stop flags, empties both event queues and resets the sequence state. It then
     * queues a STREAM_CLOSED envelope, so a waiting consumer of eventQueue wakes and sees the
     * close. An InterruptedException from put is only logged.
     */
    @Override
    public void cancel() throws IOException {
        Logger.verbose(logTag, "requestStop() : " + getId());

        interrupt();
        try {
            forceStop = true;
            clearBtEventQueue();
            eventQueue.put(new PacketEnvelope<Object>(PacketEnvelope.Direction.STREAM_CLOSED));
        } catch (InterruptedException e) {
            Log.e("DppService.bt", e.getMessage(), e);
        }
    }

    protected void resetFastbootNavi() {
        resetConnectingFastbootNavi();
    }

    protected void setClosedFromDisconnected() {
        Logger.log(logTag, "closedFromDisconnected()");
        closedFromConnected = false;
    }

    protected void setCompatibilityError() {
        Logger.log(logTag, "compatibilityErrorOccured()");

        compatibilityError = true;
    }

    protected void setDeviceUnavailable() {
        Logger.log(logTag, "setDeviceUnavailable()");

        deviceUnavailable = true;
    }

    /**
     * Queues an NG notice to the navi and marks the compatibility error. It also tells BtService
     * when the navi reports voice-interaction compatibility while isAvailableRemoconForMidPF is
     * false.
     */
    protected void abortConnectionWithCompatibilityError() throws InterruptedException {
        Logger.verbose(logTag, "abortConnectionWithCompatibilityError");

        enqueueAuthenConnectionNotice(AuthenConnectionNotice.NoticeResult.NG_ERROR_UNKNOWN);
        setCompatibilityError();

        if (CompatibilityVersions.getInstance().isContainedVICompatibilityFromNavi()
                && !CompatibilityVersions.getInstance().isAvailableRemoconForMidPF()) {
            Logger.log(logTag, "Connecting to VoiceInteraction unavailable Navi");

            if (context != null) {
                Logger.log(logTag,
                        "Calling Callback : onNotAvailableHigherNaviVoiceInteractionVersionThanSmartphoneApp");
                ((BtService) context).onNotAvailableHigherNaviVoiceInteractionVersionThanSmartphoneApp();

            } else {
                Logger.error(logTag, "mServiceContext == null");
            }
        }
    }

    /**
     * Does not change state itself: it posts the change to the main looper, so getConnectionState
     * returns the old value until EventHandler runs. Calling it from any other thread throws
     * WrongThreadException.
     */
    protected void updateConnectionState(ConnectionState state,
            ConnectionErrorCode connectionErrorCode,
            NaviVersion naviVersion) {
        Logger.log(logTag, "updateConnectionState : state = " + state + ", errorCode = "
                + connectionErrorCode + ", naviVersion = " + naviVersion);

        // Only this connection thread may post, which keeps state changes in the order the
        // connection sequence produces them.
        if (Thread.currentThread() == this) {
            Message msg =
                    getEventHandler().obtainMessage(EVENT_CONNECTION_STATE_CHANGE, state.ordinal(),
                            connectionErrorCode.ordinal(), naviVersion);
            msg.sendToTarget();
            Logger.log(logTag, "updateConnectionState : Sending message to EVENT_CONNECTION_STATE_CHANGE");
        } else {
            throw new WrongThreadException();
        }
    }

    /**
     * Interrupts only a live thread, but always clears the field, so the next startReceiveThread
     * creates a fresh one.
     */
    protected void stopReceiveThread() {
        if (receiveThread != null) {
            if (receiveThread.isAlive()) {
                Logger.verbose(logTag, "Aborting receive thread");
                receiveThread.interrupt();
            }
        }
        receiveThread = null;
    }
    
    /**
     * Resets the function versions in CompatibilityVersions, then applies a one-element list
     * holding the FeatureVersion taken from targetNaviVersion.
     */
    protected void updateJudgedCompatibilityVersions() {
        Logger.verbose(logTag, "updateJudgedCompatibilityVersionsByBaseProtcol");

        /** NaviVersion に変換したBPV を FeatureVersion に整形して CompatibilityVersion に変更 */
        CompatibilityVersions.getInstance().initFunctionVersions();
        TargetListResponse.FeatureVersion functionVersion =
                convertToCompatibilityVersion(targetNaviVersion);

        List<TargetListResponse.FeatureVersion> functionVersions =
                new ArrayList<TargetListResponse.FeatureVersion>();
        functionVersions.add(functionVersion);

        CompatibilityVersions.getInstance().applyCompatibilityVersionsFromNavi(functionVersions);
    }

    /**
     * Fifty sleeps of 100 ms give about five seconds. forceStop is checked before each sleep, so
     * cancel() ends the wait within about 100 ms. An InterruptedException from sleep is printed
     * and the loop continues.
     */
    protected void waitBeforeConnectionIfConnectingOldNavi(NaviVersion naviInformation) {
        Logger.verbose(logTag, "waitBeforeConnectionIfConnectingOldNavi : needWait = "
                + naviInformation.isNeedWaitBeforeConnect());

        if (naviInformation.isNeedWaitBeforeConnect()) {
            Logger.log(logTag, "needWait");

            // Cleared first, so a forceStop left by an earlier cancel does not skip this wait.
            forceStop = false;

            int countUp = 5 * 10;
            for (int i = 0; i < countUp; i++) {
                if (forceStop) {
                    Logger.log(logTag, "Force Stop");
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Logger.log(logTag, "Not need to wait, nothing to do");
        }
    }

    protected void copyBtEventTmpQueueToBtEventQueue() {
        Logger.debugMessage("copyBtEventTmpQueueToBtEventQueue , mBtEventTmpQueueSize = "
                + eventTmpQueue.size());

        while (eventTmpQueue.size() > 0) {
            Logger.debugMessage("copying mBtEventTmpQueue to mBtEventQueue, mBtEventTmpQueueSize = "
                    + eventTmpQueue.size());
            // Appended at the tail in FIFO order, behind anything added to eventQueue since the
            // sequence state flipped.
            eventQueue.add(eventTmpQueue.poll());
        }
    }

    /**
     * A null packet or type writes nothing. Custom command, voice interaction and remote control
     * types pass an explicit byte pair to sendPacket, and each family uses the pair in both
     * orders, for example 2,16 for CUSTOM_COMMAND_REQ and 16,2 for CUSTOM_COMMAND_RES. Those cases
     * read LOG_DUMP_RECEIVE_PACKET as the dump switch; the rest use sendPacketWithDefaults with
     * LOG_DUMP_SEND_PACKET.
     */
    protected void dumpAndWritePacket(OutputStream outputStream,
            BtMessage packet) {
        if (packet == null || packet.getType() == null) {
            return;
        }

        try {
            switch (packet.getType()) {
                case CUSTOM_COMMAND_REQ:
                    packetWriter.sendPacket(outputStream, packet, (byte) 2, (byte) 16,
                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_RECEIVE_PACKET));
                    break;
                case CUSTOM_COMMAND_RES:
                    packetWriter.sendPacket(outputStream, packet, (byte) 16, (byte) 2,
                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_RECEIVE_PACKET));
                    break;
                case DELETE_INFORMATION_REQ:
                case GET_GUIDE_RES:
                case GET_LOCATION_RES:
                case SEND_INFORMATION_RES:
                case AUTO_SEND_INFORMATION_RES:
                case TARGET_LIST_RES:
                    packetWriter.sendPacketWithDefaults(outputStream, packet,
                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_SEND_PACKET));
                    break;
                case AUTHEN_CONNECTION_REQ:
                case AUTHEN_CONNECTION_NOTICE:
                case DELETE_INFORMATION_RES:
                case GET_GUIDE_REQ:
                case GET_LOCATION_REQ:
                case SEND_INFORMATION_REQ:
                case AUTO_SEND_INFORMATION_REQ:
                case TARGET_LIST_REQ:
                case APPLICATION_AVAILABLE_NOTICE:
                    packetWriter.sendPacketWithDefaults(outputStream, packet,
                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_SEND_PACKET));
                    break;
                case VOICE_INTERACTION_START_INSTRUCTION:
                case VOICE_INTERACTION_GET_NAVI_INFO_RES:
                case VOICE_INTERACTION_CONFIGURE_NAVI_ROUTE_INFO_NOTICE:
                case VOICE_INTERACTION_NAVI_ROUTE_POINT_SEQUENCE_INFO_NOTICE:
                case VOICE_INTERACTION_COMPLETE_SEND_NAVI_ROUTE_INFO_NOTICE:
                case VOICE_INTERACTION_CANCEL_SPEECH_SYNTHESIS_NOTICE:
                case VOICE_INTERACTION_END_REQ:
                case VOICE_INTERACTION_GET_NAVI_STATE_RES:
                    packetWriter.sendPacket(outputStream, packet, (byte) 16, (byte) 3,
                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_RECEIVE_PACKET));
                    break;
                case VOICE_INTERACTION_DETECT_END_SPEECH_NOTICE:
                case VOICE_INTERACTION_DETECT_START_SPEECH_NOTICE:
                case VOICE_INTERACTION_GET_NAVI_STATE_REQ:
                case VOICE_INTERACTION_INTERACTION_SCREEN_TRANSITION_NOTICE:
                case VOICE_INTERACTION_REGULARLY_APPLICATION_STATE_NOTICE:
                case VOICE_INTERACTION_START_JUDGMENT_NOTICE:
                case VOICE_INTERACTION_START_PLAYBACK_NOTICE:
                case VOICE_INTERACTION_START_POI_SEARCH_NOTICE:
                case VOICE_INTERACTION_START_RECOGNITION_NOTICE:
                case VOICE_INTERACTION_START_SMARTPHONE_VOICE_INTERACTION_INSTRUCTION:
                case VOICE_INTERACTION_COMPLETE_JUDGMENT_NOTICE:
                case VOICE_INTERACTION_COMPLETE_PLAYBACK_NOTICE:
                case VOICE_INTERACTION_COMPLETE_START_NOTICE:
                case VOICE_INTERACTION_COMPLETE_RECOGNITION_NOTICE:
                case VOICE_INTERACTION_COMPLETE_SEMANTIC_INTERPRETATION_NOTICE:
                case VOICE_INTERACTION_COMPLETE_SEND_POI_SEARCH_RESULT_NOTICE:
                case VOICE_INTERACTION_DETERMINE_POI_SEARCH_RESULT_NOTICE:
                case VOICE_INTERACTION_DISPLAY_TEXT_INSTRUCTION:
                case VOICE_INTERACTION_DISPLAY_WEATHER_FORECAST_NOTICE:
                case VOICE_INTERACTION_END_RES:
                case VOICE_INTERACTION_END_SCENARIO_NOTICE:
                case VOICE_INTERACTION_END_VOICE_INTERACTION_APPLICATION_NOTICE:
                case VOICE_INTERACTION_ERROR_STATE_INSTRUCTION:
                case VOICE_INTERACTION_GET_NAVI_INFO_REQ:
                case VOICE_INTERACTION_POI_INFO_NOTICE:
                case VOICE_INTERACTION_POI_SEARCH_RESULT_CONTENT_DATA_NOTICE:
                case VOICE_INTERACTION_POI_SEARCH_RESULT_SPOT_DATA_NOTICE:
                case VOICE_INTERACTION_SEARCH_RESULT_DISPLAY_TEXT_INSTRUCTION:
                case VOICE_INTERACTION_SEND_NAVI_ROUTE_INFO_INSTRUCTION:
                case VOICE_INTERACTION_START_RESEARCH_INSTRUCTION:
                case VOICE_INTERACTION_START_SEND_POI_SEARCH_RESULT_NOTICE:
                case VOICE_INTERACTION_START_SETTING_ROUTE_INSTRUCTION:
                case VOICE_INTERACTION_UPDATE_LIST_REQ:
                case VOICE_INTERACTION_VOICE_LEVEL_NOTICE:
                    packetWriter.sendPacket(outputStream, packet, (byte) 3, (byte) 16,
                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_RECEIVE_PACKET));
                    break;
                case REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION:
                case REMOTE_CONTROL_COMMAND_INSTRUCTION:
                    packetWriter.sendPacket(outputStream, packet, (byte) 4, (byte) 16,
                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_RECEIVE_PACKET));
                    break;
                case REMOTE_CONTROL_AUDIO_SOURCE_NOTICE:
                    packetWriter.sendPacket(outputStream, packet, (byte) 16, (byte) 4,
                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_RECEIVE_PACKET));
                    break;
                default:
                    packetWriter.sendPacketWithDefaults(outputStream, packet,
                            DppDebugLog.isEnabled(DppDebugKey.LOG_DUMP_SEND_PACKET));
                    break;
            }
        } catch (IOException e) {
            // The IOException is not rethrown, so callers cannot tell that the write failed.
            e.printStackTrace();
            Logger.verbose(logTag, "outputstream is invalid");
        }
    }

    /**
     * A sendPacket made during the handshake lands in eventTmpQueue and leaves only when
     * finishConnectionSequence copies it. The add result is returned, and it is true for these
     * unbounded deques.
     */
    protected boolean addBtEventQueue(PacketEnvelope<?> event) {
        boolean result = false;
        if (getBtConnectionState() == ConnectionSequenceState.END_CONNECTION_SEQUENCE) {
            result = eventQueue.add(event);
            Logger.debugMessage("addBtEventQueue\u3000mBtEventQueue.add(event) = " + result);
        } else {
            result = eventTmpQueue.add(event);
            Logger.debugMessage("addBtEventQueue\u3000mBtEventTmpQueue.add(event) = " + result);
        }
        return result;
    }

    /**
     * Only feature codes 1 and 2 are kept. Each packs code, major and minor into the low three
     * bytes, so code 1, major 2, minor 3 gives 0x010203, which is 66051. Masking with 0xFF keeps
     * each field to 8 bits, so a byte of -1 adds 0xFF rather than sign bits.
     */
    protected void cacheBaseProtocolInfoToTemp(List<TargetListResponse.FeatureVersion> featureVersions) {
        Logger.verbose(logTag, "cacheBaseProtcolInfoToTemp");

        for (TargetListResponse.FeatureVersion featureVersion : featureVersions) {
            switch (featureVersion.featureCode) {
                case 1:
                    int BpvCocoicoByte =
                            ((featureVersion.featureCode & 0xFF) << 16)
                                    | ((featureVersion.majorVersion & 0xFF) << 8)
                                    | ((featureVersion.minorVersion & 0xFF) << 0);
                    tmpBaseProtocolInfo.setCocoicoProtocolVersion(BpvCocoicoByte);
                    break;

                case 2:
                    int BpvDrivePassByte =
                            ((featureVersion.featureCode & 0xFF) << 16)
                                    | ((featureVersion.majorVersion & 0xFF) << 8)
                                    | ((featureVersion.minorVersion & 0xFF) << 0);
                    tmpBaseProtocolInfo.setDrivepassProtocolVersion(BpvDrivePassByte);
                    break;

                default:
                    break;
            }
        }
        Logger.log(logTag, "mTmpBaseProtcolInfo = " + tmpBaseProtocolInfo.toString());
    }

    /**
     * Synchronized on this, like clearBtEventTmpQueue. It drains eventQueue, clears the temporary
     * queue and resets the sequence state to INIT, so requests made afterwards are held until the
     * next finishConnectionSequence.
     */
    protected synchronized void clearBtEventQueue() {
        Logger.debugMessage("clearBtEventQueue");
        List<PacketEnvelope<?>> drainTo = new ArrayList<PacketEnvelope<?>>();
        eventQueue.drainTo(drainTo);
        clearBtEventTmpQueue();
        setBtConnectionState(ConnectionSequenceState.INIT);
        for (Iterator<PacketEnvelope<?>> iterator = drainTo.iterator(); iterator.hasNext();) {
            PacketEnvelope<?> event = iterator.next();
            iterator.remove();
        }
    }

    protected synchronized void clearBtEventTmpQueue() {
        Logger.debugMessage("clearBtEventTmpQueue");
        eventTmpQueue.clear();
    }

    /**
     * Returns null for a null info or for a version array whose length is not 8. Otherwise it
     * takes elements 5, 6 and 7, each cast to byte, so a value above 127 such as 200 becomes -56.
     */
    protected TargetListResponse.FeatureVersion convertToCompatibilityVersion(NaviVersion info) {
        Logger.verbose(logTag, "convertBaseProtcolInfoToCocoicoCompatibilityVersion");

        if (info == null) {
            Logger.log(logTag, "info is null, return = null");
            return null;
        }

        Logger.log(logTag, "info = " + info.toString());

        TargetListResponse.FeatureVersion functionVersion = null;

        int[] versionBytes = info.getVersionBytes();

        /**
         * versionBytes[5] : featureCode, versionBytes[6] : majorVersion,
         * versionBytes[7] : minorVersion
         */
        if (versionBytes.length == 8) {
            functionVersion =
                    new TargetListResponse.FeatureVersion(
                            (byte) versionBytes[5],
                            (byte) versionBytes[6],
                            (byte) versionBytes[7]);
        }

        if (functionVersion != null) {
            Logger.log(logTag, "compatibilityVersion = " + functionVersion.toString());
        }

        return functionVersion;
    }

    /**
     * Unchecked, so updateConnectionState can throw it without declaring it.
     */
    protected static class WrongThreadException extends RuntimeException {

        public WrongThreadException() {
            super("Do not call this method from outer thread!");
        }
    }

}
