/*
 * Owns the single active SPP connection thread and the calls around it. startConnection builds a
 * client or server thread on a short-lived helper thread, waits for it to start and registers this
 * manager as its SppListener; stopConnection cancels and joins it, recording whether a restart is
 * wanted. The static LOCK guards connectionThread and restartEnabled for every instance. The
 * request methods read connectionThread without the lock and pass each call to the thread's
 * RequestSender, doing nothing when no thread or sender exists. detachConnectionThread drops the
 * reference so the next startConnection can create a fresh thread.
 */
package com.zennolor.automotive.caravremote.bluetoothclient.connection;

import android.content.Context;
import android.os.Build;

import app.dpp.client.ActionCallback;
import app.dpp.client.AlbumService;
import app.dpp.client.PointModelCallback;
import app.dpp.client.ServiceListener;
import app.dpp.client.StateCallback;
import app.welleza.remotecontrol.AudioSourceListener;
import app.common.support.Logger;
import app.common.support.PermissionUtil;
import app.protocol.handler.ResultListener;
import app.dpp.negotiation.DppTaskResult;

import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;
import com.zennolor.asc.cse.poi.ocean2nd.data.AutoSendInformationRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.SendInformationRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.RemoteCommandNotice;
import com.zennolor.automotive.caravremote.s.bluetoothclient.BtService;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothAdapterApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.bluetooth.BluetoothDeviceApi;
import com.zennolor.automotive.caravremote.s.bluetoothclient.factory.DppFactoryProvider;
import com.zennolor.automotive.caravremote.service.bluetoothclient.util.AppPreferences;

import java.io.IOException;

public class SppConnectionManager implements SppListener {
    private static final String TAG = SppConnectionManager.class.getSimpleName();

    /**
     * Receives connection state changes with their error code, and devices that have connected;
     * passed to a thread through ConnectionThread.setStateListener.
     */
    public interface StateListener {
        void onConnectionStateChanged(ConnectionState connectionState, ConnectionErrorCode connectionErrorCode);

        void addConnectedDevice(BluetoothDeviceApi device);
    }

    /**
     * Callback taking the connection thread and a received BtMessage and returning a boolean;
     * installed with ConnectionThread.setPacketFilter and cleared on detach.
     */
    public interface PacketFilter {
        boolean onReceivePacket(ConnectionThread connectionThread, BtMessage btMessage);
    }

    private ConnectionThread connectionThread = null;
    private final BluetoothAdapterApi adapter;
    private final DppFactoryProvider factoryProvider;
    /**
     * Static, so one lock is shared by all instances of this manager.
     */
    private static final Object LOCK = new Object();
    private Context context = null;
    /**
     * Starts true; stopConnection overwrites it with its argument before cancelling a running
     * thread.
     */
    private boolean restartEnabled = true;
    /**
     * Holds the helper that constructs and starts the connection thread; it is set only while
     * startConnection waits on it.
     */
    private Thread launchThread = null;

    public SppConnectionManager(BluetoothAdapterApi adapter, DppFactoryProvider factoryProvider) {
        this.adapter = adapter;
        this.factoryProvider = factoryProvider;
    }

    /**
     * Returns null on API 31 and above when the Bluetooth permissions are missing; below 31 the
     * saved address is read without a permission check.
     */
    private String getBluetoothConnectAddressInMyPreferences(Context context) {
        String readSavedAddress = null;
        // Mode 0 is Context.MODE_PRIVATE; onSppConnecting writes to the same CarAVRemote
        // preferences file.
        AppPreferences myPreferences = new AppPreferences(context.getSharedPreferences("CarAVRemote", 0));
        if (Build.VERSION.SDK_INT >= 31) {
            if (PermissionUtil.hasPermissions(context, PermissionUtil.BLUETOOTH_PERMISSIONS)) {
                readSavedAddress = myPreferences.getBluetoothConnectAddress();
                Logger.log(TAG, "getBluetoothConnectAddressInMyPreferences() : Permission SUCCESS");
            }
        } else {
            readSavedAddress = myPreferences.getBluetoothConnectAddress();
        }
        Logger.log(TAG, "getBluetoothConnectAddressInMyPreferences() : address = " + readSavedAddress);
        return readSavedAddress;
    }

    public void startConnection(BtService btService, ClientServerMode clientServerMode) {
        synchronized (LOCK) {
            Logger.verbose(TAG, "startConnectionThreadWithMode() synchronized");
            Logger.verbose(TAG, "mConnectionThread = " + (this.connectionThread != null ? "NOT NULL" : "NULL")
                    + ", isRunning = " + (this.connectionThread != null ? this.connectionThread.isRunning() : false));
            // Only a null reference triggers a new thread, so a finished thread that was not
            // detached still prevents a new start; detachConnectionThread must run first.
            if (this.connectionThread == null) {
                // The connection thread is created on a helper thread; wait until it has been started.
                this.launchThread = new Thread(new ConnectionRunner(btService, clientServerMode, this.adapter));
                this.launchThread.start();
                try {
                    // Joining the helper means connectionThread has been assigned and started
                    // before this method returns and before LOCK is released.
                    this.launchThread.join();
                } catch (InterruptedException e) {
                    Logger.error(TAG, "startConnectionThreadWithMode() : Failed to start connectionThread");
                }
                // Cleared on both paths, including interruption, when connectionThread may not
                // have been assigned yet.
                this.launchThread = null;
            } else {
                Logger.verbose(TAG, "startConnectionThreadWithMode() : Thread already started");
                Logger.verbose(TAG, "mConnectionThread not null");
                Logger.verbose(TAG, "mConnectionThread.isRunning() = " + this.connectionThread.isRunning());
            }
        }
    }

    public void stopConnection(boolean restart) {
        Logger.verbose(TAG, "stopConnectionThread() : restart = " + restart);
        synchronized (LOCK) {
            // Does nothing when there is no thread or it has already stopped, and in that case the
            // restart flag also stays unchanged.
            if (this.connectionThread != null && this.connectionThread.isRunning()) {
                try {
                    // The flag is stored before cancelling, so anyone reading isRestartEnabled
                    // after the thread stops sees the requested value.
                    this.setRestartEnabled(restart);
                    this.connectionThread.cancel();
                    // join runs while LOCK is held, so every other LOCK-guarded method here waits
                    // until the thread has ended.
                    this.connectionThread.join();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSppConnecting() {
        Logger.verbose(TAG, "onSppConnecting()");
        synchronized (LOCK) {
            // Needs setContext to have been called first; otherwise the working flag is not
            // recorded.
            if (this.context != null) {
                AppPreferences myPreferences = new AppPreferences(this.context.getSharedPreferences("CarAVRemote", 0));
                myPreferences.beginEdit();
                myPreferences.setConnectionThreadWorking(true);
                myPreferences.commitEdit();
            } else {
                Logger.debug(TAG, "onSppConnecting(). Invalid state : mContext == null");
            }
        }
    }

    @Override
    public void onSppDisconnected() {
        Logger.verbose(TAG, "onSppDisconnected()");
    }

    @Override
    public void onSppConnected() {
        Logger.verbose(TAG, "onSppConnected()");
    }

    /**
     * Returns a snapshot; the thread may be detached or replaced right after the lock is released.
     */
    public ConnectionThread getConnectionThread() {
        ConnectionThread connectionThread;
        synchronized (LOCK) {
            connectionThread = this.connectionThread;
        }
        return connectionThread;
    }

    /**
     * Null both when no thread exists and when the existing thread is no longer running.
     */
    public ClientServerMode getClientServerMode() {
        ClientServerMode clientServerMode = null;
        synchronized (LOCK) {
            if (this.connectionThread != null && this.connectionThread.isRunning()) {
                clientServerMode = this.connectionThread.getClientServerMode();
            }
        }
        return clientServerMode;
    }

    public boolean isRestartEnabled() {
        boolean restart;
        synchronized (LOCK) {
            restart = this.restartEnabled;
        }
        return restart;
    }

    public boolean isThreadRunning() {
        boolean isRunning = false;
        synchronized (LOCK) {
            Logger.verbose(TAG, "isThreadRunning() synchronized");
            if (this.connectionThread != null) {
                isRunning = this.connectionThread.isRunning();
            } else {
                Logger.verbose(TAG, "isThreadRunning() : mConnectionThread = NULL");
            }
        }
        Logger.verbose(TAG, "isThreadRunning = " + isRunning);
        return isRunning;
    }

    /**
     * Like the other request methods below, this reads connectionThread outside LOCK and drops the
     * request without calling the callback when there is no thread or no RequestSender.
     */
    public void requestAutoSendInformation(AutoSendInformationRequest request, PointModelCallback callback) {
        if (this.connectionThread == null || this.connectionThread.getRequestSender() == null) {
            return;
        }
        this.connectionThread.getRequestSender().requestAutoSendInformation(request, callback);
    }

    public void requestGetGuide(ActionCallback callback) {
        if (this.connectionThread == null || this.connectionThread.getRequestSender() == null) {
            return;
        }
        this.connectionThread.getRequestSender().requestGetGuide(callback);
    }

    public void requestGetLocation(StateCallback callback) {
        if (this.connectionThread == null || this.connectionThread.getRequestSender() == null) {
            return;
        }
        this.connectionThread.getRequestSender().requestGetLocation(callback);
    }

    public void requestReceiveTocData(ServiceListener listener, int timeoutMillis, int requestId) {
        if (this.connectionThread == null || this.connectionThread.getRequestSender() == null) {
            return;
        }
        this.connectionThread.getRequestSender().requestReceiveTocData(listener, timeoutMillis, requestId);
    }

    public void sendPacket(BtMessage packet) {
        if (this.connectionThread == null || this.connectionThread.getRequestSender() == null) {
            return;
        }
        this.connectionThread.getRequestSender().sendPacket(packet);
    }

    public void requestSendAlbumData(AlbumService albumService, byte[] data, int timeoutMillis, int requestId) {
        if (this.connectionThread == null || this.connectionThread.getRequestSender() == null) {
            return;
        }
        this.connectionThread.getRequestSender().requestSendAlbumData(albumService, data, timeoutMillis, requestId);
    }

    public void handleRemoteControl(RemoteCommandNotice packet, AudioSourceListener callback) {
        if (this.connectionThread == null || this.connectionThread.getRequestSender() == null) {
            return;
        }
        this.connectionThread.getRequestSender().handleRemoteControl(packet, callback);
    }

    public void requestSendInformation(SendInformationRequest request, PointModelCallback callback) {
        if (this.connectionThread == null || this.connectionThread.getRequestSender() == null) {
            return;
        }
        this.connectionThread.getRequestSender().requestSendInformation(request, callback);
    }

    /**
     * Returns requestId when the request is handed to the sender and -1 otherwise; for example,
     * requestId 7 gives 7 with a live sender and -1 before any thread exists.
     */
    public int sendNaviRequest(DppAppInfo appInfo, ResultListener<DppTaskResult<DppNaviInfo>> listener, int requestId) {
        int requestNaviInfo;
        if (this.connectionThread == null || this.connectionThread.getRequestSender() == null) {
            requestNaviInfo = -1;
        } else {
            this.connectionThread.getRequestSender().requestNaviInfo(appInfo, listener, requestId);
            requestNaviInfo = requestId;
        }
        return requestNaviInfo;
    }

    public void notifyAppSuspend() {
        if (this.connectionThread == null || this.connectionThread.getRequestSender() == null) {
            return;
        }
        this.connectionThread.getRequestSender().sendNotifyAppSuspend();
    }

    /**
     * Clears the listener and filter and forgets the thread without cancelling it, so a running
     * thread keeps going unobserved and the next startConnection creates a new one.
     */
    public void detachConnectionThread() {
        synchronized (LOCK) {
            if (this.connectionThread != null) {
                this.connectionThread.setStateListener(null);
                this.connectionThread.setPacketFilter(null);
                this.connectionThread = null;
            }
        }
    }

    /**
     * Supplies the Context that onSppConnecting uses to write preferences; until it is set, that
     * write is skipped.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setRestartEnabled(boolean restart) {
        synchronized (LOCK) {
            this.restartEnabled = restart;
        }
    }

    /**
     * Runs on the launch thread and writes the outer connectionThread field, which startConnection
     * reads only after joining this runner.
     */
    private class ConnectionRunner implements Runnable {
        private final BtService service;
        private final ClientServerMode mode;
        private final BluetoothAdapterApi adapter;

        ConnectionRunner(BtService service, ClientServerMode mode, BluetoothAdapterApi adapter) {
            this.service = service;
            this.mode = mode;
            this.adapter = adapter;
        }

        void runWithMode(ClientServerMode mode) {
          switch (mode) {
            case CLIENT:
              // The service serves as the Context for reading preferences; in CLIENT mode the
              // address is null when the API 31+ permission check fails.
              String address = SppConnectionManager.this.getBluetoothConnectAddressInMyPreferences(service);
              Logger.verbose(SppConnectionManager.TAG, "runWithMode() : mode = " + mode + ", address = " + address);
              SppConnectionManager.this.connectionThread = new BtClientConnectionThread(this.service, this.adapter, address, SppConnectionManager.this.factoryProvider);
              break;
            case SERVER:
              Logger.verbose(SppConnectionManager.TAG, "runWithMode() : mode = " + mode);
              SppConnectionManager.this.connectionThread = new BtConnectionServerThread(this.service, this.adapter, SppConnectionManager.this.factoryProvider);
              break;
            default:
              Logger.error(SppConnectionManager.TAG, "runWithMode() : Invalid mode : " + mode);
              break;
          }
          // The listener and daemon flag are set before start so they are in effect from the
          // moment the thread runs; as with Thread, a daemon does not keep the process alive.
          SppConnectionManager.this.connectionThread.setListener(SppConnectionManager.this);
          SppConnectionManager.this.connectionThread.setDaemon(true);
          SppConnectionManager.this.connectionThread.start();
        }

        @Override
        public void run() {
            runWithMode(mode);
        }

    }
}
