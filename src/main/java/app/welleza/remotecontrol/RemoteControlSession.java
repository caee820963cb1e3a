/*
 * Manages an app-side session with a partner remote-control service. Registered activity lifecycle
 * callbacks bind to the service when an activity resumes and unbind when it pauses, optionally
 * adding and removing a full-screen marker view. Once bound, the session registers a binder
 * callback whose events are posted to a shared Handler and fanned out to the added listeners.
 * While active, a background thread asks the service for the audio source every three seconds, and
 * pressAction and releaseAction forward button events to whatever service is currently bound.
 */
package app.welleza.remotecontrol;

import app.dpp.client.DppConfig;
import app.dpp.client.DppService;
import app.common.support.Logger;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.zennolor.asc.cse.lch.welleza.devel.DisplayMarkerView;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteActionEvent;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteControlError;

import java.util.ArrayList;
import java.util.List;

public class RemoteControlSession {

    /**
     * Shared by all sessions; each message carries its owning session so the handler can reach
     * that session's listeners, and they run on the Handler's looper thread rather than on the
     * binder thread that delivered the event.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            EventMessage event = (EventMessage) message.obj;
            // Only what 1 is handled; both payload fields are cast back from Object, and either
            // may be null when the remote side sent no value.
            switch (message.what) {
                case 1:
                    for(RemoteControlListener listener : event.owner.listeners) {
                        listener.onRemoteEvent((AudioSource) event.source, (RemoteControlError) event.error);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private RemoteControlSession self = this;

    private List<RemoteControlListener> listeners = new ArrayList<RemoteControlListener>();
    private DppService service;

    private DisplayMarkerView markerView;
    private volatile boolean active = false;

    private volatile Thread pollingThread = null;

    // 有効な間, 3秒ごとにサービスを呼び出すスレッドを起動する.
    private void startPolling() {
        // A non-null thread means one was already started for this activation, so repeated calls
        // do not start a second loop.
        if (pollingThread == null) {
            pollingThread = new Thread() {
                @Override
                public void run() {
                    // A thread that is no longer the current one (deactivated and replaced
                    // within its sleep) ends, so only one loop polls.
                    while (isActive() && pollingThread == this) {
                        // Reads the field on each pass, so after a disconnect nulls it the call is
                        // skipped until a new connection arrives.
                        if (service != null) {
                            try {
                                service.requestAudioSourceTransmission();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                // A failed remote call deactivates the session, so the loop exits
                                // at its next check.
                                setActive(false);
                            }
                        }
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            setActive(false);
                        }

                    }
                }
            };
            pollingThread.start();
        }
    }

    /**
     * リモコンのイベントを処理するためのコンポーネント群を生成し, アプリとセッションを張る.
     */
    public void attachToApplication(Application application) {
        attachWithMarker(application, false);
    }

    /**
     * リモコンのイベントを処理するコンポーネント群を有効化する.
     *
     * @param application 親アプリケーション
     * @param useMarker   マーカー表示が必要な場合はtrue.
     */
    public void attachWithMarker(Application application, boolean useMarker) {
        // Registration makes every activity's resume and pause bind and unbind the service through
        // lifecycleCallbacks.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        if (useMarker) {
            markerView = new DisplayMarkerView(application);
        } else {
            markerView = null;
        }
    }

    /**
     * リモコンのイベントを処理するサービスが有効化されているか否かを判定する.
     */
    public boolean isActive() {
        return active;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes the polling loop and the action methods skip their
            // calls until the next connection.
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Registers the event callback on each new connection so remote events reach this
            // session's Handler; a failed registration is only logged, leaving the service bound
            // but sending no events here.
            service = DppService.DppServiceStub.asInterface(binder);
            if (service != null) {
                try {
                    service.registerRemoteControlCallback(audioSourceListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 表示しているアクティビティとサービスのライフサイクルを管理するコールバック.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Unregisters the event callback before unbinding, while the binder is still usable;
            // failures are logged and unbinding proceeds anyway.
            if (service != null) {
                try {
                    service.unregisterRemoteControlCallback();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            activity.unbindService(serviceConnection);

            // Detaching the marker from its parent lets the same view be added to the next resumed
            // activity, which cannot take a view that still has a parent.
            if (markerView != null) {
                ViewGroup holder = (ViewGroup) markerView.getParent();
                if (holder != null) {
                    holder.removeView(markerView);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // 連携先アプリによってBindService()で指定するクラス名が異なるので注意
            DppConfig.AppType appType = DppConfig.appType;
            String pkg;
            String cls;
            if (appType == DppConfig.AppType.CAR_AV_REMOTE_2) {
                pkg = "com.zennolor.automotive.caravremote.s";
                cls = "com.zennolor.automotive.caravremote.s.bluetoothclient.BtService";
            } else if (appType == DppConfig.AppType.DRIVE_TALKER) {
                pkg = "com.zennolor.jp.drivetalker";
                cls = "com.zennolor.jp.drivetalker.dppservice.BtService";
            } else {
                pkg = "com.zennolor.asc.cse.lch.dppservice";
                cls = "com.zennolor.asc.cse.lch.dppservice.BtService";
            }
            Intent intent = new Intent();
            intent.setClassName(pkg, cls);
            intent.putExtra("service_option", DppConfig.byteTableB);
            // Flags 0 omit BIND_AUTO_CREATE, so the connection is made only if the service is
            // already running or is started by something else.
            activity.bindService(intent, serviceConnection, 0);
            // marker
            if (markerView != null) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                activity.addContentView(markerView, params);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}
    };


    public void addListener(RemoteControlListener listener) {
        listeners.add(listener);
    }

    private EventCallback audioSourceListener = new EventCallback.Stub() {

        @Override
        public void onRemoteEvent(AudioSource source, RemoteControlError error) {
            // Returns right after posting message 1, so the remote caller is not held while
            // listeners run.
            handler.obtainMessage(1, EventMessage.of(self, source, error)).sendToTarget();
        }
    };

    /**
     * 連携先アプリとの接続状態とフォアグラウンド状態に応じて, リモコンイベント通知サービスの維持を開始または停止する.
     *
     * @param connected  The flag of connection state between app of Device and DPP.
     * @param foreground The flag of the remote app is foreground running
     *                   or not.
     */
    public void updateConnection(boolean connected, boolean foreground) {
        Logger.debugMessage("setRemoteControlAppConnected isConnected = " + connected + ", isRemoteAppForegroundRunning = " + foreground);
        if (connected && foreground) {
            setActive(true);

            startPolling();
        } else {
            setActive(false);
            // The old thread is neither joined nor interrupted; it exits by itself at its next
            // check, up to three seconds later, even if a new thread has replaced it by then.
            pollingThread = null; // 次回起動時に新たに作り直す。
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * リモコンのボタン押下開始を連携先アプリに通知する. 連携先アプリが対応しているリモコンを有効化すること.
     *
     * @param action ボタンの種類など.
     */
    public void pressAction(RemoteAction action) {
        // Copies the field into a local so a disconnect that nulls it between the check and the
        // call cannot cause a NullPointerException.
        DppService service = this.service;
        if (service != null) {
            try {
                service.sendRemoteControl(action, RemoteActionEvent.PRESS_START);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * リモコンのボタンが離されたことを連携先アプリに通知する. 連携先アプリが対応しているリモコンを有効化すること.
     *
     * @param action ボタンの種類など.
     */
    public void releaseAction(RemoteAction action) {
        DppService service = this.service;
        if (service != null) {
            try {
                service.sendRemoteControl(action, RemoteActionEvent.RELEASE);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeListener(RemoteControlListener listener) {
        listeners.remove(listener);
    }

    /**
     * Carries the owning session and the raw event payload from the binder callback to the shared
     * Handler.
     */
    private static class EventMessage {
        RemoteControlSession owner;
        Object source;
        Object error;

        public static EventMessage of(RemoteControlSession owner, Object source, Object error) {
            EventMessage message = new EventMessage();
            message.owner = owner;
            message.source = source;
            message.error = error;

            return message;
        }
    }
}
