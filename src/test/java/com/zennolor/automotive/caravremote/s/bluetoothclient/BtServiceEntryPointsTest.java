/*
 * Drives the real BtService through the ways outside callers reach it, apart from its remote
 * screen: broadcasts sent to the application, a client bound through ServiceHost, a
 * ContentResolver query, and direct start commands to LogcatService. setUp pairs one device and
 * stores its address before any test creates the service, so every test starts with a paired,
 * remembered head unit. Tests that bind keep the ServiceHost in host, and tearDown then unbinds,
 * destroys and waits out any connection thread. Broadcast effects appear only after the test idles
 * the main looper, and they are read back from Robolectric's record of started services.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient;

import static android.os.Looper.getMainLooper;
import static com.zennolor.automotive.caravremote.s.bluetoothclient.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import app.dpp.client.ClientCallback;
import app.dpp.client.DppService;
import app.protocol.codec.DppDebugLog;

import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.DppDebugKey;
import com.zennolor.asc.cse.lch.welleza.data.DrivingStatus;
import com.zennolor.asc.cse.lch.welleza.data.NegotiationState;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.automotive.caravremote.service.bluetoothclient.util.AppPreferences;
import com.zennolor.automotive.caravremote.service.bluetoothclient.util.LogcatService;

import headunit.HeadUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The service's entry points other than the remote screen, each started the way its caller starts
 * it: the system's broadcasts, an in-process client of the binder, another app's ContentResolver,
 * an adb-style start of the log capture service.
 */
@RunWith(RobolectricTestRunner.class)
public class BtServiceEntryPointsTest {

    /**
     * Action of the debug-switch broadcast. Its boolean "debug" extra turns the service's action
     * log on, and a broadcast with no extra at all turns it off.
     */
    private static final String DEBUG_SWITCH = "com.zennolor.asc.cse.lch.dppservice.BtService.ACTION_BT_SERVICE_DEBUG";

    private Application app;
    private BluetoothDevice device;
    private SharedPreferences prefs;
    /**
     * Set only by bind(), so it stays null in tests that never bind; tearDown checks for that
     * before closing.
     */
    private ServiceHost host;
    /**
     * The service's threads can add to this list while the test thread polls it, hence the
     * synchronized wrapper. Each entry is a method name followed by Arrays.toString of its
     * arguments, for example "onDrivingStatusChanged[STOPPING]".
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds only the first argument of each onConnectionStateChanged, in arrival order, so the
     * restart test can compare where CLOSED and CONNECTED fall.
     */
    private final List<ConnectionState> states = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // pair grants the Bluetooth permissions, enables the adapter and bonds the single address;
        // get(0) is that device.
        device = ServiceHost.pair(app, "00:11:22:33:44:55").get(0);
        // Mode 0 is Context.MODE_PRIVATE. AppPreferences wraps this same file, so what is written
        // here is what the service later reads.
        prefs = app.getSharedPreferences("CarAVRemote", 0);
        AppPreferences preferences = new AppPreferences(prefs);
        // The write is bracketed by beginEdit and commitEdit, so the address is stored before any
        // test creates the service.
        preferences.beginEdit();
        preferences.setBluetoothConnectAddress(device.getAddress());
        preferences.commitEdit();
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    /** Creates the service and binds it as an in-process client does (no connection mode stored yet). */
    private DppService bind() {
        host = new ServiceHost(app);
        return host.bindClient();
    }

    private ClientCallback recordingCallback() {
        // A dynamic proxy records every ClientCallback method without each one being written out.
        // Every call returns null, which suits only methods returning void or an object.
        return (ClientCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ClientCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onConnectionStateChanged")) {
                        states.add((ConnectionState) args[0]);
                    }
                    // Only names beginning with "on" are recorded, so a state change lands both in
                    // states and in calls.
                    if (method.getName().startsWith("on")) {
                        calls.add(method.getName() + Arrays.toString(args));
                    }
                    return null;
                });
    }

    /**
     * Walks Robolectric's queue of started services, skipping starts of other components. Returns
     * the first start aimed at BtService, or null once the queue is empty. Skipped entries are
     * consumed, so a later call sees only later starts.
     */
    private Intent nextStartedBtService() {
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !new ComponentName(app, BtService.class).equals(started.getComponent())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    // --- background connection: Bluetooth and Navicon broadcasts start the service ---

    @Test
    public void backgroundConnectionLetsBluetoothAndNaviconBroadcastsStartTheService() throws Exception {
        DppService service = bind();
        // Turning the setting on is expected both to persist the flag and to broadcast the
        // connection-setting change checked below.
        service.enableBackgroundConnection(true);

        assertTrue(new AppPreferences(prefs).isBackgroundConnectionEnabled());
        // If that broadcast was never sent, findFirst().get() throws NoSuchElementException and
        // the test fails there.
        Intent setting = shadowOf(app).getBroadcastIntents().stream().filter(i ->
                "com.zennolor.jp.drivetalker.dppservice.action.CHANGE_CONNECTION_SETTING".equals(i.getAction()))
                .findFirst().get();
        assertTrue(setting.getBooleanExtra("connection_setting", false));
        // Drops the starts recorded so far, binding included, so the lookups below see only starts
        // caused by these broadcasts.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // Receivers run on the main looper, and idling it delivers the broadcast before the check.
        shadowOf(getMainLooper()).idle();
        // The "callByClass" extra names the receiver that started the service, which tells the two
        // broadcast paths apart.
        assertEquals("com.zennolor.jp.drivetalker.dppservice.BtConnectionReceiver",
                nextStartedBtService().getStringExtra("callByClass"));
        app.sendBroadcast(new Intent("jp.co.denso.navicon.view.nspp_disconnect"));
        shadowOf(getMainLooper()).idle();
        assertEquals("com.zennolor.jp.drivetalker.dppservice.NaviconConnectBroadcastReceiver",
                nextStartedBtService().getStringExtra("callByClass"));

        // With the setting off, neither broadcast may start the service, so the queue must hold no
        // BtService start.
        service.enableBackgroundConnection(false);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        app.sendBroadcast(new Intent("jp.co.denso.navicon.view.nspp_disconnect"));
        shadowOf(getMainLooper()).idle();
        assertNull(nextStartedBtService());
    }

    @Test
    public void installingAnAppStopsTheServiceOnlyWhenThatAppTakesOverTheLink() {
        bind();

        // An added package with an unrelated name must leave the service running; only the package
        // named in the second broadcast makes it stop itself.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(host.service.get()).isStoppedBySelf());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.zennolor.asc.cse.lch.dppservice")));
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test
    public void debugSwitchWithoutExtrasTurnsTheLogOff() {
        bind();
        host.service.startCommand(0, 1); // the first start registers the monitor

        // The extra set to true enables the key. The next broadcast carries no extra and must
        // disable it.
        app.sendBroadcast(new Intent(DEBUG_SWITCH).putExtra("debug", true));
        shadowOf(getMainLooper()).idle();
        assertTrue(DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION));
        app.sendBroadcast(new Intent(DEBUG_SWITCH));
        shadowOf(getMainLooper()).idle();
        assertFalse(DppDebugLog.isEnabled(DppDebugKey.LOG_BT_SERVICE_ACTION));
    }

    // --- the binder's client API ---

    @Test
    public void clientRebindingWithActionAndPackageIsServedLikeItsBind() {
        bind();
        // Carries an action and a package but no component, the form a client uses when it binds
        // by action.
        Intent byAction = new Intent("com.zennolor.automotive.caravremote.s.BIND").setPackage(app.getPackageName());

        assertNotNull(host.service.get().onBind(byAction));
        host.service.get().onUnbind(byAction);
        host.service.get().onRebind(byAction);
        // Advances the main looper by three seconds, so any work posted by the unbind and rebind
        // has run before the service is checked for stopping itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test
    public void newClientIsToldTheStatesAndTheStoredModeDrivesTheRestartedLink() throws Exception {
        DppService service = bind();
        // Registering makes the service report its current states at once, and idling delivers
        // them. The expected order is connection, negotiation, driving status, then outputs.
        service.registerCallback(recordingCallback());
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList(
                "onConnectionStateChanged[" + ConnectionState.STOP + ", " + ConnectionErrorCode.NONE + "]",
                "onNegotiationResult[" + NegotiationState.NOT_NEGOTIATED + ", 1, null]",
                "onDrivingStatusChanged[" + DrivingStatus.STOPPING + "]",
                "onOutputStates[null, null, null]"), calls);

        // This is the first time a mode is stored; bind() leaves none.
        service.setClientServerMode(ClientServerMode.CLIENT);
        assertEquals(ClientServerMode.CLIENT, service.getClientServerMode());
        // The head unit is attached before the restart, so the client-mode link finds a peer on
        // the device's socket.
        ServiceHost.attach(new HeadUnit(AudioSource.FM), device);
        service.restartConnectionThread();
        waitFor(() -> states.contains(ConnectionState.CONNECTED));

        // a restart while connected closes this link and opens a new one
        service.restartConnectionThread();
        // Resets the shadow devices and attaches a new head unit, because the restarted link needs
        // a fresh socket to answer on.
        ShadowBluetoothDevice.reset();
        ServiceHost.attach(new HeadUnit(AudioSource.FM), device);
        // The condition passes once a CONNECTED follows the first CLOSED. The contains check is
        // needed because with no CLOSED, indexOf gives -1 and any CONNECTED would satisfy the
        // first part alone.
        waitFor(() -> states.lastIndexOf(ConnectionState.CONNECTED) > states.indexOf(ConnectionState.CLOSED)
                && states.contains(ConnectionState.CLOSED));
    }

    // --- the preference provider other apps query ---

    @Test
    public void preferenceProviderQueryGivesTheStoredModeStateAndAddress() {
        // The provider is expected to return these two values plus the address stored in setUp.
        AppPreferences preferences = new AppPreferences(prefs);
        preferences.beginEdit();
        preferences.setConnectionMode(ClientServerMode.CLIENT);
        preferences.setConnectionThreadWorking(true);
        preferences.commitEdit();

        // The query passes no projection, selection or sort. The columns are read by position: 0
        // is the mode's toString, 1 is the thread flag as the text "true", and 2 is the address.
        Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.zennolor.automotive.caravremote.s.preference"), null, null, null, null);

        assertTrue(cursor.moveToFirst());
        assertEquals(ClientServerMode.CLIENT.toString(), cursor.getString(0));
        assertEquals("true", cursor.getString(1));
        assertEquals(device.getAddress(), cursor.getString(2));
    }

    // --- log capture ---

    @Test
    public void logcatStartThenStopReturnsAndStopsTheService() throws Exception {
        // Built and created on its own, with no BtService involved.
        ServiceController<LogcatService> logcat = Robolectric.buildService(LogcatService.class).create();
        logcat.get().onStartCommand(new Intent("com.zennolor.asc.cse.lch.dppservice.action.START_LOGCAT")
                .putExtra("com.zennolor.asc.cse.lch.dppservice.extra.PARAM_FILE_PATH",
                        app.getFilesDir() + "/log.txt"), 0, 1);
        // Gives the capture started above time to get going before the stop command arrives.
        Thread.sleep(200);

        // The stop runs on a separate daemon thread, so a stop that blocks cannot hang the run.
        // join waits at most 5 s, and isAlive then shows whether the command returned.
        Thread stop = new Thread(() -> logcat.get().onStartCommand(
                new Intent("com.zennolor.asc.cse.lch.dppservice.action.STOP_LOGCAT"), 0, 2));
        stop.setDaemon(true);
        stop.start();
        stop.join(5000);

        assertFalse(stop.isAlive());
        assertTrue(shadowOf(logcat.get()).isStoppedBySelf());
    }
}
