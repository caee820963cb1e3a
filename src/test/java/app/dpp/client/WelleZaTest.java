package app.dpp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zennolor.asc.cse.lch.drivepassbase.DrivePassApplication;
import com.zennolor.asc.cse.lch.welleza.command.DppCommand;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.DrivingStatus;
import com.zennolor.asc.cse.lch.welleza.data.KeyState;
import com.zennolor.asc.cse.lch.welleza.data.KeyType;
import com.zennolor.asc.cse.lch.welleza.data.NegotiationState;
import com.zennolor.asc.cse.lch.welleza.data.OutputState;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppTouchEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The application installs WelleZa: every resumed activity starts and binds BtService, registers
 * the client callback, and pausing unregisters and unbinds.
 */
@RunWith(RobolectricTestRunner.class)
public class WelleZaTest {
    static final String PKG = "com.zennolor.automotive.caravremote.s";
    static final String SERVICE = PKG + ".bluetoothclient.BtService";

    private DrivePassApplication app;
    private ShadowApplication shadowApp;
    private RecordingDppService service;
    private final List<Object> events = new ArrayList<Object>();
    private Thread eventThread;

    @Before
    public void setUp() {
        app = (DrivePassApplication) RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        service = new RecordingDppService();
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(PKG, SERVICE), service);
    }

    @Test
    public void resumedActivityBindsServiceAndRelaysEventsUntilPaused() throws Exception {
        app.getClient().addListener(listener);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowApp.getNextStartedService();
        assertEquals(new ComponentName(PKG, SERVICE), started.getComponent());
        assertNotNull(service.callback);
        assertTrue(service.calls.contains("notifyActivityChanged(" + Activity.class.getName() + ")"));

        // the service calls back from its own thread; the listener hears it on the main thread
        Thread binderThread = new Thread(() -> {
            try {
                service.callback.onConnectionStateChanged(ConnectionState.CONNECTED, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        binderThread.start();
        binderThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertSame(ConnectionState.CONNECTED, events.get(0));
        assertSame(Looper.getMainLooper().getThread(), eventThread);

        controller.pause();
        assertTrue(service.calls.contains("unregisterCallback(7)"));
        assertEquals(2, shadowApp.getUnboundServiceConnections().size()); // WelleZa and the remote-control session
    }

    @Test
    public void failedUnregisterStillUnbinds() {
        service.failing.add("unregisterCallback");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause();
        assertEquals(2, shadowApp.getUnboundServiceConnections().size());
    }

    private final DppListener listener = new DppListener() {
        private void record(Object event) {
            events.add(event);
            eventThread = Thread.currentThread();
        }
        @Override public void onConnectionStateChanged(ConnectionState state, ConnectionErrorCode error) { record(state); }
        @Override public void onNegotiationStateChanged(NegotiationState state, int error, DppNaviInfo naviInfo) { record(state); }
        @Override public void onRemoteTouch(DppTouchEvent event) { record(event); }
        @Override public void onOutputStateChanged(OutputState a, OutputState b, OutputState c) { record(a); }
        @Override public void onDrivingStatusChanged(DrivingStatus status) { record(status); }
        @Override public void onServiceDisconnected() { record("disconnected"); }
        @Override public void onCommand(DppCommand command) { record(command); }
        @Override public void onServiceConnected() { record("connected"); }
        @Override public void onKeyStateChanged(KeyType type, KeyState state) { record(state); }
    };
}
