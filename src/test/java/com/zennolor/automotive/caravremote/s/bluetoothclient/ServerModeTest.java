/*
 * Runs the service in server mode against a fake head unit that connects to the socket the service
 * listens on. A shadow of BluetoothAdapter keeps that server socket as it is created. connect()
 * waits for the socket, connects the unit, then waits for the link and at least four received
 * packets. The tests open TOC negotiations that the unit acknowledges but never answers, send
 * remote-control and audio-source events while one is open, and cancel by passing the
 * negotiation's id to setOutputMode. They then check that the held events still go out in order
 * and that a queued negotiation cancelled before it starts never runs.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.os.IBinder;
import android.os.Looper;

import app.dpp.client.DppService;
import app.dpp.client.ServiceListener;
import app.welleza.remotecontrol.EventCallback;

import com.zennolor.asc.cse.lch.welleza.data.TransferErrorCode;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteActionEvent;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteControlError;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;

import headunit.HeadUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Server mode as an outside client selects it: the service listens and the head unit connects to it;
 * negotiations (here the TOC transfer) run only in this mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerModeTest.ListeningAdapter.class)
public class ServerModeTest {

    /** The host's adapter, keeping the socket the app listens on so that the head unit can connect. */
    @Implements(BluetoothAdapter.class)
    public static class ListeningAdapter extends ShadowBluetoothAdapter {
        /**
         * Static, so it outlives each test, which is why tearDown resets it to null. It is
         * volatile because the service's thread writes it while the test thread polls it.
         */
        static volatile BluetoothServerSocket listening;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            // Delegates to ShadowBluetoothAdapter for the socket and only keeps a reference to it.
            listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
            return listening;
        }
    }

    /**
     * Set by connect(). tearDown closes it without a null check, so every test must call connect
     * first.
     */
    private ServiceHost host;
    private DppService dpp;

    @After
    public void tearDown() throws Exception {
        ListeningAdapter.listening = null;
        host.close();
    }

    /** Selects server mode as an outside client does and lets the head unit connect. */
    private HeadUnit connect(HeadUnit unit) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Sets both the enabled flag and the reported state. ServiceHost.pair is not used here, so
        // the car device is not bonded.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        host = new ServiceHost(app);
        dpp = host.bindClient();

        // The mode is stored first, and switching the sequence afterwards makes the service open
        // the listening socket awaited next.
        dpp.setClientServerMode(ClientServerMode.SERVER);
        dpp.switchConnectionSequencePattern();
        await("listening", () -> ListeningAdapter.listening != null);
        unit.connectTo(ListeningAdapter.listening, car);
        await("connected", dpp::isBtConnected);
        // Four packets make up the handshake; the first test checks their exact order.
        await("handshake done", () -> unit.getReceived().size() >= 4);
        return unit;
    }

    @Test
    public void storedServerModeListensAndHandshakesWithConnectingHeadUnit() throws Exception {
        HeadUnit unit = connect(new HeadUnit(AudioSource.FM));

        assertEquals(List.of(PacketType.AUTHEN_CONNECTION_REQ, PacketType.TARGET_LIST_REQ,
                PacketType.AUTHEN_CONNECTION_NOTICE, PacketType.APPLICATION_AVAILABLE_NOTICE), unit.getReceived());
        assertTrue(dpp.getNaviVersion().isTargetListSupported());
    }

    // --- a TOC negotiation (the unit has no TOC: it acknowledges and never answers) while other events come ---

    @Test
    public void sourceChangedOnTheUnitDuringNegotiationIsShownAndQueuedRequestStillSent() throws Exception {
        // changeSource makes the unit switch away from FM; the test then waits for USB, the other
        // source given.
        HeadUnit unit = connect(new HeadUnit(AudioSource.FM, AudioSource.USB));
        List<AudioSource> sources = Collections.synchronizedList(new ArrayList<>());
        dpp.registerRemoteControlCallback(new EventCallback.Stub() {
            @Override
            public void onRemoteEvent(AudioSource source, RemoteControlError error) {
                sources.add(source);
            }
        });
        // The returned id is what setOutputMode takes later to cancel this negotiation.
        int toc = dpp.requestTocDataReceive(recording(new ArrayList<>()));
        // One CUSTOM_COMMAND_REQ at the unit means the TOC request went out.
        await("TOC requested", () -> customCommands(unit) == 1);

        // Sent while the negotiation is open, so it is held rather than sent.
        dpp.requestAudioSourceTransmission();
        shadowOf(Looper.getMainLooper()).idle();
        unit.changeSource();
        await("the unit's new source shown", () -> sources.contains(AudioSource.USB));

        dpp.setOutputMode(toc); // the client cancels the negotiation
        await("the source request sent after it", () -> unit.getReceived()
                .contains(PacketType.REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION));
    }

    @Test
    public void eventsQueuedDuringNegotiationGoOutInTheirOrder() throws Exception {
        HeadUnit unit = connect(new HeadUnit(AudioSource.FM));
        // the waiting loop takes the queued events out and puts them back until the negotiation ends
        for (int round = 1; round <= 5; round++) {
            int toc = dpp.requestTocDataReceive(recording(new ArrayList<>()));
            // Each earlier round sent a TOC request plus, once cancelled, an end notice. So round
            // r adds up to 2r−1 custom commands, for example 5 in round 3.
            int sent = 2 * round - 1;
            await("TOC requested", () -> customCommands(unit) == sent);
            dpp.sendRemoteControl(RemoteAction.VOLUME_UP, RemoteActionEvent.PRESS_START);
            dpp.sendRemoteControl(RemoteAction.VOLUME_UP, RemoteActionEvent.RELEASE);
            dpp.requestAudioSourceTransmission();
            shadowOf(Looper.getMainLooper()).idle();
            // A short pause while the events sit queued before the negotiation is cancelled.
            Thread.sleep(50);
            dpp.setOutputMode(toc);
            // Every round sends one audio-source instruction, so after round r the unit has
            // received r of them.
            int polls = round;
            await("queued events sent", () -> Collections.frequency(unit.getReceived(),
                    PacketType.REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION) == polls);

            List<PacketType> received = unit.getReceived();
            // The last three packets must be the two command instructions followed by the
            // audio-source instruction, the order they were sent in.
            assertEquals(List.of(PacketType.REMOTE_CONTROL_COMMAND_INSTRUCTION, PacketType.REMOTE_CONTROL_COMMAND_INSTRUCTION,
                    PacketType.REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION),
                    received.subList(received.size() - 3, received.size()));
        }
    }

    @Test
    public void negotiationCancelledWhileQueuedIsNotRun() throws Exception {
        HeadUnit unit = connect(new HeadUnit(AudioSource.FM));
        List<TransferErrorCode> first = new ArrayList<>();
        List<TransferErrorCode> second = new ArrayList<>();
        int running = dpp.requestTocDataReceive(recording(first));
        await("TOC requested", () -> customCommands(unit) == 1);

        // Requested while the first negotiation is still running, so it waits behind it.
        int queued = dpp.requestTocDataReceive(recording(second));
        // The queued negotiation is cancelled first and the running one second.
        dpp.setOutputMode(queued);
        dpp.setOutputMode(running);
        dpp.requestAudioSourceTransmission();
        await("the events after it handled", () -> unit.getReceived()
                .contains(PacketType.REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION));

        // Only the running negotiation reports a local cancel. The queued one reports nothing,
        // which shows it never started.
        assertEquals(List.of(TransferErrorCode.CANCELED_FROM_LOCAL), first);
        assertEquals(List.of(), second);
        assertEquals(2, customCommands(unit)); // the first request and its end notice
    }

    /**
     * Accepts every offered chunk, ignores chunk progress, and records only receive errors into
     * the given list.
     */
    private static ServiceListener recording(List<TransferErrorCode> errors) {
        return new ServiceListener.Stub() {
            @Override
            public void acknowledgeChunk(int chunkId) {
            }

            @Override
            public void onChunkReceived(int fileId, int chunkId) {
            }

            @Override
            public void onReceiveError(TransferErrorCode error, int fileId) {
                errors.add(error);
            }

            @Override
            public int getReceivedCount() {
                return 0;
            }

            @Override
            public boolean offerData(int fileId, byte[] data) {
                return true;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
    }

    private static int customCommands(HeadUnit unit) {
        return Collections.frequency(unit.getReceived(), PacketType.CUSTOM_COMMAND_REQ);
    }

    /**
     * Polls up to 500 times, 20 ms apart, idling the main looper between polls. A final check
     * fails with the given description.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.call());
    }
}
