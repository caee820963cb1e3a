/*
 * Tests the Bluetooth link between the real service and a simulated head unit through the app's
 * own clients. setUp stores the device address and client mode, and registers listeners that
 * record connection states, error codes and audio sources. connect() starts the host, resumes an
 * activity so the clients bind, and then attaches the unit. connected() also waits for the
 * handshake to finish. Tests either change how the unit behaves (protocol version, features,
 * acknowledging, answering) or drive the session, then check the packets the unit received against
 * what the listeners recorded.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient;

import static android.os.Looper.getMainLooper;
import static com.zennolor.automotive.caravremote.s.bluetoothclient.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;

import app.dpp.client.DppListener;
import app.dpp.client.DppService;
import app.welleza.remotecontrol.RemoteControlSession;

import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.FunctionVersion;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteActionEvent;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteControlError;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.RemoteCommandNotice;
import com.zennolor.automotive.caravremote.s.MyApplication;
import com.zennolor.automotive.caravremote.s.bluetoothclient.activity.VersionUpdateActivity;
import com.zennolor.automotive.caravremote.s.utils.BluetoothAddressStore;

import headunit.HeadUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Bluetooth link jobs with the real BtService and the stand-in head unit: the app's own
 * clients (WelleZa, RemoteControlSession) bind the service as a resumed activity does.
 */
@RunWith(RobolectricTestRunner.class)
public class BtLinkHeadUnitTest {

    private MyApplication app;
    private BluetoothDevice device;
    private ServiceHost host;
    private ActivityController<Activity> activity;
    private RemoteControlSession session;
    /**
     * Filled from the link callbacks, hence the synchronized lists. Each state is stored at the
     * same index as its error code, so errors.get(states.indexOf(...)) pairs them.
     */
    private final List<ConnectionState> states = Collections.synchronizedList(new ArrayList<>());
    private final List<ConnectionErrorCode> errors = Collections.synchronizedList(new ArrayList<>());
    /**
     * Sources and their errors are appended together, so one index pairs a source with its error,
     * which may be null.
     */
    private final List<AudioSource> sources = new ArrayList<>();
    private final List<RemoteControlError> sourceErrors = new ArrayList<>();

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        device = ServiceHost.pair(app, "00:11:22:33:44:55").get(0);
        // The preferences name and fields must match what the service reads, or it would not know
        // which device to connect to.
        BluetoothAddressStore store = new BluetoothAddressStore(app.getSharedPreferences("CarAVRemote", 0));
        store.beginEdit();
        store.storeBluetoothConnectAddress(device.getAddress());
        store.storeConnectionMode(ClientServerMode.CLIENT);
        store.commit();

        // A dynamic proxy implements DppListener, so only onConnectionStateChanged needs handling.
        // Every other callback returns null, which any void method accepts.
        app.getClient().addListener((DppListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DppListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onConnectionStateChanged")) {
                        states.add((ConnectionState) args[0]);
                        errors.add((ConnectionErrorCode) args[1]);
                    }
                    return null;
                }));
        session = app.getRemoteControlSession();
        session.addListener((source, error) -> {
            sources.add(source);
            sourceErrors.add(error);
        });
    }

    @After
    public void tearDown() throws Exception {
        // Turns off the session's connection flags, which also stops any source polling that a
        // test switched on.
        session.updateConnection(false, false);
        if (host != null) {
            host.close();
        }
    }

    /** The host's part: starts and binds the service, resumes an activity, and lets the head unit answer. */
    private HeadUnit connect(HeadUnit headUnit) throws Exception {
        host = new ServiceHost(app);
        // The resumed activity is what makes the app's clients bind the service.
        activity = Robolectric.buildActivity(Activity.class).setup();
        // the connection thread's reply timer is made on the main looper: let it run before the unit answers
        shadowOf(getMainLooper()).idle();
        return ServiceHost.attach(headUnit, device);
    }

    private HeadUnit connected(HeadUnit headUnit) throws Exception {
        connect(headUnit);
        // Both conditions are needed: the unit has received the last handshake packet, and the
        // client has reported CONNECTED.
        waitFor(() -> headUnit.getReceived().contains(PacketType.APPLICATION_AVAILABLE_NOTICE)
                && states.contains(ConnectionState.CONNECTED));
        return headUnit;
    }

    // --- jobs ---

    @Test
    public void connectsWithHandshakeAndRemoteControlUsable() throws Exception {
        HeadUnit headUnit = connected(new HeadUnit(AudioSource.FM));

        // The exact handshake order: authentication request, target list request, authentication
        // notice, application-available notice.
        assertEquals(List.of(PacketType.AUTHEN_CONNECTION_REQ, PacketType.TARGET_LIST_REQ,
                PacketType.AUTHEN_CONNECTION_NOTICE, PacketType.APPLICATION_AVAILABLE_NOTICE), headUnit.getReceived());
        // Feature code 6 is the remote-control function, the same code that the features(6, 1, 0)
        // test uses. get() fails the test if the client did not record that function.
        FunctionVersion remoteControl = app.getClient().getFunctionVersions().stream()
                .filter(f -> f.getFeatureCode() == 6).findFirst().get();
        assertTrue(remoteControl.getVersion() >= 0);
    }

    @Test
    public void remoteCommandArrivesAsPressThenRelease() throws Exception {
        HeadUnit headUnit = connected(new HeadUnit(AudioSource.FM));

        session.pressAction(RemoteAction.VOLUME_UP);
        shadowOf(getMainLooper()).idle();
        // Holding the key for 250 ms gives the session time to send PRESSING repeats between the
        // start and the release.
        Thread.sleep(250);
        session.releaseAction(RemoteAction.VOLUME_UP);
        waitFor(() -> headUnit.getCommands().size() > 1 && last(headUnit).getRemoteActionEvent() == RemoteActionEvent.RELEASE);

        List<RemoteCommandNotice> commands = headUnit.getCommands();
        assertEquals(RemoteActionEvent.PRESS_START, commands.get(0).getRemoteActionEvent());
        for (RemoteCommandNotice command : commands) {
            assertEquals(RemoteAction.VOLUME_UP, command.getRemoteAction());
        }
        // Every command between the first and the last must be PRESSING. With only two commands
        // this sublist is empty.
        for (RemoteCommandNotice command : commands.subList(1, commands.size() - 1)) {
            assertEquals(RemoteActionEvent.PRESSING, command.getRemoteActionEvent());
        }
    }

    @Test
    public void sourceRequestAndChangeSourceBringTheHeadUnitsSource() throws Exception {
        HeadUnit headUnit = connected(new HeadUnit(AudioSource.FM, AudioSource.USB));

        session.updateConnection(true, true);
        waitFor(() -> sources.contains(AudioSource.FM));
        session.pressAction(RemoteAction.CHANGE_SOURSE);
        session.releaseAction(RemoteAction.CHANGE_SOURSE);
        waitFor(() -> sources.contains(AudioSource.USB));

        assertEquals(AudioSource.USB, headUnit.getAudioSource());
        // A change of source is reported first as SOURCE_CHANGING and then as the new source, with
        // no error.
        assertEquals(AudioSource.SOURCE_CHANGING, sources.get(sources.indexOf(AudioSource.USB) - 1));
        assertNull(sourceErrors.get(sources.indexOf(AudioSource.USB)));
    }

    @Test
    public void audioSourceIsPolledEvery3sWhileConnectedAndInFront() throws Exception {
        HeadUnit headUnit = connected(new HeadUnit(AudioSource.FM));
        long start = System.currentTimeMillis();
        session.updateConnection(true, true);
        // A wait for the second poll that ends after at least 2900 ms fits a period of about 3 s.
        waitFor(() -> polls(headUnit) == 2);
        assertTrue(System.currentTimeMillis() - start >= 2900);

        // Leaving the foreground stops the polling: 3.5 s later the count is still 2.
        session.updateConnection(false, true);
        Thread.sleep(3500);
        assertEquals(2, polls(headUnit));
    }

    @Test
    public void pausedActivityUnbindsAndItsClientsHearNoMoreEvents() throws Exception {
        connected(new HeadUnit(AudioSource.FM));
        activity.pause();
        // Pausing the activity unbinds two connections, as the trailing comment says.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size()); // WelleZa and the session
        states.clear();
        sources.clear();

        // The events that close() causes must not reach the clients, because they are now unbound.
        host.close(); // the link closes: DISCONNECTED, CLOSED and the INVALID source go to registered clients
        host = null;
        assertEquals(List.of(), states);
        assertEquals(List.of(), sources);
    }

    @Test
    public void lastUnbindStopsTheServiceAfterTwoSeconds() throws Exception {
        connected(new HeadUnit(AudioSource.FM));

        // onUnbind is called directly to act as the last client leaving. The stop is expected at
        // 2000 ms, not yet at 1900 ms.
        host.service.get().onUnbind(new Intent(app, BtService.class));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(shadowOf(host.service.get()).isStoppedBySelf());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test
    public void unsupportedBaseProtocolVersionIsRefused() throws Exception {
        // The unit reports a base protocol version that the app does not support. The link closes
        // with a compatibility error.
        HeadUnit headUnit = connect(new HeadUnit(AudioSource.FM).baseProtocolVersion(0, 0, 0, 0, 0, 3, 0, 0));
        waitFor(() -> states.contains(ConnectionState.CLOSED));

        assertEquals(ConnectionErrorCode.CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR,
                errors.get(states.indexOf(ConnectionState.CLOSED)));
        assertFalse(states.contains(ConnectionState.CONNECTED));
        waitFor(() -> headUnit.getReceived().contains(PacketType.AUTHEN_CONNECTION_NOTICE));
        // The authentication notice still arrives, but the target list is never requested after
        // the refusal.
        assertFalse(headUnit.getReceived().contains(PacketType.TARGET_LIST_REQ));
    }

    @Test
    public void newerRemoteControlMajorShowsTheUpdateScreen() throws Exception {
        // A remote-control feature with major version 1 closes the link with a compatibility error
        // and opens the update screen.
        connect(new HeadUnit(AudioSource.FM).features(6, 1, 0));
        waitFor(() -> states.contains(ConnectionState.CLOSED));

        assertEquals(ConnectionErrorCode.CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR,
                errors.get(states.indexOf(ConnectionState.CLOSED)));
        assertEquals(new ComponentName(app, VersionUpdateActivity.class),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    // --- rules and error paths ---

    @Test
    public void targetListWithoutRemoteControlIsRefusedWithoutUpdateScreen() throws Exception {
        HeadUnit headUnit = connect(new HeadUnit(AudioSource.FM).features(4, 0, 0));
        waitFor(() -> states.contains(ConnectionState.CLOSED));

        assertEquals(ConnectionErrorCode.CONNECTING_FAILED_COMPATIBILITY_VERSION_ERROR,
                errors.get(states.indexOf(ConnectionState.CLOSED)));
        assertFalse(states.contains(ConnectionState.CONNECTED));
        assertFalse(headUnit.getReceived().contains(PacketType.APPLICATION_AVAILABLE_NOTICE));
        // A target list without feature 6 is refused, but no update activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void frameNotAcknowledgedIsSentThreeTimesThenTheLinkCloses() throws Exception {
        HeadUnit headUnit = connected(new HeadUnit(AudioSource.FM));
        // The unit stops acknowledging and answering, so each frame the app sends goes without an
        // acknowledgement.
        headUnit.setAcknowledging(false);
        headUnit.setAnswering(false);

        DppService.DppServiceStub.asInterface(host.binder).requestAudioSourceTransmission();
        waitFor(() -> states.contains(ConnectionState.CLOSED));

        // The instruction is sent 3 times in total before the link gives up.
        assertEquals(3, Collections.frequency(headUnit.getReceived(),
                PacketType.REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION));
        // CLOSED comes straight after DISCONNECTED, and this closing carries no error code.
        assertEquals(states.indexOf(ConnectionState.DISCONNECTED) + 1, states.indexOf(ConnectionState.CLOSED));
        assertEquals(ConnectionErrorCode.NONE, errors.get(states.indexOf(ConnectionState.CLOSED)));
    }

    @Test
    public void unansweredChangeSourceGivesNoResponseAndKeepsTheSource() throws Exception {
        HeadUnit headUnit = connected(new HeadUnit(AudioSource.FM, AudioSource.USB));
        session.updateConnection(true, true);
        waitFor(() -> sources.contains(AudioSource.FM));
        headUnit.setAnswering(false);

        session.pressAction(RemoteAction.CHANGE_SOURSE);
        session.releaseAction(RemoteAction.CHANGE_SOURSE);
        // Waits until exactly one RELEASE has reached the unit.
        waitFor(() -> Collections.frequency(headUnit.getCommands().stream()
                .map(RemoteCommandNotice::getRemoteActionEvent).toList(), RemoteActionEvent.RELEASE) == 1);
        // Advances the looper 3 seconds so the wait for an answer runs out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(AudioSource.FM, sources.get(sources.size() - 1));
        // Without an answer the session reports the old source FM with NO_RESPONSE, and the unit
        // itself stays on FM.
        assertEquals(RemoteControlError.NO_RESPONSE, sourceErrors.get(sourceErrors.size() - 1));
        assertEquals(AudioSource.FM, headUnit.getAudioSource());
    }

    private static int polls(HeadUnit headUnit) {
        // Counts source-transmission instructions, which are sent both for the polling and for the
        // explicit request.
        return Collections.frequency(headUnit.getReceived(), PacketType.REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION);
    }

    private static RemoteCommandNotice last(HeadUnit headUnit) {
        // Assumes at least one command has arrived; an empty list would throw.
        List<RemoteCommandNotice> commands = headUnit.getCommands();
        return commands.get(commands.size() - 1);
    }
}
