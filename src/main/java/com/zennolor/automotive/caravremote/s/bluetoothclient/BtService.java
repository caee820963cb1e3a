/*
 * Runs one serial Bluetooth link to a navigation unit through an SppConnectionManager, exposes it
 * to bound clients through an AIDL stub, and relays what the link reports back to the callbacks
 * those clients register. Most binder calls post an Object[] message to the static main-looper
 * messageHandler, and the handler calls a protected method that insists on the main thread. Link
 * events come back through the StateListener and PacketFilter methods onConnectionStateChanged and
 * onReceivePacket, which update shared state and broadcast it. That shared state is
 * negotiationState, currentNaviInfo, drivingStatus, naviStateHolder and the two audio-source
 * fields. Lifecycle calls start the link when it is startable and not running, and count bound
 * clients. A delayed check on stopCheckHandler then uses that count and the background-connection
 * preference to decide whether stopServiceAll runs.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient;

import app.protocol.codec.DppDebugLog;
import app.protocol.handler.ResultListener;
import app.dpp.negotiation.AlbumSendTask;
import app.dpp.negotiation.DppTask;
import app.dpp.negotiation.DppTaskResult;
import app.dpp.negotiation.NaviInfoNegotiationTask;
import app.dpp.negotiation.TitleFinderTask;
import app.dpp.client.ActionCallback;
import app.dpp.client.AlbumService;
import app.dpp.client.ClientCallback;
import app.dpp.client.DppConfig;
import app.dpp.client.DppService;
import app.dpp.client.PackageChecker;
import app.dpp.client.PointModelCallback;
import app.dpp.client.ServiceListener;
import app.dpp.client.StateCallback;
import app.welleza.remotecontrol.AudioSourceListener;
import app.welleza.remotecontrol.EventCallback;
import app.common.support.Logger;
import app.common.support.PayloadCache;
import app.common.support.XorDecoder;
import app.dpp.voiceinteraction.DppBtServiceListener;
import app.dpp.voiceinteraction.DppPointModelListener;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.zennolor.asc.cse.lch.welleza.command.DppCommand;
import com.zennolor.asc.cse.lch.welleza.command.DppCustomCmdTouchEvent;
import com.zennolor.asc.cse.lch.welleza.command.KeyInfoNotification;
import com.zennolor.asc.cse.lch.welleza.command.LauncherStartupReq;
import com.zennolor.asc.cse.lch.welleza.command.LauncherStartupRes;
import com.zennolor.asc.cse.lch.welleza.command.NotifyDrivingStatus;
import com.zennolor.asc.cse.lch.welleza.command.OutputControl;
import com.zennolor.asc.cse.lch.welleza.command.SendDisableTouchEvent;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.DisableTouchAreaCause;
import com.zennolor.asc.cse.lch.welleza.data.DppCustomCmdWrapper;
import com.zennolor.asc.cse.lch.welleza.data.DppDebugKey;
import com.zennolor.asc.cse.lch.welleza.data.DrivingStatus;
import com.zennolor.asc.cse.lch.welleza.data.FunctionVersion;
import com.zennolor.asc.cse.lch.welleza.data.KeyState;
import com.zennolor.asc.cse.lch.welleza.data.KeyType;
import com.zennolor.asc.cse.lch.welleza.data.NegotiationState;
import com.zennolor.asc.cse.lch.welleza.data.OutputState;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppName;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppState;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppPointModelsDto;
import com.zennolor.asc.cse.lch.welleza.dto.DppTouchEvent;
import com.zennolor.asc.cse.lch.welleza.dto.NaviVersion;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteActionEvent;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteControlError;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.DppPOIDataPointModelForVoiceInteraction;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.PointModelType;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionDemand;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionEvent;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionModeType;
import com.zennolor.asc.cse.lch.welleza.dto.voiceinteraction.VoiceInteractionTerminationFactor;
import com.zennolor.asc.cse.poi.ocean2nd.data.AutoSendInformationRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.CustomCommandRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.CustomCommandResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.DeleteInformationRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.DeleteInformationResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.SendInformationRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.AudioSourceNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.AudioSourceTransmissionNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.RemoteCommandNotice;
import com.zennolor.automotive.caravremote.s.bluetoothclient.activity.VersionUpdateActivity;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.AdapterFactory;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothAdapterApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothDeviceApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.DeviceWrapper;
import com.zennolor.automotive.caravremote.bluetoothclient.connection.BtConnectionThread;
import com.zennolor.automotive.caravremote.bluetoothclient.connection.ConnectionThread;
import com.zennolor.automotive.caravremote.bluetoothclient.connection.SppConnectionManager;
import com.zennolor.automotive.caravremote.s.bluetoothclient.factory.DppCommandProvider;
import com.zennolor.automotive.caravremote.s.bluetoothclient.factory.DppFactoryProvider;
import com.zennolor.automotive.caravremote.s.bluetoothclient.factory.DppRequestFactory;
import com.zennolor.automotive.caravremote.s.bluetoothclient.sequence.OutputStateHolder;
import com.zennolor.automotive.caravremote.service.bluetoothclient.util.AppPreferences;
import com.zennolor.automotive.caravremote.service.bluetoothclient.util.CallbackMap;
import com.zennolor.automotive.caravremote.service.bluetoothclient.util.ConnectionBroadcasts;
import com.zennolor.automotive.caravremote.service.bluetoothclient.util.PreferenceProvider;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * スマートフォンアプリが提供するBluetoothのサービス。
 */
public class BtService
        extends Service
        implements SppConnectionManager.StateListener, SppConnectionManager.PacketFilter,
        ConnectionBroadcasts.BroadcastSender {
    /**
     * デバッグ用のタグ。
     */
    private static final String TAG = BtService.class.getSimpleName();

    /**
     * デバイスのBluetoothのアダプタ。
     */
    private final BluetoothAdapterApi bluetoothAdapter;

    /**
     * Bluetooth接続の管理クラス。
     */
    private final SppConnectionManager connectionManager;

    /**
     * 自分自身。
     */
    private BtService self;

    /**
     * onStartが初めて呼ばれたかどうか。
     */
    private boolean isFirstStart;

    /**
     * このサービスがバインドされている数。
     */
    private int bindCount;

    /**
     * 走行状態。
     */
    private DrivingStatus drivingStatus;

    /**
     * ナビの出力状態。
     */
    private OutputStateHolder naviStateHolder;

    /**
     * ナビの共通項目の交渉状態。
     */
    private NegotiationState negotiationState;

    /**
     * 交渉で取得したナビの情報。
     */
    private DppNaviInfo currentNaviInfo;

    /**
     * ACL接続中のBluetoothデバイス。
     */
    private Set<BluetoothDeviceApi> connectedDevices;

    /**
     * サービスが終了されたかのフラグ。
     */
    private boolean isDestroyed;

    /**
     * AIDLによる接続に対応するクラス。
     */
    private DppService.DppServiceStub binder;

    /**
     * スマートフォンアプリの起動要求のレスポンスに含める起動状態を提供するクラス。
     */
    private DppCommandProvider launcherStatusProvider;

    /**
     * ナビへの要求タスクを生成するインターフェース。
     */
    private DppRequestFactory commandFactory;

    /**
     * 要求タスクの生成クラスを提供するクラス。
     */
    private DppFactoryProvider commandFactoryProvider;

    /**
     * スマートフォンアプリが起動したかのフラグ。
     */
    private boolean launcherAppStarted;

    /**
     * 現在の音源。
     */
    private AudioSource currentAudioSource;

    /**
     * 1つ前の音源。
     */
    private AudioSource previousAudioSource = currentAudioSource = AudioSource.INVALID;

    /**
     * オーディオソース送信指示の可否フラグ。
     */
    private boolean isAudioSourceTransmissionAvailable = true;

    /**
     * 押下開始された遠隔操作。
     */
    private RemoteAction pendingRemoteAction = null;

    /**
     * ボイスインタラクション状態。
     */
    private VoiceInteractionModeType voiceInteractionMode =
            VoiceInteractionModeType.UNKNOWN;

    private DppBtServiceListener voiceListener = null;

    /**
     * オーディオソースの変化を通知するコールバック。
     */
    private EventCallback audioSourceCallback = null;

    /**
     * このサービスの停止処理が開始されたかのフラグ。
     */
    private volatile boolean isStopRequested;

    /**
     * Everything is built here, before onCreate, so the binder, the providers and the initial
     * state exist before the first bind. self is assigned after the binder object is created. The
     * binder's methods only use self once a client calls them, which happens after onBind has
     * returned the binder, so self is set by then.
     */
    public BtService() {
        // Set false at construction; stopServiceAll sets it true after the first stop so later
        // calls do nothing.
        isStopRequested = false;
        // Query methods answer at once on the calling binder thread from fields or
        // SharedPreferences. Command methods post a coded message to messageHandler and return
        // before the work runs. An exception raised later on the main thread therefore never
        // reaches the remote caller.
        binder = new DppService.DppServiceStub() {
            // Builds an album payload from chunks across several binder calls. The order is
            // createPayload, then one or more appendPayload calls with the returned key, then
            // requestAlbumDataSend with that key, which drains the bytes.
            private PayloadCache payloadCache = new PayloadCache();

            @Override
            public void setCompatibilityErrorFlag(boolean flag) {
                // Writes the preference directly on the binder thread instead of going through
                // messageHandler; isCompatibilityVersionErrorOccurred reads the same key back.
                self.setCompatibilityErrorFlag(flag);
            }

            @Override
            public boolean unregisterCallback(int callbackId) {
                // Returns false when the id was never issued or was already removed; the
                // dispatcher's lock guards the map against concurrent registration.
                return callbackDispatcher.unregisterCallback(callbackId);
            }

            @Override
            public void notifyVoiceInteractionEvent(VoiceInteractionEvent event, String first, String second,
                    String[] values) {
                messageHandler.obtainMessage(203, new Object[]{self, event, first, second, values}).sendToTarget();
            }

            @Override
            public void notifyActivityChanged(String className) {
                // A null class name is dropped here, so the main-thread handler for code 1001 only
                // ever receives a non-null string to log.
                if (className != null) {
                    messageHandler.obtainMessage(1001, new Object[]{self, className}).sendToTarget();
                }
            }

            @Override
            public void setDebugValue(DppDebugKey key, int value) {
                // Changes the debug flag immediately on the calling thread; DppDebugLog is static,
                // so the change affects every later isEnabled check in the process.
                DppDebugLog.setFlag(key, value);
            }

            @Override
            public void cancelVoiceInteraction() {
                messageHandler.obtainMessage(205, new Object[]{self}).sendToTarget();
            }

            @Override
            public void requestVoiceInteraction(VoiceInteractionDemand demand, String first, String[] values,
                    String second) {
                messageHandler.obtainMessage(204, new Object[]{self, demand, first, values, second}).sendToTarget();
            }

            @Override
            public void disableTouchArea(DisableTouchAreaCause cause) {
                // Routed by messageHandler to sendDisableTouchArea, which wraps the cause in a
                // custom command; nothing is sent while the link is not CONNECTED.
                messageHandler.obtainMessage(114, new Object[]{self, cause}).sendToTarget();
            }

            @Override
            public void enableBackgroundConnection(boolean enable) {
                Logger.debug(TAG, "enableBackgroundConnection = " + enable);
                // Persists the flag first and then broadcasts it. isStopServiceNeeded reads this
                // preference at every stop check, so turning it off lets the next check stop the
                // service once no clients are bound.
                AppPreferences preferences = new AppPreferences(BtService.this.getSharedPreferences(
                        "CarAVRemote", Context.MODE_PRIVATE));
                preferences.beginEdit();
                preferences.setBackgroundConnectionEnabled(enable);
                preferences.commitEdit();
                ConnectionBroadcasts.sendConnectionSetting(self, enable);
            }

            @Override
            public void setLauncherAppStarted(boolean started) {
                // The boolean is boxed for the Object[] and unboxed by the handler. The stored
                // value later decides the launcher result sent in reply to a LauncherStartupReq
                // packet.
                messageHandler.obtainMessage(115, new Object[]{self, Boolean.valueOf(started)}).sendToTarget();
            }

            @Override
            public boolean isCompatibilityVersionErrorOccurred() {
                return self.isCompatibilityError();
            }

            @Override
            public void setOptionEnabled(boolean enabled) {}

            @Override
            public boolean isBtConnected() {
                // With the FAKE_BT_CONNECTED debug key set, this reports true whatever the real
                // link state is; the service's own isBtConnected checks are not affected.
                if (DppDebugLog.isEnabled(DppDebugKey.FAKE_BT_CONNECTED)) {
                    return true;
                }
                // True only when a connection thread exists and reports ConnectionState.CONNECTED.
                return self.isBtConnected();
            }

            @Override
            public boolean isVoiceInteractionRunning() {
                return false;
            }

            @Override
            public void sendPoiPointModels(DppPointModelsDto dto, PointModelCallback callback) {
                // Code 112 calls sendPoiPointModels on the main thread. A null dto makes that
                // method throw RemoteException, which messageHandler catches and logs, so the
                // caller's callback is not invoked.
                messageHandler.obtainMessage(112, new Object[]{self, dto, callback}).sendToTarget();
            }

            @Override
            public void restartConnectionThread() {
                // Runs on the calling binder thread rather than through messageHandler: it stops a
                // running thread with isRetry false and then may start a new one.
                self.restartConnectionThread();
            }

            @Override
            public VoiceInteractionModeType getVoiceInteractionModeType() {
                return voiceInteractionMode;
            }

            @Override
            public void sendVoiceInteractionPointModel(DppPOIDataPointModelForVoiceInteraction interaction,
                    PointModelType type, DppPointModelListener listener) {}

            @Override
            public void setOutputMode(int mode) {
                messageHandler.obtainMessage(108, new Object[]{self, Integer.valueOf(mode)}).sendToTarget();
            }

            @Override
            public void terminateVoiceInteraction(VoiceInteractionTerminationFactor factor) {}

            @Override
            public int registerCallback(ClientCallback callback) {
                // The id comes back at once. The current-state snapshot reaches the new callback
                // later, when the main thread handles the posted code 105 and calls
                // registerConnectionListener.
                return callbackDispatcher.registerCallback(self, callback);
            }

            @Override
            public void sendCustomCommand(DppCustomCmdWrapper wrapper) {
                // Code 113 goes to sendCustomCommand; a null wrapper throws RemoteException there,
                // and messageHandler logs it.
                messageHandler.obtainMessage(113, new Object[]{self, wrapper}).sendToTarget();
            }

            @Override
            public void registerRemoteControlCallback(EventCallback callback) {
                // The new callback is stored first, so the dispatch below reaches it. It receives
                // the current audio source at once with a null error.
                audioSourceCallback = callback;
                BtService service = BtService.this;
                service.dispatchOnNotifyChangedAudioSource(service.currentAudioSource, null);
                // Releases any press latched for an earlier client so the new client's first
                // PRESS_START is accepted. The latch is only cleared when a BtConnectionThread
                // exists.
                BtService.this.clearPendingRemoteAction();
            }

            @Override
            public int requestTocDataReceive(ServiceListener listener) {
                // The request id is assigned under the dispatcher lock and returned before the TOC
                // request (code 110) runs on the main thread.
                return callbackDispatcher.requestFunctionReceive(self, listener);
            }

            @Override
            public void setActionCallback(ActionCallback callback) {
                messageHandler.obtainMessage(109, new Object[]{self, callback}).sendToTarget();
            }

            @Override
            public int getServiceVersion() {
                return 1;
            }

            @Override
            public void switchConnectionSequencePattern() {
                self.switchConnectionSequencePattern();
            }

            @Override
            public boolean isShouldStartConnection() {
                return self.isShouldStartConnection();
            }

            @Override
            public NaviVersion getNaviVersion() {
                // Returns null while no connection thread exists, for example before the first
                // start or after CLOSED detaches it.
                ConnectionThread connectionThread = BtService.this.connectionManager.getConnectionThread();
                return connectionThread != null ? connectionThread.getNaviVersion() : null;
            }

            @Override
            public boolean isEtcMode() {
                return self.isEtcMode();
            }

            @Override
            public void stopConnectionThread(boolean isRetry) {
                // isRetry is passed unchanged to SppConnectionManager.stopConnection, and nothing
                // happens when no thread is running.
                self.stopConnectionThread(isRetry);
            }

            @Override
            public boolean appendPayload(int id, byte[] data) {
                return payloadCache.append(id, data);
            }

            @Override
            public void setStateCallback(StateCallback callback) {
                messageHandler.obtainMessage(107, new Object[]{self, callback}).sendToTarget();
            }

            @Override
            public int createPayload() {
                // Clearing before allocating means only one payload is assembled at a time: a
                // second createPayload discards the chunks already appended under the first key.
                payloadCache.clear();
                return payloadCache.allocateKey();
            }

            @Override
            public void sendDppPointModels(DppPointModelsDto dto, PointModelCallback callback) {
                // Code 106 calls sendDppPointModels, which drops the request when the link is not
                // CONNECTED, without invoking the callback.
                messageHandler.obtainMessage(106, new Object[]{self, dto, callback}).sendToTarget();
            }

            @Override
            public void unregisterRemoteControlCallback() {
                // Later audio-source dispatches find no callback and return false. Any latched
                // press is released as in registerRemoteControlCallback.
                audioSourceCallback = null;
                BtService.this.clearPendingRemoteAction();
            }

            @Override
            public void clearVoiceInteraction() {}

            @Override
            public boolean isEnableBackgroundConnection() {
                return BtService.this.isEnableBackgroundConnection();
            }

            @Override
            public int requestAlbumDataSend(AlbumService albumService, int id) {
                // drain takes the assembled bytes for this id. When it yields null,
                // requestAlbumSend returns -1 and posts nothing, but it still uses up one request
                // id.
                byte[] data = payloadCache.drain(id);
                return callbackDispatcher.requestAlbumSend(self, albumService, data);
            }

            @Override
            public void releaseVoiceSynthesis() {}

            @Override
            public boolean isServiceAvailable() {
                return true;
            }

            @Override
            public ClientServerMode getClientServerMode() {
                // Read from SharedPreferences on every call, so a change made by
                // setClientServerMode shows here at once.
                return BtService.this.getClientServerMode();
            }

            @Override
            public boolean isNaviRejected() {
                return self.isNaviRejected();
            }

            @Override
            public List<FunctionVersion> getFunctionVersions() {
                // Returns null unless the connection-thread-working preference is set; onDestroy
                // clears that preference, so the list is unavailable after the service stops.
                return new AppPreferences(BtService.this.getSharedPreferences("CarAVRemote",
                        Context.MODE_PRIVATE)).isConnectionThreadWorking()
                        ? CompatibilityVersions.getInstance().getFunctionVersions() : null;
            }

            @Override
            public void setVoiceListener(DppBtServiceListener listener) {}

            @Override
            public void updateAppState(DppAppName name, DppAppState state) {
                // Code 1000 reaches onAppStateChanged, whose body is empty in this class.
                messageHandler.obtainMessage(1000, new Object[]{self, name, state}).sendToTarget();
            }

            @Override
            public boolean isRemoteControlActive() {
                return self.isRemoteControlActive();
            }

            @Override
            public void clearVoiceListener() {}

            @Override
            public boolean updateAppInfo(DppAppInfo info) {
                // forceUpdate false, updateLast true and synchronous false: negotiation is posted
                // as code 118 only when info differs from the stored appInfo. The return value
                // tells the caller whether that happened.
                return callbackDispatcher.updateAppInfoState(self, info, false, true, false);
            }

            @Override
            public void stopServiceAll() {
                self.stopServiceAll();
            }

            @Override
            public void sendRemoteControl(RemoteAction action, RemoteActionEvent event) {
                messageHandler.obtainMessage(300, new Object[]{self, action, event}).sendToTarget();
            }

            @Override
            public void releaseVoiceInteraction() {}

            @Override
            public void requestAudioSourceTransmission() {
                messageHandler.obtainMessage(301, new Object[]{self}).sendToTarget();
            }

            @Override
            public void setClientServerMode(ClientServerMode mode) {
                // Only persists the mode. startSppConnection reads the preference each time, so
                // the new mode applies from the next connection start and not to a running link.
                Logger.log(TAG, "setClientServerMode mode = " + mode);
                AppPreferences preferences = new AppPreferences(BtService.this.getSharedPreferences(
                        "CarAVRemote", Context.MODE_PRIVATE));
                preferences.beginEdit();
                preferences.setConnectionMode(mode);
                preferences.commitEdit();
            }
        };
        // Returns null. When a LauncherStartupReq packet arrives and launcherAppStarted is false,
        // the reply therefore carries Outcome.FAILED with LauncherResult.UNKNOWN.
        launcherStatusProvider = new DppCommandProvider() {
            @Override
            public LauncherStartupRes.LauncherResult getLauncherStatus() {
                return null;
            }
        };
        // Creates the negotiation, title-lookup and album-send tasks that the connection manager
        // requests through commandFactoryProvider.
        commandFactory = new DppRequestFactory() {
            @Override
            public DppTask<DppNaviInfo> createNaviInfoTask(DppAppInfo info) {
                return new NaviInfoNegotiationTask(info);
            }

            @Override
            public TitleFinderTask createTitleFinderTask(ServiceListener listener) {
                return new TitleFinderTask(listener);
            }

            @Override
            public AlbumSendTask createAlbumSendTask(AlbumService albumService, byte[] data) {
                return new AlbumSendTask(albumService, data);
            }
        };
        // The provider reads commandFactory at each call rather than capturing it, so the manager
        // gets whatever factory the field holds at that moment.
        commandFactoryProvider = new DppFactoryProvider() {
            @Override
            public DppRequestFactory getFactory() {
                return BtService.this.commandFactory;
            }
        };
        self = this;
        isFirstStart = true;
        bindCount = 0;
        // These starting values match what the DISCONNECTED and CLOSED branches of
        // onConnectionStateChanged reset to, so a fresh service and a dropped link look the same
        // to registerConnectionListener.
        drivingStatus = DrivingStatus.STOPPING;
        naviStateHolder = new OutputStateHolder();
        negotiationState = NegotiationState.NOT_NEGOTIATED;
        // Devices are equal when their addresses are equal. BtMonitorReceiver wraps each broadcast
        // in a new DeviceWrapper, and this ordering lets a later wrapper find and remove the entry
        // an earlier one added. A repeated connect of the same address keeps one entry. getAddress
        // must not be null, which the receiver checks before wrapping.
        connectedDevices = new TreeSet<>(new Comparator<BluetoothDeviceApi>() {
            @Override
            public int compare(BluetoothDeviceApi device1, BluetoothDeviceApi device2) {
                return device1.getAddress().compareTo(device2.getAddress());
            }
        });
        isDestroyed = false;
        // May be null; isConnectionThreadStartable treats a null adapter as not startable.
        bluetoothAdapter = AdapterFactory.getInstance();
        // The manager gets the factory provider, not a factory, so task creation always goes
        // through commandFactoryProvider.getFactory.
        connectionManager = new SppConnectionManager(bluetoothAdapter, commandFactoryProvider);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.verbose(TAG, "onCrate()");

        // The manager gets its context before onStart, onBind or onRebind can call
        // startSppConnection; onDestroy clears it again with null.
        connectionManager.setContext(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED intents carry a package: data URI. Without this scheme the filter
        // would match none of them, and packageReceiver would never run.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        // Registered in every onCreate and unregistered in onDestroy, so each lifetime of the
        // service holds exactly one registration for these three actions.
        naviconReceiver = new NaviconConnectBroadcastReceiver();
        IntentFilter n_filter = new IntentFilter();
        n_filter.addAction("jp.co.denso.navicon.view.rspp_connect");
        n_filter.addAction("jp.co.denso.navicon.view.nspp_connected");
        n_filter.addAction("jp.co.denso.navicon.view.nspp_disconnect");
        registerReceiver(naviconReceiver, n_filter);
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        Logger.verbose(TAG, "onStart");

        // The caller's class name is kept only when it matches one of the six listed receiver or
        // service class names; any other name, or a missing extra, leaves it null.
        String className = null;
        if (intent != null) {
            className = intent.getStringExtra("callByClass");
            if (!("com.zennolor.asc.cse.lch.dppservice.NaviconConnectBroadcastReceiver".equals(className)
                    || "com.zennolor.asc.cse.lch.dppservice.BtConnectionReceiver".equals(className)
                    || "com.zennolor.asc.cse.lch.dppservice.voiceinteraction.VoiceInteractionService".equals(className)
                    || "com.zennolor.jp.drivetalker.dppservice.NaviconConnectBroadcastReceiver".equals(className)
                    || "com.zennolor.jp.drivetalker.dppservice.BtConnectionReceiver".equals(className)
                    || "com.zennolor.jp.drivetalker.dppservice.voiceinteraction.VoiceInteractionService".equals(className))) {
                className = null;
            }
        }
        // Every start request tries to bring the link up, but switchConnectionSequencePattern does
        // nothing while a thread is running or the adapter is unusable.
        switchConnectionSequencePattern();
        // Only the first onStart registers btMonitorReceiver, so repeated start commands do not
        // stack registrations of the same receiver.
        if (isFirstStart) {
            if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
                DppDebugLog.log("BtService started:" + hashCode());
            }

            IntentFilter filter = new IntentFilter();
            // ACL connect and disconnect keep connectedDevices current; adapter state changes
            // drive the start, clear and turning-off events on stopCheckHandler.
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            btMonitorReceiver = new BtMonitorReceiver();
            registerReceiver(btMonitorReceiver, filter);
            // the debug switch takes broadcasts only from apps signed like this one
            registerReceiver(btMonitorReceiver,
                    new IntentFilter("com.zennolor.asc.cse.lch.dppservice.BtService.ACTION_BT_SERVICE_DEBUG"),
                    "com.zennolor.automotive.caravremote.s.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

            isFirstStart = false;
        }
    }

    /**
     * サービスが終了された時に呼ばれる。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose(TAG, "onDestroy()");

        // Stays true for the rest of this instance once teardown begins.
        isDestroyed = true;

        AppPreferences preferences = new AppPreferences(getSharedPreferences(
                "CarAVRemote", Context.MODE_PRIVATE));
        // Clearing the working flag makes getFunctionVersions return null for anyone who asks
        // after teardown.
        if (preferences.isConnectionThreadWorking()) {
            preferences.beginEdit();
            preferences.setConnectionThreadWorking(false);
            preferences.commitEdit();
        }

        if (connectionManager != null) {
            // Stops the link using the manager's current restart setting as the isRetry argument,
            // then detaches the context given in onCreate.
            connectionManager.stopConnection(connectionManager.isRestartEnabled());
            connectionManager.setContext(null);
        }
        // Only unregistered when onStart registered it, and the field is nulled so a second
        // teardown path skips it.
        if (btMonitorReceiver != null) {
            unregisterReceiver(btMonitorReceiver);
            btMonitorReceiver = null;
        }
        if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
            DppDebugLog.log("BtService stoped:" + hashCode());
        }

        // These two receivers were registered unconditionally in onCreate, so they are
        // unregistered unconditionally here.
        unregisterReceiver(packageReceiver);
        unregisterReceiver(naviconReceiver);
    }

    /**
     * サービスがバインドされた時に呼ばれる。
     */
    @Override
    public IBinder onBind(final Intent intent) {
        Logger.debug(TAG, "onBind()");
        // Binding also counts as a reason to start the link, as onStart does.
        switchConnectionSequencePattern();

        if (intent != null && intent.getComponent() != null) {
            String componentClient = intent.getComponent().getClassName();
            if (componentClient != null) {
                Logger.infoMessage("onBind packageName = " + componentClient);
                // Binds from the two listed voice service classes are excluded from bindCount, so
                // they never keep the service alive or trigger the update dialog. Any other client
                // counts.
                if (!componentClient.equals("com.zennolor.jp.drivetalker.dppservice.voiceinteraction.VoiceInteractionService") &&
                        !componentClient.equals("com.zennolor.jp.drivetalker.dppservice.voicesynthesis.VoiceSynthesisService")) {
                    bindCount++;
                    // Cancels every pending stop check. Example: an unbind at 0 ms schedules a
                    // check for 2000 ms, and a bind at 1500 ms removes it, so the service is not
                    // stopped between the two.
                    stopCheckHandler.removeMessages(EVENT_STOP_CHECK_SERVICE);

                    showVersionUpdateDialogWhenOnBind();
                }
                if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
                    DppDebugLog.log("onBind: This service bound to the activity." + hashCode());
                    DppDebugLog.log("BtService#onBind:BindCount:" + bindCount);
                }
            }
        }
        Logger.debugMessage("onBind mBindCount = " + bindCount);
        // Every client, counted or not, gets the same binder instance, so all share one
        // payloadCache and one callback registry.
        return binder;
    }

    /**
     * バインド解除時に呼ばれる。trueを返すので再バインド時に{@link #onRebind(Intent)}が呼ばれる。
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        Logger.debug(TAG, "onUnbind()");

        // Drops the observer that requestStopSppFromOtherProcess may have registered, so a change
        // notification arriving after this unbind no longer starts a connection.
        getContentResolver().unregisterContentObserver(preferenceObserver);

        if (intent != null && intent.getComponent() != null) {
            String className = intent.getComponent().getClassName();
            if (className != null) {
                if (!className.equals("com.zennolor.jp.drivetalker.dppservice.voiceinteraction.VoiceInteractionService") &&
                        !className.equals("com.zennolor.jp.drivetalker.dppservice.voicesynthesis.VoiceSynthesisService")) {
                    // Mirrors the increment in onBind for the same excluded classes. Each counted
                    // unbind queues a check that runs 2000 ms later unless a bind or rebind
                    // cancels it.
                    bindCount--;
                    this.sendCheckStopServiceMessage();

                    if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
                        DppDebugLog.log("onUnbind: This service unbound from the activity."
                                + hashCode());
                        DppDebugLog.log("BtService#onUnbind:BindCount:" + bindCount);
                    }
                }
            }
        }

        Logger.debugMessage("onUnbind mBindCount = " + bindCount);

        // Returning true asks the system to call onRebind, not onBind, when a client binds again.
        return true;
    }

    /**
     * 再バインド時に呼ばれる。{@link #onUnbind(Intent)}の戻り値がtrueの場合に呼ばれる。
     */
    @Override
    public void onRebind(final Intent intent) {
        super.onRebind(intent);
        Logger.debug(TAG, "onRebind()");

        switchConnectionSequencePattern();

        String componentClient;
        // A null intent or component gives a null name, which is then neither counted nor shown
        // the dialog.
        componentClient = intent != null && intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        Logger.infoMessage("onRebind packageName = " + componentClient);
        if (componentClient != null && !componentClient.equals("com.zennolor.jp.drivetalker.dppservice.voiceinteraction.VoiceInteractionService") &&
                !componentClient.equals("com.zennolor.jp.drivetalker.dppservice.voicesynthesis.VoiceSynthesisService")) {
            // The dialog check runs before the count is raised here, the reverse of onBind's
            // order; neither check reads bindCount.
            showVersionUpdateDialogWhenOnBind();

            bindCount++;
            stopCheckHandler.removeMessages(EVENT_STOP_CHECK_SERVICE);

            if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
                DppDebugLog.log("onRebind: This service bound to the activity." + hashCode());
                DppDebugLog.log("BtService#onRebind:BindCount:" + bindCount);
            }
        }
        Logger.debugMessage("onRebind mBindCount = " + bindCount);
    }

    /**
     * サービス停止確認時のメッセージを表すイベントコード。
     */
    private static final int EVENT_STOP_CHECK_SERVICE = 1;

    /**
     * ACL切断されたデバイスの削除を表すイベントコード。
     */
    private static final int EVENT_REMOVE_CONNECTION = 3;

    /**
     * ACL接続されたデバイスの追加を表すイベントコード。
     */
    private static final int EVENT_ADD_CONNECTION = 2;

    private static final int EVENT_VOICE_INTERACTION_PHASE_START_BY_NAVI = 8;

    /**
     * サービス停止確認までの待ち時間。
     */
    private static final int TIMEOUT_STOP_CHECK_SERVICE = 2 * 1000;

    /**
     * BluetoothがOFFになった場合のイベントコード。
     */
    private static final int EVENT_CLEAR_CONNECTION = 7;

    private static final int EVENT_VOICE_INTERACTION_PHASE_START_BY_PHONE = 9;

    /**
     * BluetoothがONになった場合のイベントコード。
     */
    private static final int EVENT_CAR_BT_AVAILABLE = 6;

    /**
     * BluetoothがOFFに切り替わり中の場合のイベントコード。
     */
    private static final int EVENT_CAR_BT_UNAVAILABLE = 10;

    private static final int EVENT_ALL_SERVICE_STARTED = 4;

    /**
     * AIDLからの要求をメインスレッドで処理するハンドラ。
     */
    private static Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            Object[] params = (Object[]) msg.obj;
            BtService service = (BtService) params[0];
            try {
                switch (msg.what) {
                    case 105:
                        // Sends the newly registered callback a snapshot of connection,
                        // negotiation, driving and output state.
                        service.registerConnectionListener(
                                (ClientCallback) params[1]);
                        break;
                    case 106:
                        service.sendDppPointModels(
                                (DppPointModelsDto) params[1],
                                (PointModelCallback) params[2]);
                        break;
                    case 107:
                        service.requestGetLocation(
                                (StateCallback) params[1]);
                        break;
                    case 108:
                        // The Integer is unboxed and passed to the connection thread's
                        // cancelRequest, if a thread exists.
                        service.cancelRequest((Integer) params[1]);
                        break;
                    case 109:
                        service.requestGetGuide(
                                (ActionCallback) params[1]);
                        break;
                    case 110:
                        // params[2] is the id returned earlier by requestFunctionReceive, so the
                        // caller can match the result to the request.
                        service.requestReceiveTocData(
                                (ServiceListener) params[1],
                                (Integer) params[2]);
                        break;
                    case 111:
                        service.requestSendAlbumData(
                                (AlbumService) params[1],
                                (byte[]) params[2],
                                (Integer) params[3]);
                        break;
                    case 112:
                        service.sendPoiPointModels(
                                (DppPointModelsDto) params[1],
                                (PointModelCallback) params[2]);
                        break;
                    case 113:
                        service.sendCustomCommand((DppCustomCmdWrapper) params[1]);
                        break;
                    case 114:
                        service.sendDisableTouchArea((DisableTouchAreaCause) params[1]);
                        break;
                    case 115:
                        service.setLauncherAppStarted((Boolean) params[1]);
                        break;
                    case 118:
                        // Posted only by updateAppInfoState when it runs asynchronously; params
                        // are info, the suspend flag and the request id.
                        service.updateAppInfo((DppAppInfo) params[1], (Boolean) params[2], (Integer) params[3]);
                        break;
                    case 300:
                        service.requestSendRemoteControl((RemoteAction) params[1], (RemoteActionEvent) params[2]);
                        break;
                    case 301:
                        service.requestSendAudioSourceTransmission();
                        break;
                    case 1000:
                        service.onAppStateChanged((DppAppName) params[1], (DppAppState) params[2]);
                        break;
                    case 1001:
                        service.onActivityChanged((String) params[1]);
                        break;
                    default:
                        break;
                }
            } catch (RemoteException e) {
                Log.e("DppService", e.getMessage(), e);
            }
        }
    };

    /**
     * 登録されたコールバックとアプリケーション情報を管理するクラス。
     */
    private static class CallbackDispatcher {
        /**
         * 最後に登録されたアプリケーション情報。
         */
        private DppAppInfo lastAppInfo;

        /**
         * 現在のアプリケーション情報。
         */
        private DppAppInfo appInfo;

        /**
         * 次に生成するコールバックID。
         */
        private int nextCallbackId = 1;

        /**
         * 次に生成する要求ID。
         */
        private int nextRequestId = 1;

        /**
         * 登録済みアプリケーションのコールバック。
         */
        private Map<Integer, ClientCallback> callbacks;

        {
            // Keyed by the id returned to the client; the map is only touched under the
            // dispatcher's lock.
            callbacks = new HashMap<>();
        }

        /**
         * 登録済みの全コールバックを呼び出す。
         *
         * @param callback 各コールバックに対する処理
         */
        public synchronized void broadcast(CallbackMap.Callback<ClientCallback> callback) {
            // Runs the per-callback action through CallbackMap.removeFailedCallbacks while holding
            // the lock, so registration and removal from binder threads cannot interleave with a
            // broadcast.
            CallbackMap.removeFailedCallbacks(callbacks, callback);
        }

        /**
         * getLastAppInfo
         *
         * @return lastAppInfo
         */
        public synchronized DppAppInfo getLastAppInfo() {
            return lastAppInfo;
        }

        /**
         * アプリケーションからのコールバックを登録する。
         *
         * @param callback アプリケーションのコールバック
         * @return コールバックID
         */
        public synchronized int registerCallback(final BtService service,
                                                 final ClientCallback callback) {
            // Ids start at 1 and are never reused; the int counter wraps to negative values after
            // Integer.MAX_VALUE registrations.
            final int callbackId = nextCallbackId++;
            callbacks.put(callbackId, callback);
            messageHandler.obtainMessage(
                    105, new Object[]{
                            service, callback}).sendToTarget();
            return callbackId;
        }

        /**
         * TOCデータ受信の要求を送る。
         *
         * @param service         作用サービス
         * @param serviceListener 受信結果を受け取るリスナー
         * @return リクエストID
         */
        public synchronized int requestFunctionReceive(final BtService service,
                                                       final ServiceListener serviceListener) {
            // Request ids share one counter across TOC, album and app-info requests, so
            // consecutive ids may belong to different kinds of request.
            int requestId = nextRequestId++;
            messageHandler.obtainMessage(110, new Object[]{
                    service, serviceListener, Integer.valueOf(requestId)}).sendToTarget();
            return requestId;
        }

        /**
         * アルバムデータの送信要求を送る。
         *
         * @param service      作用サービス
         * @param albumService 送信結果を受け取るリスナー
         * @param frame        送信データ
         * @return リクエストID。送信データがnullの場合は-1
         */
        public synchronized int requestAlbumSend(final BtService service,
                                                 final AlbumService albumService,
                                                 final byte[] frame) {
            // The id is used up even when the frame is null. Example: with nextRequestId at 5, a
            // null frame returns -1 and the next request gets 6.
            int requestId = nextRequestId++;
            if (frame != null) {
                messageHandler.obtainMessage(111, new Object[]{
                        service, albumService, frame, Integer.valueOf(requestId)}).sendToTarget();
                return requestId;
            } else {
                return -1;
            }
        }

        /**
         * アプリケーションからのコールバックの登録を解除する。
         *
         * @param callbackId コールバックID
         * @return コールバックの登録を解除できた場合true
         */
        public synchronized boolean unregisterCallback(final int callbackId) {
            // Boxed explicitly so the Map.remove(Object) overload is used rather than any
            // index-based removal.
            return (callbacks.remove(Integer.valueOf(callbackId)) != null);
        }

        /**
         * アプリケーション情報を更新する。
         *
         * @param service      元のサービス
         * @param info         遷移先のアプリケーション情報
         * @param forceUpdate  強制更新フラグ
         * @param updateLast   lastAppInfo更新フラグ
         * @param synchronous 同期的更新フラグ
         * @return true:更新 false:未更新
         */
        protected synchronized boolean updateAppInfoState(BtService service, DppAppInfo info,
                                                          final boolean forceUpdate, final boolean updateLast,
                                                          final boolean synchronous) {
            // Decides whether to renegotiate. Example: stored A, new B gives an update with
            // suspend; stored A, new A gives none; stored null, new B gives an update without
            // suspend; forceUpdate gives an update without suspend. Stored A, new null also gives
            // an update with suspend, which only suspends because updateAppInfo skips the navi
            // request for null.
            boolean needSuspend = false;
            boolean isUpdate = forceUpdate;
            if (isUpdate == false) {
                if (appInfo == null) {
                    isUpdate = (info != null);
                } else {
                    isUpdate = !appInfo.equals(info);
                    if (info != null) {
                        Logger.debugMessage("updateAppInfo() : appInfo.getAppName = "
                                + info.getName());
                    } else {
                        Logger.debugMessage("updateAppInfo() : appInfo.getAppName = NonApp");
                    }
                    Logger.debugMessage("updateAppInfo() : needSuspend = " + isUpdate);
                    needSuspend = isUpdate;
                }
            }
            // appInfo is overwritten even when no update follows, so the next comparison uses the
            // latest value; lastAppInfo changes only when updateLast is set.
            appInfo = info;
            if (updateLast) {
                lastAppInfo = info;
            }
            if (isUpdate) {
                int requestId = nextRequestId++;
                // The synchronous path calls updateAppInfo on the current thread, which must be
                // the main thread. Both callers that pass true run on main-looper handlers.
                if (synchronous) {
                    service.updateAppInfo(info, needSuspend, requestId);
                } else {
                    messageHandler.obtainMessage(
                            118, new Object[]{
                                    service, info, Boolean.valueOf(needSuspend), Integer.valueOf(requestId)})
                            .sendToTarget();
                }
            }
            return isUpdate;
        }
    }

    /**
     * 登録されたコールバックの管理。
     */
    private CallbackDispatcher callbackDispatcher = new CallbackDispatcher();

    /**
     * Drive P@ssのプリファレンスの監視用。
     */
    private final ContentObserver preferenceObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Logger.verbose(TAG, "onChange(" + selfChange + ") : Drive P@ss's preference changed");

            AppPreferences preferences = new AppPreferences(getSharedPreferences(
                    "CarAVRemote", Context.MODE_PRIVATE));

            // Fires for any change under the observed URI but reads this app's own
            // SharedPreferences. A stored connect address starts the link; a missing address does
            // nothing.
            if (preferences.getBluetoothConnectAddress() != null) {
                Logger.verbose(TAG, "onChange Drive P@ss's connection state, "
                        + "start SPP connection on Drive T@lker");
                startSppConnection();
            } else {
                Logger.verbose(TAG, "onChange Drive P@ss's connectio nstate, "
                        + "but nothing todo : BtTarget NOT selected");
            }
        }
    };

    /**
     * 一定時間後にサービスの停止確認を行うメッセージを送る。
     */
    protected void sendCheckStopServiceMessage() {

        Logger.debugMessage("sendCheckStopServiceMessage() called : "
                + "TIMEOUT_STOP_CHECK_SERVICE = " + TIMEOUT_STOP_CHECK_SERVICE);
        // Each call queues another delayed check; nothing here removes earlier ones, so several
        // checks can run in turn. onBind and onRebind remove all pending ones at once.
        stopCheckHandler.sendEmptyMessageDelayed(
                BtService.EVENT_STOP_CHECK_SERVICE, TIMEOUT_STOP_CHECK_SERVICE);
    }

    /**
     * 接続されたデバイスを登録する。
     */
    @Override
    public void addConnectedDevice(BluetoothDeviceApi device) {
        // Called by the connection manager; adds to the same address-ordered set that
        // EVENT_ADD_CONNECTION fills, so a device reported both ways is stored once.
        connectedDevices.add(device);
    }

    /**
     * Persists the compatibility-error flag that isCompatibilityError and the binder's query read
     * back.
     */
    private void setCompatibilityErrorFlag(boolean flag) {
        AppPreferences preferences = new AppPreferences(getSharedPreferences(
                "CarAVRemote", Context.MODE_PRIVATE));
        preferences.beginEdit();
        preferences.setCompatibilityErrorOccurred(flag);
        preferences.commitEdit();
    }

    protected void sendDppPointModels(
            final DppPointModelsDto dto, final PointModelCallback callback)
            throws RemoteException {
        // A null dto throws RemoteException, which messageHandler catches and logs.
        if (dto == null) {
            throw new RemoteException();
        }
        // When the link is not CONNECTED the request is dropped without calling the callback.
        if (isBtConnected()) {
            AutoSendInformationRequest req = AutoSendInformationRequest.fromDto(dto);
            connectionManager.requestAutoSendInformation(req, callback);
        }
    }

    /**
     * 関連するサービスと自身を停止する。
     */
    private void stopServiceAll() {
        Logger.verbose(TAG, "stopServiceAll() : isStopRequested = " + isStopRequested());
        // The flag makes this run once: later calls, from the binder, stop checks or connection
        // events, only log.
        if (!isStopRequested()) {
            stopVoiceInteractionService();
            stopVoiceSynthesisService();
            // Order: the two external services first, then this service's link and stopSelf; the
            // flag is set only after all have been issued.
            stopService();

            isStopRequested = true;
        }
    }

    /**
     * サービス停止フラグを取得する。
     *
     * @return サービス停止フラグ
     */
    private boolean isStopRequested() {
        return isStopRequested;
    }

    /**
     * VoiceInteractionServiceを停止する。
     */
    private void stopVoiceInteractionService() {
        DppDebugLog.log("stopServiceVI");
        // Explicit component by package and class, so only that one service is asked to stop;
        // Context.stopService returns quietly when it is not running.
        Intent intent = new Intent();
        intent.setClassName(
                "com.zennolor.jp.drivetalker",
                "com.zennolor.jp.drivetalker.dppservice.voiceinteraction.VoiceInteractionService");
        stopService(intent);
    }

    /**
     * VoiceSynthesisServiceを停止する。
     */
    private void stopVoiceSynthesisService() {
        DppDebugLog.log("stopServiceVS");
        Intent intent = new Intent();
        intent.setClassName(
                "com.zennolor.jp.drivetalker",
                "com.zennolor.jp.drivetalker.dppservice.voicesynthesis.VoiceSynthesisService");
        stopService(intent);
    }

    /**
     * Bluetooth接続を停止し、自身を終了する。
     */
    private void stopService() {
        Logger.verbose(TAG, "stopService()");

        if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
            DppDebugLog.log("BtService is stopping now.");
        }

        if (connectionManager != null) {
            // Stops the link with the manager's own restart flag before stopSelf, so the thread
            // does not outlive the service.
            connectionManager.stopConnection(connectionManager.isRestartEnabled());
        }
        stopSelf();
    }

    /**
     * ナビとのBluetoothの接続を切断する。
     */
    private void stopConnectionThread(boolean isRetry) {
        Logger.log(TAG, "stopConnectionThread()");
        SppConnectionManager manager = getConnectionManager();
        // Only a running thread is stopped; with no thread this is a no-op.
        if (manager != null && manager.isThreadRunning()) {
            Logger.log(TAG, "stopConnectionThread() : Stopping connectionThread");
            manager.stopConnection(isRetry);
        }
    }

    /**
     * ナビとのBluetoothの接続を再起動する。
     */
    private void restartConnectionThread() {
        Logger.log(TAG, "restartConnectionThread()");
        SppConnectionManager manager = getConnectionManager();
        if (manager != null && manager.isThreadRunning()) {
            Logger.log(TAG, "restartConnectionThread() : Stopping connectionThread");
            // Stops any running thread with isRetry false before deciding whether to start again.
            manager.stopConnection(false);
        }
        if (isConnectionThreadStartable()
                && isShouldStartConnection()) {
            Logger.verbose(
                    TAG, "restartConnectionThread() : Drive T@lker is (re)starting connection");

            // If the other package reports it holds the link, it is asked to release it, and
            // preferenceObserver starts this side's link when notified. Otherwise the link starts
            // at once.
            if (isConnectingFastbootNavi()) {
                Logger.verbose(
                        TAG, "restartConnectionThread() : Drive P@ss is using SPP connection, "
                                + "request to stop SPP connection from Drive T@lker");
                requestStopSppFromOtherProcess();
            } else {
                Logger.log(TAG, "restartConnectionThread() : BtService.this.startSppConnection()");
                startSppConnection();
            }
        } else {
            Logger.verbose(TAG, "restartConnectionThread() : "
                    + "Not to start connection thread."
                    + " isConnectionThreadStartable() = " +
                    isConnectionThreadStartable()
                    + ", isShouldStartConnection() = " + isShouldStartConnection());
        }
    }

    /**
     * 接続を開始すべき場合にBluetooth接続を開始する。
     */
    private void switchConnectionSequencePattern() {
        Logger.verbose(TAG, "switchConnectionSequencePattern()");
        // The shared entry point for onStart, onBind, onRebind and the binder: it only starts when
        // isShouldStartConnection holds.
        if (isShouldStartConnection()) {
            Logger.verbose(TAG, "switchConnectionSequencePattern() : Drive T@lker is starting connection");
            startSppConnection();
        }
    }

    /**
     * 設定された接続モードでBluetoothの接続を開始する。
     */
    private void startSppConnection() {
        Logger.verbose(TAG, "startSppConnection()");
        // Guards against being called before construction has filled these fields.
        if (binder == null || connectionManager == null) {
            Logger.error(TAG, "mBinder is " + binder + ", mConnectionManager is " + connectionManager);
            return;
        }

        // The mode is read from preferences at each start, so setClientServerMode takes effect on
        // the next start.
        ClientServerMode mode = getClientServerMode();
        switch (mode) {
            case CLIENT:
                connectionManager.startConnection(BtService.this, ClientServerMode.CLIENT);
                break;
            case SERVER:
                connectionManager.startConnection(BtService.this, ClientServerMode.SERVER);
                break;
            // Any mode other than CLIENT or SERVER returns without starting and without enabling
            // restart.
            default:
                Logger.error(TAG, "startSppConnection() : Invalid mode : " + mode);
                return;
        }

        // Turns on automatic restart, which the CLOSED branch of onConnectionStateChanged checks
        // before reconnecting.
        connectionManager.setRestartEnabled(true);
    }

    /**
     * ネゴシエーション状態を更新し、登録済みのコールバックへ通知する。
     */
    private void updateNegotiationState(final NegotiationState state, final int extra,
            final DppNaviInfo naviInfo) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new MainThreadViolationException();
        }
        // An unchanged state is logged but still broadcast; nothing here suppresses repeats.
        if (negotiationState == state) {
            Logger.debugMessage("mCurrentNegotiationState == state : mCurrentNegotiationState = "
                    + negotiationState);
        }
        // Callbacks are notified before the fields change, so while the broadcast runs,
        // negotiationState and currentNaviInfo still hold the previous values. Extra values passed
        // in this class are 0 on disconnect or close, 1 in the registration snapshot, 2 on
        // suspend, 3 on success, 4 on other results or completion and 6 on negotiation error.
        callbackDispatcher.broadcast(new CallbackMap.Callback<ClientCallback>() {
            @Override
            public void notifyCallback(ClientCallback callback) throws RemoteException {
                Logger.debugMessage("updateNegotiationState onNegotiationStateChanged");
                if (state != null) {
                    Logger.debugMessage("state = " + state.toString());
                }
                Logger.debugMessage("extra = " + extra);
                if (naviInfo != null) {
                    Logger.debugMessage("naviInfo = " + naviInfo.toString());
                }
                callback.onNegotiationResult(state, extra, naviInfo);
            }
        });
        // Stored so registerConnectionListener can give late registrants the latest result.
        negotiationState = state;
        currentNaviInfo = naviInfo;
    }

    /**
     * オーディオソースの変化をコールバックへ通知する。
     *
     * @return 通知できた場合true
     */
    private boolean dispatchOnNotifyChangedAudioSource(AudioSource source, RemoteControlError error) {
        Logger.debugMessage("dispatchOnNotifyChangedAudioSource source = " + source + " error =  " + error);
        // Read once into a local so an unregister on another thread between the null check and the
        // call cannot leave a null reference. Returns false when no callback is set or the call
        // throws RemoteException.
        EventCallback callback = audioSourceCallback;
        boolean notified = false;
        if (callback != null) {
            try {
                callback.onRemoteEvent(source, error);
                notified = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return notified;
    }

    /**
     * AudioSourceの初期化。
     */
    private void initAudioSource() {
        Logger.debugMessage("initAudioSource");

        // Both fields go back to INVALID, and a registered callback hears INVALID with no error.
        currentAudioSource = AudioSource.INVALID;
        previousAudioSource = AudioSource.INVALID;
        dispatchOnNotifyChangedAudioSource(currentAudioSource, null);
    }

    /**
     * 接続スレッドの遠隔操作状態を解除する。
     */
    private void clearPendingRemoteAction() {
        ConnectionThread connectionThread = connectionManager.getConnectionThread();
        // instanceof already excludes null. The latch is cleared only together with the thread's
        // remote-control reset, so with no BtConnectionThread the latched action stays.
        if (connectionThread != null && connectionThread instanceof BtConnectionThread) {
            ((BtConnectionThread) connectionThread).resetRemoteControl();
            pendingRemoteAction = null;
        }
    }

    /**
     * サービス停止確認処理の状態遷移管理Handler。
     */
    private Handler stopCheckHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case BtService.EVENT_STOP_CHECK_SERVICE:
                    Logger.debugMessage("handleMessage(EVENT_STOP_CHECK_SERVICE) : in");

                    Logger.debugMessage("handleMessage(EVENT_STOP_CHECK_SERVICE) : mBindCount = " + bindCount);

                    ConnectionState connectionState = null;
                    ConnectionThread connectionThread;
                    // The state is passed to isStopServiceNeeded, which only logs it.
                    connectionThread = connectionManager.getConnectionThread();
                    if (connectionThread != null) {
                        connectionState = connectionThread.getConnectionState();
                    }

                    // With no bound clients the stored app info is cleared synchronously. If one
                    // was stored, updateAppInfo suspends it and marks negotiation NOT_NEGOTIATED
                    // with extra 2; lastAppInfo stays for reuse on the next CONNECTED.
                    if (bindCount == 0) {
                        callbackDispatcher.updateAppInfoState(
                                self, null, false, false, true);
                    }

                    // Stops only when nobody is bound and background connection is off.
                    if (isStopServiceNeeded(bindCount, connectionState)) {
                        stopServiceAll();
                    }

                    Logger.debugMessage("handleMessage(EVENT_STOP_CHECK_SERVICE) : out");
                    break;

                case EVENT_ADD_CONNECTION:
                    connectedDevices.add((BluetoothDeviceApi) msg.obj);
                    break;

                case EVENT_REMOVE_CONNECTION:
                    // Removal matches by address, so a new wrapper removes the entry an earlier
                    // one added. When the last ACL device goes, a stop check is queued.
                    connectedDevices.remove((BluetoothDeviceApi) msg.obj);
                    if (connectedDevices.size() == 0) {
                        sendCheckStopServiceMessage();
                    }
                    break;

                case EVENT_CAR_BT_AVAILABLE:
                    // Adapter turned on: starts the link if the adapter is present and enabled.
                    if (isConnectionThreadStartable()) {
                        Logger.debug(TAG, "handleMessage() : msg.what = " + msg.what);
                        startSppConnection();
                    }
                    break;

                // Turning off is received but changes nothing; the clean-up waits for STATE_OFF.
                case EVENT_CAR_BT_UNAVAILABLE:
                    break;

                case EVENT_ALL_SERVICE_STARTED:
                    Logger.debugMessage("handleMessage(EVENT_ALL_SERVICE_STARTED) "
                            + "called : Retry doReceivePacketVoiceInteractionStartInstruction()");
                    break;

                case EVENT_VOICE_INTERACTION_PHASE_START_BY_NAVI:
                    Logger.debugMessage(
                            "handleMessage(EVENT_VOICE_INTERACTION_PHASE_START_BY_NAVI) "
                                    + "called"
                                    + " : Retry doReceivePacketVoiceInteractionStartInstruction()");

                    break;

                case EVENT_VOICE_INTERACTION_PHASE_START_BY_PHONE:
                    Logger.debugMessage(
                            "handleMessage(EVENT_VOICE_INTERACTION_PHASE_START_BY_PHONE) "
                                    + "called : Retry doVoiceInteractionStartBySmartphone()");
                    break;

                case EVENT_CLEAR_CONNECTION:
                    // Adapter off: forgets all ACL devices and disables automatic restart, so a
                    // CLOSED event that follows does not try to reconnect.
                    connectedDevices.clear();
                    connectionManager.setRestartEnabled(false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Bluetoothアダプタが取得できるかをチェックする。
     *
     * @return Bluetoothアダプタが存在した場合はtrue
     */
    public static boolean hasBluetoothAdapter(Context context) {
        // True when AdapterFactory returns a non-null adapter.
        return AdapterFactory.getInstance() != null;
    }

    /**
     * Bluetooth接続スレッドを開始できるかをチェックする。
     *
     * @return 開始できる場合にtrue
     */
    private boolean isConnectionThreadStartable() {
        boolean status;
        Logger.verbose(TAG, "isConnectionThreadStartable");
        BluetoothAdapterApi mBluetoothAdapter = bluetoothAdapter;
        // Checked in order: no adapter, adapter disabled, then the factory check. Example: an
        // adapter that exists but is switched off gives false at the second check.
        if (mBluetoothAdapter == null) {
            Logger.verbose(TAG, "isConnectionThreadStartable : mBluetoothAdapter = " + null);
            if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
                DppDebugLog.log("BtService don't start because the adapter not found.");
            }
            status = false;
        } else if (!mBluetoothAdapter.isEnabled()) {
            Logger.verbose(TAG, "isConnectionThreadStartable : mBluetoothAdapter notEnabled");
            if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
                DppDebugLog.log("BtService don't start because the adapter is not enabled.");
            }
            status = false;
        } else if (hasBluetoothAdapter(this)) {
            status = true;
        } else {
            Logger.verbose(TAG, "isConnectionThreadStartable : isBondedDeviceExists = "
                    + hasBluetoothAdapter(this));
            if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
                DppDebugLog.log("BtService don't start because the device don't exists.");
            }
            status = false;
        }

        Logger.log(TAG, "statable = " + status);
        return status;
    }

    /**
     * 常時接続の有効/無効をチェックする。
     * @return 常時接続が有効な場合にtrue
     */
    private boolean isEnableBackgroundConnection() {
        boolean status;
        AppPreferences preferences = new AppPreferences(getSharedPreferences(
                "CarAVRemote", Context.MODE_PRIVATE));
        // Read fresh from preferences each time, so enableBackgroundConnection on the binder takes
        // effect at the next check.
        status = preferences.isBackgroundConnectionEnabled();
        Logger.infoMessage("isEnableBackgroundConnection = " + status);
        return status;
    }

    /**
     * Always false in this class; the binder's isEtcMode returns it.
     */
    public boolean isEtcMode() {
        return false;
    }

    protected boolean isStopServiceNeeded(int btindCount, ConnectionState state) {
        boolean isNeedSTopService = false;

        // Example: bindCount 1 gives false whatever the preference; bindCount 0 with background
        // connection off gives true; bindCount 0 with it on gives false. The state argument only
        // appears in the log.
        if (btindCount > 0) {
            Logger.debugMessage("isStopServiceNeeded : Service is not finished : "
                    + "bindCount = " + btindCount);
        } else {
            if (!isEnableBackgroundConnection()) {
                isNeedSTopService = true;
            }
        }

        Logger.log(TAG, "isStopServiceNeeded : bindCount = " + btindCount
                + ", state = " + state + ", needStop = " + isNeedSTopService);
        return isNeedSTopService;
    }

    /**
     * Drive P@ssのプリファレンスを問い合わせる。
     */
    private Cursor queryPreferencesDataForDrivePass() {
        Logger.verbose(TAG, "queryPreferencesDataForDrivePass()");
        // The content URI is built at run time by XorDecoder from DppConfig.byteTableA, the same
        // URI requestStopSppFromOtherProcess observes and updates. The result may be null.
        return getContentResolver().query(
                Uri.parse(XorDecoder.decode(DppConfig.byteTableA)), null, null, null, null);
    }

    /**
     * 別プロセスのSPP接続の停止を要求し、プリファレンスの変化を監視する。
     */
    private void requestStopSppFromOtherProcess() {
        ContentResolver resolver = getContentResolver();
        byte[] uriBytes = DppConfig.byteTableA;
        // The observer is registered before the update is sent, so a change the provider makes in
        // response is not missed. notifyForDescendants is true, so changes under the URI also
        // count.
        resolver.registerContentObserver(
                Uri.parse(XorDecoder.decode(uriBytes)), true, preferenceObserver);
        // The stop request is expressed as a ContentValues update whose methodName names the
        // operation for the provider.
        ContentValues methodCall = new ContentValues();
        methodCall.put("methodName", "stopSppConnectionFromOtherProccess");
        resolver.update(
                Uri.parse(XorDecoder.decode(uriBytes)), methodCall, null, null);
    }

    /**
     * ナビゲーションとのBluetooth接続が有効かどうかを返す。
     *
     * @return ナビゲーションと接続されている状態においてtrue
     */
    protected boolean isBtConnected() {
        ConnectionThread mbtConnectionThread = connectionManager.getConnectionThread();
        // CONNECTED only; CONNECTING and other states count as not connected.
        return mbtConnectionThread != null
                && mbtConnectionThread.getConnectionState() == ConnectionState.CONNECTED;
    }

    /**
     * ナビゲーションとのナビゲーション共通項目の交渉が成立した状態かどうかを返す。
     *
     * @return ナビゲーションと交渉が成功した状態においてtrue
     */
    protected boolean isRemoteControlActive() {
        // Requires both the live link and a successful negotiation; a disconnect resets
        // negotiation, so this turns false with it.
        return (self.isBtConnected() && negotiationState == NegotiationState.NEGOTIATED);
    }

    /**
     * Bluetoothの接続を開始すべきかを返す。
     *
     * @return 接続を開始すべき場合true
     */
    public boolean isShouldStartConnection() {
        // True only when the manager exists, no thread is running and the adapter is present and
        // enabled; a running link therefore is never started twice.
        boolean shouldStart = (connectionManager != null) &&
                !connectionManager.isThreadRunning()
                && isConnectionThreadStartable();
        Logger.verbose(TAG, "isShouldStartConnection() : return = " + shouldStart);
        return shouldStart;
    }

    /**
     * TOCデータの受信シーケンスを要求する。
     */
    public void requestReceiveTocData(
            final ServiceListener serviceListener, final int requestId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new MainThreadViolationException();
        }
        // Nothing happens without a running thread. In CLIENT mode the request is not forwarded
        // and the listener is not called; only SERVER mode forwards it, with the TOC timeout from
        // preferences.
        if (connectionManager != null && connectionManager.isThreadRunning()) {
            ClientServerMode mode = connectionManager.getClientServerMode();
            switch (mode) {
                case CLIENT:
                    break;
                case SERVER:
                    AppPreferences preferences = new AppPreferences(getSharedPreferences(
                            "CarAVRemote", Context.MODE_PRIVATE));
                    connectionManager.requestReceiveTocData(serviceListener,
                            preferences.getTocNegotiationTimeout(), requestId);
                    break;
                default:
                    Logger.error(TAG, "requestReceiveTocDataSequence() : Invalid mode : " + mode);
                    break;
            }
        }
    }

    /**
     * Empty hook, called on CONNECTED only when the navi version reports isCocoicoSupported.
     */
    protected void handleConnectedVersion(final ConnectionThread connectionThread) {
    }

    /**
     * アルバムデータの送信シーケンスを要求する。
     *
     * @param albumService 送信結果を受け取るリスナー
     * @param frame        送信データ
     * @param requestId    リクエストID
     */
    public void requestSendAlbumData(
            final AlbumService albumService, final byte[] frame, final int requestId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new MainThreadViolationException();
        }
        // Same rules as requestReceiveTocData: only a running SERVER-mode link forwards, using the
        // album timeout from preferences.
        if (connectionManager != null && connectionManager.isThreadRunning()) {
            ClientServerMode mode = connectionManager.getClientServerMode();
            switch (mode) {
                case CLIENT:
                    break;
                case SERVER:
                    AppPreferences preferences = new AppPreferences(getSharedPreferences(
                            "CarAVRemote", Context.MODE_PRIVATE));
                    connectionManager.requestSendAlbumData(albumService, frame,
                            preferences.getAlbumNegotiationTimeout(), requestId);
                    break;
                default:
                    Logger.error(TAG, "requestSendAlbumDataSequence() : Invalid mode : " + mode);
                    break;
            }
        }
    }

    /**
     * ナビへオーディオソース送信指示を送る。
     */
    protected void requestSendAudioSourceTransmission() {
        Logger.debugMessage(
                "requestSendCommandAudioSourceTransmissionInstructionRemoteControl "
                        + "mIsAvailableAudioSourceTransmissionInstruction = "
                        + isAudioSourceTransmissionAvailable);
        // Dropped while disconnected and during the 3000 ms window after a source-change release.
        if (!isBtConnected() || !isAudioSourceTransmissionAvailable) {
            return;
        }

        AudioSourceTransmissionNotice packet = new AudioSourceTransmissionNotice();
        connectionManager.sendPacket(packet);
    }

    /**
     * ナビに対して遠隔操作の要求を送信する。
     *
     * @param action     要求先ボタンの種別
     * @param actionMode 要求のタイプ
     */
    protected void requestSendRemoteControl(
            final RemoteAction action, final RemoteActionEvent actionMode) {
        Logger.debugMessage(
                "requestSendCommandRemoteControl() action = " + action + ", event = " + actionMode);

        if (isBtConnected()) {
            // Latches the first action that starts with PRESS_START. Example: PRESS_START of
            // CHANGE_SOURSE latches it; a PRESS_START of any other action then returns early; the
            // RELEASE of CHANGE_SOURSE is sent and clears the latch. With no latch, an event other
            // than PRESS_START is dropped, because null differs from the action.
            if (pendingRemoteAction == null
                    && actionMode == RemoteActionEvent.PRESS_START) {
                pendingRemoteAction = action;
            }
            if (pendingRemoteAction != action) {
                return;
            }
            RemoteCommandNotice remoteControl = new RemoteCommandNotice();
            remoteControl.setRemoteAction(action);
            remoteControl.setRemoteActionEvent(actionMode);
            connectionManager.handleRemoteControl(remoteControl, new AudioSourceListener.Stub() {
                @Override
                public void onAudioSource(final AudioSource audioSource) {
                    currentAudioSource = audioSource;

                    if (previousAudioSource != audioSource) {
                        dispatchOnNotifyChangedAudioSource(audioSource, null);
                    } else {
                        dispatchOnNotifyChangedAudioSource(
                                audioSource, RemoteControlError.SOURSE_CHANGE_FAILED);
                    }
                    previousAudioSource = AudioSource.INVALID;
                }

                @Override
                public void onStopped() {
                    // No response: callbacks get the old source with NO_RESPONSE, and current
                    // reverts to it.
                    dispatchOnNotifyChangedAudioSource(
                            previousAudioSource,
                            RemoteControlError.NO_RESPONSE);
                    currentAudioSource = previousAudioSource;
                    previousAudioSource = AudioSource.INVALID;
                }
            });

            if (action.equals(RemoteAction.CHANGE_SOURSE)) {
                if (actionMode.equals(RemoteActionEvent.RELEASE)) {
                    // Marks SOURCE_CHANGING, which makes onReceivePacket ignore AudioSourceNotice
                    // packets until the listener sets the new source. It also blocks audio-source
                    // transmission requests for 3000 ms.
                    previousAudioSource = currentAudioSource;
                    currentAudioSource = AudioSource.SOURCE_CHANGING;
                    dispatchOnNotifyChangedAudioSource(currentAudioSource, null);
                    isAudioSourceTransmissionAvailable = false;

                    // This runs on the main thread via messageHandler, so the Handler binds to the
                    // main looper and the flag is reset there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isAudioSourceTransmissionAvailable = true;
                        }
                    }, 3000L);
                }
            }

            // Any RELEASE of the latched action frees the latch for the next press.
            if (actionMode == RemoteActionEvent.RELEASE) {
                pendingRemoteAction = null;
            }
        } else {
            // While disconnected every event is dropped and the latch cleared, so a press held
            // across a drop cannot block input after reconnecting.
            pendingRemoteAction = null;
        }
    }

    /**
     * プリファレンスに保存された接続モードを取得する。
     *
     * @return 接続モード(クライアント・サーバー)
     */
    private ClientServerMode getClientServerMode() {
        AppPreferences preferences = new AppPreferences(getSharedPreferences(
                "CarAVRemote", Context.MODE_PRIVATE));
        ClientServerMode mode = preferences.getConnectionMode();
        Logger.log(TAG, "getClientServerMode mode = " + mode);
        return mode;
    }

    /**
     * 接続スレッドへ要求のキャンセルを伝える。
     *
     * @param requestId リクエストID
     */
    public void cancelRequest(int requestId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new MainThreadViolationException();
        }
        // Without a connection thread the cancel is ignored.
        ConnectionThread connectionThread = connectionManager.getConnectionThread();
        if (connectionThread != null) {
            connectionThread.cancelRequest(requestId);
        }
    }

    /**
     * 登録されたコールバックへ現在の接続状態・交渉状態・走行状態・出力状態を通知する。
     *
     * @param callback 通知先のコールバック(AIDL)
     */
    protected void registerConnectionListener(final ClientCallback callback)
            throws RemoteException {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new MainThreadViolationException();
        }

        ConnectionErrorCode errorCode;
        ConnectionState state;
        ConnectionThread connectionThread;

        connectionThread = connectionManager.getConnectionThread();

        // With no thread, the new callback hears STOP with ConnectionErrorCode.NONE instead of a
        // thread's state.
        if (connectionThread != null) {

            state = connectionThread.getConnectionState();
            errorCode = connectionThread.getError();
            Logger.debugMessage("registerBtConnectionListener mBtConnectionThread != null");
            Logger.debugMessage("registerBtConnectionListener onConnectionStateChanged");
            if (state != null) {
                Logger.debugMessage("state =" + state.toString());
            }
            if (errorCode != null) {
                Logger.debugMessage("errorCode = " + errorCode.toString());
            }
            Logger.debugMessage("registerBtConnectionListener onNegotiationStateChanged");
            if (negotiationState != null) {
                Logger.debugMessage("mCurrentNegotiationState = " + negotiationState.toString());
            }
            if (currentNaviInfo != null) {
                Logger.debugMessage("mCurrentNaviInfo = " + currentNaviInfo.toString());
            }

            notifyConnectionStateChanged(callback, state, errorCode);
        } else {
            Logger.debugMessage("registerBtConnectionListener mBtConnectionThread = null");
            Logger.debugMessage("registerBtConnectionListener onConnectionStateChanged");
            Logger.debugMessage("registerBtConnectionListener onNegotiationStateChanged");
            if (negotiationState != null) {
                Logger.debugMessage("mCurrentNegotiationState = " + negotiationState.toString());
            }
            if (currentNaviInfo != null) {
                Logger.debugMessage("mCurrentNaviInfo = " + currentNaviInfo.toString());
            }
            notifyConnectionStateChanged(callback,
                                         ConnectionState.STOP, ConnectionErrorCode.NONE);
        }

        // The snapshot order is connection, negotiation (extra 1), driving status, then the three
        // outputs. A RemoteException from these calls propagates to messageHandler's catch, while
        // notifyConnectionStateChanged handles its own.
        callback.onNegotiationResult(
                negotiationState, 1,
                currentNaviInfo);
        callback.onDrivingStatusChanged(drivingStatus);
        callback.onOutputStates(
                naviStateHolder.getFirst(), naviStateHolder.getSecond(),
                naviStateHolder.getThird());
    }

    /**
     * ナビとの接続状態の変化を通知する。
     *
     * @param callback 接続状態の変化通知を受け取るコールバック(AIDL)
     * @param state    接続状態
     * @param code     接続状態に対応するエラーコード
     */
    private void notifyConnectionStateChanged(
            final ClientCallback callback, final ConnectionState state,
            final ConnectionErrorCode code) {

        try {
            Logger.verbose(TAG, "onConnectionStateChanged :Call app side method : "
                                        + "state = " + state + ", errorcode = " + code);
            callback.onConnectionStateChanged(state, code);

            // onConnectionStateChanged calls this once for each registered callback, so the
            // CONNECTED checks below run once per callback.
            if (state == ConnectionState.CONNECTED) {
                showVersionUpdateDialogWhenOnBindConnected();

                // The function-version scan runs only while at least one counted client is bound.
                if (bindCount > 0) {
                    // VUPダイアログ表示判定
                    List<FunctionVersion> functionVersion =
                            CompatibilityVersions.getInstance().getFunctionVersions();
                    boolean isNeedShowServiceUpdateOns = false;
                    for (FunctionVersion version : functionVersion) {
                        // One function reporting version -2 is enough to open
                        // VersionUpdateActivity for the package named in the extra.
                        if (version.getVersion() == -2) {
                            isNeedShowServiceUpdateOns = true;
                            break;
                        }
                    }
                    Logger.debugMessage("isNeedShowServiceUpdateOns = "
                            + isNeedShowServiceUpdateOns);

                    if (isNeedShowServiceUpdateOns) {
                        Intent showDiarogIntent =
                                new Intent(getApplicationContext(),
                                        VersionUpdateActivity.class);
                        showDiarogIntent.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        showDiarogIntent.putExtra(
                                "ExtraPackageName",
                                "com.zennolor.jp.drivetalker");
                        startActivity(showDiarogIntent);
                    }
                    return;
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定したアプリケーション情報でナビとの交渉を行う。
     *
     * @param info        アプリケーション情報
     * @param needSuspend 現在のシーケンスを中断するか
     * @param requestId   リクエストID
     */
    protected void updateAppInfo(DppAppInfo info, boolean needSuspend, int requestId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new MainThreadViolationException();
        }
        Logger.infoMessage("updateAppInfo : mVoiceInteractionModeType = " + voiceInteractionMode);
        // Skipped entirely in NAVI_MODE, and for the AppType value checked next, with no
        // negotiation state change.
        if (voiceInteractionMode == VoiceInteractionModeType.NAVI_MODE) {
            return;
        }
        DppConfig.AppType targetApp = DppConfig.appType;
        Logger.infoMessage("updateAppInfo : WelleZaConstants.TARGET_APP = " + targetApp);
        if (targetApp == DppConfig.AppType.DRIVE_TALKER) {
            Logger.error(TAG, "not available updateAppInfo, because TARGET_APP == DRIVE_TALKER");
            return;
        }
        if (connectionManager != null) {
            // Suspend first, so callbacks see NOT_NEGOTIATED (extra 2) before any new negotiation
            // result.
            if (needSuspend) {
                connectionManager.notifyAppSuspend();
                updateNegotiationState(NegotiationState.NOT_NEGOTIATED, 2, null);
            }
            if (info != null) {
                // Result mapping: SUCCEED gives NEGOTIATED with extra 3 and the navi info;
                // NEGOTIATION_ERROR gives NOT_NEGOTIATED with 6; any other status gives
                // NOT_NEGOTIATED with 4. onComplete also reports NOT_NEGOTIATED with 4.
                connectionManager.sendNaviRequest(info, new ResultListener<DppTaskResult<DppNaviInfo>>() {
                    @Override
                    public void onComplete() {
                        BtService.this.updateNegotiationState(NegotiationState.NOT_NEGOTIATED, 4, null);
                    }

                    @Override
                    public void onResult(DppTaskResult<DppNaviInfo> result) {
                        Logger.debugMessage("onSuccess : getResultState() = " + result.getStatus());
                        if (result.getStatus() == DppTaskResult.DppTaskStatus.SUCCEED) {
                            BtService.this.updateNegotiationState(NegotiationState.NEGOTIATED, 3, result.getValue());
                        } else if (result.getStatus() == DppTaskResult.DppTaskStatus.NEGOTIATION_ERROR) {
                            BtService.this.updateNegotiationState(NegotiationState.NOT_NEGOTIATED, 6, null);
                        } else {
                            BtService.this.updateNegotiationState(NegotiationState.NOT_NEGOTIATED, 4, null);
                        }
                    }
                }, requestId);
            }
        }
    }

    /**
     * Drive P@ssがSPP接続中かを返す。
     *
     * @return SPP接続中の場合true
     */
    public boolean isConnectingFastbootNavi() {
        // False when the other package is not installed or its provider returns no cursor.
        boolean installed = PackageChecker.isPackageInstalled(getPackageManager(), "com.zennolor.asc.cse.lch.dppservice");
        boolean connecting = false;
        if (installed) {
            Cursor cursor = queryPreferencesDataForDrivePass();
            if (cursor == null) {
                Logger.error(TAG, "Failed to get connecting status from Drive P@ss");
                return false;
            }
            cursor.moveToFirst();
            // Only the column named PreferenceProvider.observedKeys.get(1) is read.
            // Boolean.valueOf gives true only for "true" in any letter case, so "1", "yes" or null
            // yield false.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (cursor.getColumnName(i).equals(PreferenceProvider.observedKeys.get(1))) {
                    connecting = Boolean.valueOf(cursor.getString(i));
                    break;
                }
            }
            cursor.close();
        } else {
            Logger.verbose(TAG,
                    "isConnectingSppOnDriveTalk() : Can't get connecting state. Drive P@ss is NOT installed");
        }
        Logger.verbose(TAG, "isConnectingSppOnDrivePass() : " + connecting);
        return connecting;
    }

    @Override
    public boolean canSend(Intent intent) {
        // True when at least one broadcast receiver resolves the intent; ConnectionBroadcasts uses
        // this before sending.
        return getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER).size() > 0;
    }

    /**
     * Only logs the class name posted by notifyActivityChanged.
     */
    protected void onActivityChanged(String className) {
        logActivityClassName(className);
    }

    private void logActivityClassName(String className) {
        Logger.log(TAG, "activityClassName = " + className);
    }

    /**
     * ナビから受信したパケットを処理する。
     */
    @Override
    public boolean onReceivePacket(ConnectionThread connectionThread, BtMessage packet) {
        Logger.debug("BtService",
                packet != null ? "onReceivePacket : packetOpc = " + packet.getCategory() + ", packetType = " + packet.getType()
                : "onReceivePacket : packet == null");
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new MainThreadViolationException();
        }
        // An invalid packet is logged and still reported as handled; every return path of this
        // method returns true.
        if (!BtConnectionThread.isValidPacket(packet)) {
            Logger.error("BtService", "isAvailablePacket = false");
            return true;
        }
        // Callbacks hear the session ended first. If the broadcast to other apps reports failure,
        // the navi gets NG_ERROR_NO_ROUTE directly.
        if (packet instanceof DeleteInformationRequest) {
            callbackDispatcher.broadcast(new CallbackMap.Callback<ClientCallback>() {
                @Override
                public void notifyCallback(ClientCallback callback) throws RemoteException {
                    callback.onSessionEnded();
                }
            });
            if (!ConnectionBroadcasts.sendDeleteInformation(self)) {
                DeleteInformationResponse response = new DeleteInformationResponse();
                response.setResult(DeleteInformationResponse.Result.NG_ERROR_NO_ROUTE);
                if (connectionManager != null) {
                    connectionManager.sendPacket(response);
                }
            }
        }
        if (packet instanceof CustomCommandResponse) {
            // Touch, key, driving-status and output commands are acted on only after negotiation;
            // a LauncherStartupReq is answered whatever the negotiation state.
            boolean negotiated = negotiationState == NegotiationState.NEGOTIATED;
            DppCommand command = ((CustomCommandResponse) packet).getCommand();
            if (negotiated && command instanceof DppCustomCmdTouchEvent) {
                final DppTouchEvent touchEvent = ((DppCustomCmdTouchEvent) command).toTouchEvent();
                callbackDispatcher.broadcast(new CallbackMap.Callback<ClientCallback>() {
                    @Override
                    public void notifyCallback(ClientCallback callback) throws RemoteException {
                        // A SecurityException from one callback is caught inside its own
                        // notification, so it does not count as a failed callback.
                        try {
                            callback.onTouchEvent(touchEvent);
                        } catch (SecurityException e) {
                            if (DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION)) {
                                DppDebugLog.log("Warn:" + e.getMessage());
                            }
                        }
                    }
                });
            } else if (negotiated && command instanceof KeyInfoNotification) {
                KeyInfoNotification keyInfo = (KeyInfoNotification) command;
                final KeyType keyType = keyInfo.getKeyTarget().getKeyType();
                final KeyState keyState = keyInfo.getKeyState();
                callbackDispatcher.broadcast(new CallbackMap.Callback<ClientCallback>() {
                    @Override
                    public void notifyCallback(ClientCallback callback) throws RemoteException {
                        callback.onKeyStateChanged(keyType, keyState);
                    }
                });
            } else if (negotiated && command instanceof NotifyDrivingStatus) {
                // Stored before broadcasting so late registrants get the same value in their
                // snapshot.
                drivingStatus = ((NotifyDrivingStatus) command).getDrivingStatus();
                callbackDispatcher.broadcast(new CallbackMap.Callback<ClientCallback>() {
                    @Override
                    public void notifyCallback(ClientCallback callback) throws RemoteException {
                        callback.onDrivingStatusChanged(BtService.this.drivingStatus);
                    }
                });
            } else if (negotiated && command instanceof OutputControl) {
                OutputControl outputControl = (OutputControl) command;
                final OutputState first = outputControl.getFirstOutput();
                final OutputState second = outputControl.getSecondOutput();
                final OutputState third = outputControl.getThirdOutput();
                // The holder keeps the three outputs for registerConnectionListener; the
                // DISCONNECTED, CLOSED and default branches reset it.
                naviStateHolder.setFirst(first);
                naviStateHolder.setSecond(second);
                naviStateHolder.setThird(third);
                callbackDispatcher.broadcast(new CallbackMap.Callback<ClientCallback>() {
                    @Override
                    public void notifyCallback(ClientCallback callback) throws RemoteException {
                        callback.onOutputStates(first, second, third);
                    }
                });
            } else if (command instanceof LauncherStartupReq) {
                Logger.debugMessage("DppCustomCmdLauncherStartupReq");
                callbackDispatcher.broadcast(new CallbackMap.Callback<ClientCallback>() {
                    @Override
                    public void notifyCallback(ClientCallback callback) throws RemoteException {
                        callback.onSessionStarted();
                    }
                });
                // Example: launcherAppStarted true gives Outcome.SUCCEED with
                // LAUNCHER_APP_STARTED. Launcher false leaves the provider's null, which gives
                // Outcome.FAILED with LauncherResult.UNKNOWN.
                LauncherStartupRes.LauncherResult status = launcherStatusProvider.getLauncherStatus();
                if (launcherAppStarted) {
                    status = LauncherStartupRes.LauncherResult.LAUNCHER_APP_STARTED;
                }
                LauncherStartupRes response = new LauncherStartupRes();
                if (status == null) {
                    response.setOutcome(LauncherStartupRes.Outcome.FAILED);
                    status = LauncherStartupRes.LauncherResult.UNKNOWN;
                } else {
                    response.setOutcome(LauncherStartupRes.Outcome.SUCCEED);
                }
                response.setLauncherResult(status);
                // The reply travels as a CustomCommandRequest carrying the LauncherStartupRes.
                CustomCommandRequest request = new CustomCommandRequest();
                request.setCommand(response);
                if (connectionManager != null) {
                    connectionManager.sendPacket(request);
                }
            }
            // Every custom command, whichever branch handled it, or none, is also forwarded raw to
            // all callbacks.
            final DppCustomCmdWrapper wrapper = new DppCustomCmdWrapper(command);
            callbackDispatcher.broadcast(new CallbackMap.Callback<ClientCallback>() {
                @Override
                public void notifyCallback(ClientCallback callback) throws RemoteException {
                    callback.onCustomCommand(wrapper);
                }
            });
        }
        if (packet instanceof AudioSourceNotice) {
            Logger.debugMessage("BtPacketRemoteControlAudioSourceNotice mCurrentAudioSource = " + currentAudioSource);
            // While the link is not CONNECTED, notices are only logged.
            if (!isBtConnected()) {
                Logger.debugMessage("Connection sequence is not complete.");
            } else {
                AudioSource current = currentAudioSource;
                // Notices are ignored while a source change is in progress. Otherwise only a
                // source different from the current one updates the field and notifies the
                // callback.
                if (current != AudioSource.SOURCE_CHANGING) {
                    AudioSourceNotice notice = (AudioSourceNotice) packet;
                    if (current != notice.getAudioSource()) {
                        currentAudioSource = notice.getAudioSource();
                        dispatchOnNotifyChangedAudioSource(notice.getAudioSource(), null);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Empty hook for app state changes posted with code 1000.
     */
    protected void onAppStateChanged(DppAppName name, DppAppState state) {}

    /**
     * ナビとの接続状態が変化した時に呼ばれる。
     */
    @Override
    public void onConnectionStateChanged(final ConnectionState state, final ConnectionErrorCode errorCode) {
        Logger.verbose(TAG, "onConnectionStateChanged : state = " + state + ", errorCode = " + errorCode);
        if (DppDebugLog.isEnabled(DppDebugKey.LOG_CONNECTION_STATE_CHANGED)) {
            DppDebugLog.log("ConnectionState=" + state + " ,error=" + errorCode);
        }
        // Every state is broadcast to callbacks before the per-state handling below.
        callbackDispatcher.broadcast(new CallbackMap.Callback<ClientCallback>() {
            @Override
            public void notifyCallback(ClientCallback callback) {
                BtService.this.notifyConnectionStateChanged(callback, state, errorCode);
            }
        });
        switch (state) {
            case CONNECTED: {
                ConnectionThread connectionThread = connectionManager.getConnectionThread();
                if (connectionThread != null) {
                    NaviVersion version = connectionThread.getNaviVersion();
                    if (version != null && version.isCocoicoSupported()) {
                        handleConnectedVersion(connectionThread);
                    }
                    Logger.debugMessage("onConnectionStateChanged(CONNECTED) : mBindCount = " + bindCount);
                    // With a protocol version of 0 or more and clients bound, the last app info is
                    // renegotiated with forceUpdate true, so negotiation reruns even when it is
                    // unchanged.
                    if (version != null && version.getDrivepassProtocolVersion() >= 0 && bindCount > 0) {
                        callbackDispatcher.updateAppInfoState(self, callbackDispatcher.getLastAppInfo(), true, true, true);
                    }
                    if (version != null) {
                        ConnectionBroadcasts.sendNaviConnected(self, version, isEnableBackgroundConnection());
                    }
                    return;
                }
                Logger.error(TAG, "onConnectionStateChanged(CONNECTED) : connectionThread is null");
                return;
            }
            case DISCONNECTED:
                Logger.debugMessage("onConnectionStateChanged(DISCONNECTED) : mBindCount = " + bindCount);
                // A disconnect resets driving status, outputs, negotiation and audio source, so
                // the next registrant gets a clean snapshot.
                drivingStatus = DrivingStatus.STOPPING;
                naviStateHolder.reset();
                updateNegotiationState(NegotiationState.NOT_NEGOTIATED, 0, null);
                initAudioSource();
                sendCheckStopServiceMessage();
                ConnectionBroadcasts.sendNaviDisconnected(self);
                // break falls through to stopServiceAll after the switch; return skips it. The
                // delayed check queued above still runs later.
                if (isStopServiceNeeded(bindCount, state)) {
                    break;
                }
                return;
            case CLOSED: {
                Logger.debugMessage("onConnectionStateChanged(CLOSED) : mBindCount = " + bindCount);
                drivingStatus = DrivingStatus.STOPPING;
                naviStateHolder.reset();
                updateNegotiationState(NegotiationState.NOT_NEGOTIATED, 0, null);
                // The thread is detached before the restart decision, so isThreadRunning no longer
                // counts it and a restart can create a new one.
                if (getConnectionManager() != null) {
                    getConnectionManager().detachConnectionThread();
                }
                if (isStopServiceNeeded(bindCount, state)) {
                    break;
                }
                if (errorCode == ConnectionErrorCode.CONNECTING_FAILED_FAILED_TO_OPEN_SOCKET) {
                    connectionManager.detachConnectionThread();
                }
                // Restart rules by mode. In CLIENT mode, a compatibility error writes the flag
                // and, when it reads back true, turns restart off. Device-unavailable also turns
                // it off, as does the requested-stop code, and any other error turns it on. SERVER
                // mode only sets or clears the compatibility flag and leaves restart as it was.
                ClientServerMode mode = getClientServerMode();
                if (mode != ClientServerMode.SERVER) {
                    if (mode == ClientServerMode.CLIENT) {
                        if (errorCode == ConnectionErrorCode.CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR) {
                            setCompatibilityErrorFlag(true);
                            if (!isCompatibilityError()) {
                                setCompatibilityErrorFlag(false);
                            } else {
                                Logger.verbose(TAG,
                                        "Not to start BtConnectionClientThread : Compatibility error has been occured");
                                connectionManager.setRestartEnabled(false);
                            }
                        } else if (errorCode == ConnectionErrorCode.CONNECTING_FAILED_DEVICE_UNAVAILABLE) {
                            connectionManager.setRestartEnabled(false);
                        } else if (errorCode != ConnectionErrorCode.CONNECTION_FINISHED_REQUESTED_STOP_BY_NAVICON) {
                            connectionManager.setRestartEnabled(true);
                        } else {
                            Logger.verbose(TAG, "Requested to stop by Navicon's BroadCast");
                            connectionManager.setRestartEnabled(false);
                        }
                    }
                } else if (errorCode == ConnectionErrorCode.CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR) {
                    setCompatibilityErrorFlag(true);
                } else {
                    setCompatibilityErrorFlag(false);
                }
                // Restarts only when the adapter is usable and restart is enabled. If the adapter
                // is unusable, the method calls itself with DISABLED, which takes the default
                // branch and broadcasts it.
                if (isConnectionThreadStartable()) {
                    if (connectionManager != null && connectionManager.isRestartEnabled()) {
                        startSppConnection();
                        Logger.verbose(TAG, "Connection CLOSED, thread Restarted");
                    }
                    return;
                }
                onConnectionStateChanged(ConnectionState.DISABLED, ConnectionErrorCode.NONE);
                return;
            }
            default:
                // Any other state, such as DISABLED, resets driving, output and negotiation state
                // without stopping the service.
                drivingStatus = DrivingStatus.STOPPING;
                naviStateHolder.reset();
                updateNegotiationState(NegotiationState.NOT_NEGOTIATED, 0, null);
                return;
        }
        stopServiceAll();
    }

    /**
     * スマートフォンアプリのバージョンアップ案内画面を表示する。
     */
    public void onNotAvailableHigherNaviVoiceInteractionVersionThanSmartphoneApp() {
        Logger.log(TAG, "onNotAvailableHigherNaviVoiceInteractionVersionThanSmartphoneApp");
        // Opens the update screen for this app's own package, outside recents, in a new task
        // because a service has no task of its own.
        Intent intent = new Intent(getApplicationContext(), VersionUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("ExtraPackageName", "com.zennolor.automotive.caravremote.s");
        startActivity(intent);
    }

    protected void requestGetGuide(ActionCallback callback) {
        // Dropped while disconnected; the callback is then not called.
        if (isBtConnected()) {
            connectionManager.requestGetGuide(callback);
        }
    }

    protected void requestGetLocation(StateCallback callback) {
        if (isBtConnected()) {
            connectionManager.requestGetLocation(callback);
        }
    }

    protected void sendCustomCommand(DppCustomCmdWrapper wrapper) throws RemoteException {
        // A null wrapper throws RemoteException. A non-null one is sent only while CONNECTED,
        // wrapped in a CustomCommandRequest.
        if (wrapper == null) {
            throw new RemoteException();
        }
        if (isBtConnected()) {
            CustomCommandRequest request = new CustomCommandRequest();
            request.setCommand(wrapper.getCommand());
            connectionManager.sendPacket(request);
        }
    }

    protected void sendPoiPointModels(DppPointModelsDto dto, PointModelCallback callback)
            throws RemoteException {
        // Same rules as sendDppPointModels, except it goes out as a SendInformationRequest.
        if (dto == null) {
            throw new RemoteException();
        }
        if (isBtConnected()) {
            SendInformationRequest request = SendInformationRequest.fromDto(dto);
            connectionManager.requestSendInformation(request, callback);
        }
    }

    public void sendDisableTouchArea(DisableTouchAreaCause cause) throws RemoteException {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new MainThreadViolationException();
        }
        // Goes through sendCustomCommand, so the connected check applies and nothing is sent
        // offline.
        SendDisableTouchEvent command = new SendDisableTouchEvent();
        command.setCause(cause);
        sendCustomCommand(new DppCustomCmdWrapper(command));
    }

    public void setLauncherAppStarted(boolean started) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new MainThreadViolationException();
        }
        // Only read when a LauncherStartupReq arrives; main thread only, like the packet handling
        // that reads it.
        launcherAppStarted = started;
    }

    /**
     * Receives on the main thread. It does not change connectedDevices itself but posts to
     * stopCheckHandler, which owns that set.
     */
    public class BtMonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            boolean logEnabled = DppDebugLog.isEnabled(DppDebugKey.LOG_BT_CONNECTION_RECEIVER);
            BluetoothDevice device;
            StringBuilder sb;
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A wrapper is made only for devices with an address, because the set's comparator
                // calls getAddress.
                if (device != null && device.getAddress() != null) {
                    BluetoothDeviceApi deviceWrapper =
                            new DeviceWrapper(device);
                    Message msg = stopCheckHandler.obtainMessage(EVENT_ADD_CONNECTION);
                    msg.obj = deviceWrapper;
                    msg.sendToTarget();
                }
                if (logEnabled) {
                    sb = new StringBuilder();
                    sb.append("BtMonitorReceiver : ");
                    sb.append(device);
                    sb.append(" connected");
                    DppDebugLog.log(sb.toString());
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getAddress() != null) {
                    BluetoothDeviceApi deviceWrapper =
                            new DeviceWrapper(device);
                    Message msg = stopCheckHandler.obtainMessage(EVENT_REMOVE_CONNECTION);
                    msg.obj = deviceWrapper;
                    msg.sendToTarget();
                }
                if (logEnabled) {
                    sb = new StringBuilder();
                    sb.append("BtMonitorReceiver : ");
                    sb.append(device);
                    sb.append(" disconnected");
                    DppDebugLog.log(sb.toString());
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey(BluetoothAdapter.EXTRA_STATE)) {
                    int btState = bundle.getInt(BluetoothAdapter.EXTRA_STATE);

                    // Only ON, OFF and TURNING_OFF are forwarded; TURNING_ON and other states are
                    // ignored.
                    if (btState == BluetoothAdapter.STATE_ON) {
                        stopCheckHandler.obtainMessage(EVENT_CAR_BT_AVAILABLE).sendToTarget();
                    } else if (btState == BluetoothAdapter.STATE_OFF) {
                        stopCheckHandler.obtainMessage(EVENT_CLEAR_CONNECTION).sendToTarget();
                    } else if (btState == BluetoothAdapter.STATE_TURNING_OFF) {
                        stopCheckHandler.obtainMessage(EVENT_CAR_BT_UNAVAILABLE).sendToTarget();
                    }
                }
            } else if ("com.zennolor.asc.cse.lch.dppservice.BtService.ACTION_BT_SERVICE_DEBUG".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                boolean log = false;
                // A missing extra or missing key leaves log false, which turns all debug logging
                // off.
                if (bundle != null && bundle.containsKey("debug")) {
                    log = bundle.getBoolean("debug");
                }

                DppDebugLog.setAllEnabled(log);
                if (log) {
                    DppDebugLog.log("Debug log ON.");
                } else {
                    DppDebugLog.log("Debug log OFF.");
                }
            }
        }
    }
    /**
     * Set once, on the first onStart, and nulled in onDestroy after unregistering.
     */
    private BtMonitorReceiver btMonitorReceiver;
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // only the apps that take over the head unit's link (MainActivity's conflict dialogs) stop this service
            String installed = intent.getData().getSchemeSpecificPart();
            // Reacts only to installs of the two listed package names; other packages are ignored.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    && ("com.zennolor.jp.drivetalker".equals(installed) || "com.zennolor.asc.cse.lch.dppservice".equals(installed))) {
                Logger.verbose(TAG, intent.getData() + " installed");
                // isNaviRejected returns false in this class, so an install of either package
                // turns off automatic restart and stops everything unless a subclass overrides it.
                if (!isNaviRejected()) {
                    connectionManager.setRestartEnabled(false);
                    stopServiceAll();
                } else {
                    Logger.error(TAG, "mConnectionManager != null");
                }
            }
        }
    };

    /**
     * The binder's isNaviRejected and packageReceiver both read this.
     */
    public boolean isNaviRejected() {
        return false;
    }
    /**
     * Unchecked, so it passes through messageHandler's RemoteException catch and surfaces on the
     * main thread.
     */
    private static class MainThreadViolationException extends RuntimeException {
        public MainThreadViolationException() {
            super("Do not call this method from other thread!");
        }
    }

    /**
     * getConnectionManager
     *
     * @return SppConnectionManager
     */
    public SppConnectionManager getConnectionManager() {
        return connectionManager;
    }

    /**
     * 互換性エラーが発生したかをチェックする。
     *
     * @return 互換性エラーの場合はtrue
     */
    private boolean isCompatibilityError() {
        // Read fresh from preferences; the CLOSED handling writes the flag just before reading it.
        AppPreferences preferences = new AppPreferences(getSharedPreferences(
                "CarAVRemote", Context.MODE_PRIVATE));
        boolean status = preferences.isCompatibilityErrorOccurred();
        Logger.infoMessage("isCompatibilityVersionErrorOccurred = " + status);
        return status;
    }

    /**
     * バインド時に必要であればバージョンアップ案内画面を表示する。
     *
     * @see VersionUpdateActivity
     */
    private void showVersionUpdateDialogWhenOnBind() {
        Logger.infoMessage("showVersionUpdateDialogWhenOnBind()");

        // Returns quietly when the system service or a top package is unavailable.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }

        String supportAppPackageName = VersionUpdateActivity.findDrivePassTopPackage(manager);
        Logger.infoMessage("supportAppPackageName = " + supportAppPackageName);
        if (supportAppPackageName == null) {
            return;
        }
        PackageManager pkgManager = getPackageManager();
        int drivePassVersionCode = PackageChecker.getVersionCode(pkgManager, supportAppPackageName);
        // On bind the decision comes from checkPackageBlocked for the top package and its
        // installed version code.
        boolean isNeedShowAppVersionUpdateDialog =
                VersionUpdateActivity.checkPackageBlocked(
                        supportAppPackageName, drivePassVersionCode);
        Logger.infoMessage("supportAppPackageName = " + supportAppPackageName
                + ", drivePassVersionCode = " + drivePassVersionCode
                + ", isNeedShowAppVersionUpdateDialog = " + isNeedShowAppVersionUpdateDialog);
        if (isNeedShowAppVersionUpdateDialog) {
            Intent showDiarogIntent =
                    new Intent(getApplicationContext(), VersionUpdateActivity.class);
            showDiarogIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            showDiarogIntent.putExtra("ExtraPackageName",
                    supportAppPackageName);
            startActivity(showDiarogIntent);
        }
    }

    /**
     * 接続完了後、必要であればバージョンアップ案内画面を表示する。
     *
     * @see VersionUpdateActivity
     */
    private void showVersionUpdateDialogWhenOnBindConnected() {
        Logger.infoMessage("showVersionUpdateDialogWhenOnBindConnected()");

        // Same flow as showVersionUpdateDialogWhenOnBind, but run after CONNECTED.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager == null) {
            return;
        }

        String supportAppPackageName = VersionUpdateActivity.findDrivePassTopPackage(manager);
        Logger.infoMessage("supportAppPackageName = " + supportAppPackageName);
        if (supportAppPackageName == null) {
            return;
        }
        PackageManager pkgManager = getPackageManager();
        int drivePassVersionCode = PackageChecker.getVersionCode(pkgManager, supportAppPackageName);

        // Here the decision comes from checkPackageAllowed, not checkPackageBlocked, for the same
        // package and version code.
        boolean isNeedShowAppVersionUpdateDialog =
                VersionUpdateActivity.checkPackageAllowed(
                        supportAppPackageName, drivePassVersionCode);
        Logger.infoMessage("supportAppPackageName = " + supportAppPackageName
                + ", drivePassVersionCode = " + drivePassVersionCode
                + ", isNeedShowAppVersionUpdateDialog = " + isNeedShowAppVersionUpdateDialog);
        if (isNeedShowAppVersionUpdateDialog) {
            Intent showDiarogIntent =
                    new Intent(getApplicationContext(), VersionUpdateActivity.class);
            showDiarogIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            showDiarogIntent.putExtra("ExtraPackageName",
                    supportAppPackageName);
            startActivity(showDiarogIntent);
        }
    }
    /**
     * Assigned in every onCreate and passed to unregisterReceiver in onDestroy.
     */
    public NaviconConnectBroadcastReceiver naviconReceiver;
}
