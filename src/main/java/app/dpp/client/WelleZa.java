package app.dpp.client;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.DisableTouchAreaCause;
import com.zennolor.asc.cse.lch.welleza.data.DppCustomCmdWrapper;
import com.zennolor.asc.cse.lch.welleza.data.DrivingStatus;
import com.zennolor.asc.cse.lch.welleza.data.FunctionVersion;
import com.zennolor.asc.cse.lch.welleza.data.NegotiationState;
import com.zennolor.asc.cse.lch.welleza.data.OutputState;
import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;
import com.zennolor.asc.cse.lch.welleza.devel.DisplayMarkerView;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppTouchEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds to the DPP service while activities of the host application are resumed and
 * forwards service events to the registered listeners on the main thread.
 * <p/>
 * Call {@link #initWithApplication(Application)} with the running {@link Application}
 * instance, which must implement {@link DppApplication}.
 */
public class WelleZa
{
    private WelleZa self = this;
    private Instrumentation instrumentation;

    private String activityName;
    private int sessionId = -1;

    private boolean autoBind = true;
    private DppService service;
    private Activity activity;
    private boolean debugMode;

    private DisplayMarkerView markerView;
    private DppAppInfo appInfo;

    /**
     * Listeners notified of events from the service.
     */
    private List<DppListener> listeners;

    /**
     * Creates a new WelleZa interface.
     */
    public WelleZa() {
        listeners = new ArrayList<DppListener>();
    }

    /**
     * Adds the supplied {@link DppListener} to the list of
     * currently attached listeners for this client.  If this listener was already added, event
     * notifications will be duplicated.
     *
     * @param listener Listener to listen to events from this client
     */
    public void addListener(DppListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the supplied {@link DppListener} from the list of
     * currently attached listeners for this client.
     */
    public void removeListener(DppListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the application info and passes it to the service if it is bound.
     * The stored value is also registered whenever the service connects.
     *
     * @param appInfo {@link DppAppInfo} of the host application
     */
    public void setAppInfo(DppAppInfo appInfo) {
        this.appInfo = appInfo;

        if (service != null) {
            try {
                service.updateAppInfo(appInfo);
            } catch (RemoteException e) {
                Log.e("WelleZa", e.getMessage(), e);
            }
        }
    }

    public List<FunctionVersion> getFunctionVersions(){

        try{
            if(service != null){
                return service.getFunctionVersions();
            }
        }catch(RemoteException e){
            Log.e("WelleZa", e.getMessage(), e);
        }
        return null;
    }



    /**
     * Initializes the client to run inside the given application without the marker view.
     *
     * @param app the host application, which must implement {@link DppApplication}
     */
    public void initWithApplication(Application app) {
        initWithMarker(app, false);
    }

    /**
     * Initializes the client to run inside the given application. The service is started and
     * bound when an activity resumes and unbound when it pauses.
     *
     * @param app              the host application, which must implement {@link DppApplication}
     * @param enableMarkerView enable debug marker view
     */
    public void initWithMarker(Application app, boolean enableMarkerView) {
        if (!(app instanceof DppApplication)) {
            throw new RuntimeException("The Application must implment IDppApplication interface.");
        }

        instrumentation = new Instrumentation();

        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Create the marker view; it is attached to each resumed activity
        if (enableMarkerView) {
            this.markerView = new DisplayMarkerView(app);
        } else {
            this.markerView = null;
        }
    }

    /**
     * Returns true if the service is bound and reports that it is initialized.
     */
    public boolean isReady() {
        boolean result = false;

        if (service != null) {
            try {
                result = service.isServiceAvailable();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Asks the service to release its resources.
     */
    public void reset() {
        if (service != null) {
            try {
                service.restartConnectionThread();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the debug flag, which is passed to the service when it connects.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Sets the option flag on the bound service.
     *
     * @param enabled value passed to the service
     */
    public void setOptionFlag(boolean enabled) {
        if (service != null) {
            try {
                service.setOptionEnabled(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static class DppMessage {
        WelleZa client;
        Object first;
        Object second;
        Object third;

        int arg1;
        int arg2;

        public static DppMessage forClient(WelleZa client) {
            return forPayloads(client, null, null);
        }

        public static DppMessage forPayload(WelleZa client, Object first) {
            return forPayloads(client, first, null);
        }

        public static DppMessage forPayloads(WelleZa client, Object first, Object second) {
            DppMessage message = new DppMessage();
            message.client = client;
            message.first = first;
            message.second = second;
            return message;
        }

        public static DppMessage forPayloadTriple(WelleZa client, Object first, Object second,
                                                  Object third) {
            DppMessage message = new DppMessage();
            message.client = client;
            message.first = first;
            message.second = second;
            message.third = third;
            return message;
        }
    }

    // Handler to accept updates from the remote service
    private static Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            DppMessage message = (DppMessage) msg.obj;
            switch (msg.what) {
                case 1: // connection state changed
                {
                    ConnectionState connectionState = (ConnectionState) message.first;
                    ConnectionErrorCode connectionErrorCode = (ConnectionErrorCode) message.second;
                    for (DppListener listener : message.client.listeners) {
                        listener.onConnectionStateChanged(connectionState, connectionErrorCode);
                    }
                }
                break;
                case 2: // custom command received
                {
                    DppCustomCmdWrapper customCmdWrapper = (DppCustomCmdWrapper) message.first;
                    for (DppListener listener : message.client.listeners) {
                        listener.onCommand(customCmdWrapper.getCommand());
                    }
                }
                break;
                case 3: // session started
                {
                    for (DppListener listener : message.client.listeners) {
                        listener.onServiceConnected();
                    }
                }
                break;
                case 4: // session closed
                {
                    for (DppListener listener : message.client.listeners) {
                        listener.onServiceDisconnected();
                    }
                }
                break;
                case 5: // key state
                {
                    com.zennolor.asc.cse.lch.welleza.data.KeyType keyType =
                            (com.zennolor.asc.cse.lch.welleza.data.KeyType) message.first;
                    com.zennolor.asc.cse.lch.welleza.data.KeyState keyState =
                            (com.zennolor.asc.cse.lch.welleza.data.KeyState) message.second;
                    for (DppListener listener : message.client.listeners) {
                        listener.onKeyStateChanged(keyType, keyState);
                    }

                }
                break;
                case 6: // touch event received
                {
                    DppTouchEvent event = (DppTouchEvent) message.first;

                    if (message.client.activity != null && message.client.markerView != null) {
                        message.client.markerView.showTouchPoints(event.getTouchPoints());
                    }

                    for (DppListener listener : message.client.listeners) {
                        listener.onRemoteTouch(event);
                    }
                }
                break;
                case 7: // output states changed
                {
                    OutputState[] states = (OutputState[]) message.first;
                    for (DppListener listener : message.client.listeners) {
                        listener.onOutputStateChanged(states[0], states[1], states[2]);
                    }
                }
                break;
                case 8: // negotiation state changed
                {
                    NegotiationState state = (NegotiationState) message.first;
                    Integer errorCode = (Integer) message.second;
                    DppNaviInfo naviInfo = (DppNaviInfo) message.third;
                    for (DppListener listener : message.client.listeners) {
                        listener.onNegotiationStateChanged(state, errorCode, naviInfo);
                    }
                }
                break;
                case 9: // data received
                {
                    TransferListener listener = (TransferListener) message.first;
                    byte[] data = (byte[]) message.second;
                    listener.onData(data);
                }
                break;
                case 10: // transfer error
                {
                    TransferListener listener = (TransferListener) message.first;
                    TransferErrorCode errorCode = (TransferErrorCode) message.second;
                    listener.onError(errorCode, (byte) message.arg1);
                }
                break;
                case 11: // transfer progress
                {
                    TransferListener listener = (TransferListener) message.first;
                    listener.onChunkReceived(message.arg1, message.arg2);
                }
                break;
                case 12: // control completed
                {
                    ControlListener listener = (ControlListener) message.first;
                    listener.onComplete();
                }
                break;
                case 13: // control error
                {
                    ControlListener listener = (ControlListener) message.first;
                    TransferErrorCode errorCode = (TransferErrorCode) message.second;
                    listener.onError(errorCode, (byte) message.arg1);
                }
                break;
                case 14: // control progress
                {
                    ControlListener listener = (ControlListener) message.first;
                    listener.onChunkSent(message.arg1, message.arg2);
                }
                break;
                case 15: // driving status
                {
                    for (DppListener listener : message.client.listeners) {
                        listener.onDrivingStatusChanged((DrivingStatus) message.first);
                    }
                }
                break;
            }
        }
    };

    /**
     * Connection to the Bluetooth service
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            WelleZa.this.service = DppService.DppServiceStub.asInterface(binder);
            try {
                self.sessionId = WelleZa.this.service.registerCallback(self.serviceCallback);
                WelleZa.this.service.updateAppInfo(self.appInfo);
                WelleZa.this.service.setLauncherAppStarted(self.debugMode);
                WelleZa.this.service.notifyActivityChanged(self.activityName);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            WelleZa.this.service = null;
        }
    };

    /**
     * Lifecycle callback hooks for automatically binding the DPP Service.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
        public void onActivityDestroyed(Activity activity) {
        }
        public void onActivityPaused(Activity activity) {
            if (service != null && sessionId != -1) {
                try {
                    service.unregisterCallback(sessionId);
                } catch (RemoteException e) {
                    Log.e("WelleZa", e.getMessage(), e);
                }

                sessionId = -1;
            }

            if (autoBind) {
                activity.unbindService(serviceConnection);
            }

            self.activity = null;

            if (self.markerView != null) {
                ViewGroup parent = (ViewGroup) self.markerView.getParent();
                if (parent != null) {
                    parent.removeView(self.markerView);
                }
            }
        }
        public void onActivityResumed(Activity activity) {
            if (autoBind) {
                // ensure the service is running, then bind to it
                Intent intent = new Intent();
                DppConfig.AppType appType = DppConfig.appType;

                String servicePackage = "com.zennolor.asc.cse.lch.dppservice";
                String serviceClass = "com.zennolor.asc.cse.lch.dppservice.BtService";

                if (appType == DppConfig.AppType.CAR_AV_REMOTE_2) {
                    servicePackage = "com.zennolor.automotive.caravremote.s";
                    serviceClass = "com.zennolor.automotive.caravremote.s.bluetoothclient.BtService";
                } else if (appType == DppConfig.AppType.DRIVE_TALKER) {
                    servicePackage = "com.zennolor.jp.drivetalker";
                    serviceClass = "com.zennolor.jp.drivetalker.dppservice.BtService";
                }
                intent.setClassName(servicePackage, serviceClass);

                activityName = activity.getComponentName().getClassName();
                intent.putExtra("service_option", DppConfig.byteTableB);

                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appType == DppConfig.AppType.DRIVE_PASS && PackageChecker.isCompatible(activity.getApplicationContext()))
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appType == DppConfig.AppType.DRIVE_TALKER)) {
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
                activity.bindService(intent, serviceConnection, 0);
            }

            self.activity = activity;

            // Add the marker view to the activity
            if (self.markerView != null) {
                activity.addContentView(self.markerView, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            }
        }
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        public void onActivityStarted(Activity activity) {
        }
        public void onActivityStopped(Activity activity) {
        }
    };

    /**
     * Receives events from the bound service and posts them to the main-thread handler.
     */
    private ClientCallback.DppServiceCallback serviceCallback =
            new ClientCallback.DppServiceCallback() {
        @Override
        public void onConnectionStateChanged(ConnectionState state, ConnectionErrorCode errorCode) {
            messageHandler.obtainMessage(1, DppMessage.forPayloads(self, state, errorCode))
                    .sendToTarget();
        }

        @Override
        public void onKeyStateChanged(com.zennolor.asc.cse.lch.welleza.data.KeyType keyType,
                      com.zennolor.asc.cse.lch.welleza.data.KeyState keyState) {
            messageHandler.obtainMessage(5, DppMessage.forPayloads(self, keyType, keyState))
                    .sendToTarget();
        }

        @Override
        public void onTouchEvent(final DppTouchEvent touchEvent) throws RemoteException {
            try {
                // Get timing
                final long eventTime = SystemClock.uptimeMillis();

                // Get information about the first point
                final int x = touchEvent.getTouchPoints().get(0).posX;
                final int y = touchEvent.getTouchPoints().get(0).posY;

                // Map the touch phase to a MotionEvent action; other phases are ignored
                int action;
                switch (touchEvent.getTouchPoints().get(0).phase) {
                    case TOUCH_START:
                        action = MotionEvent.ACTION_DOWN;
                        downTime = eventTime;
                        break;
                    case TOUCH_UPDATE:
                        action = MotionEvent.ACTION_MOVE;
                        break;
                    case TOUCH_END:
                        action = MotionEvent.ACTION_UP;
                        break;
                    default:
                        action = -1;
                }

                // Synthesize a touch event in the system
                if (action != -1) {
                    final MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
                    instrumentation.sendPointerSync(motionEvent);
                    messageHandler.obtainMessage(6, DppMessage.forPayload(self, touchEvent)).sendToTarget();
                }
            } catch (SecurityException e) {
                WelleZa.this.service.disableTouchArea(DisableTouchAreaCause.UNKNOWN);
            }
        }
        private long downTime;

        @Override
        public void onOutputStates(OutputState aoaState,
                      OutputState htmlState,
                      OutputState btHfpState) {
            OutputState[] states = new OutputState[] {aoaState, htmlState, btHfpState};
            messageHandler.obtainMessage(7, DppMessage.forPayload(self, states))
                    .sendToTarget();
        }

        @Override
        public void onNegotiationResult(NegotiationState negotiationState, int errorCode, DppNaviInfo naviInfo) {
            messageHandler.obtainMessage(8,
                    DppMessage.forPayloadTriple(self, negotiationState, errorCode, naviInfo))
                    .sendToTarget();
        }

        @Override
        public void onSessionStarted() {
            messageHandler.obtainMessage(3, DppMessage.forClient(self)).sendToTarget();
        }

        @Override
        public void onSessionEnded() {
            messageHandler.obtainMessage(4, DppMessage.forClient(self)).sendToTarget();
        }

        @Override
        public void onDrivingStatusChanged(DrivingStatus drivingStatus) {
            messageHandler.obtainMessage(15, DppMessage.forPayload(self, drivingStatus)).sendToTarget();
        }

        @Override
        public void onCustomCommand(DppCustomCmdWrapper dppCustomCmdWrapper) {
            messageHandler.obtainMessage(2,
                    DppMessage.forPayload(self, dppCustomCmdWrapper)).sendToTarget();
        }

    };
}
