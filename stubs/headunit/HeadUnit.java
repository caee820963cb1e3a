/*
 * Stand-in for the car's audio/video head unit, the Bluetooth SPP device the app remote-controls.
 * It is not part of the app and is compiled for tests only. It is reached through Robolectric's
 * Bluetooth shadows: the app's own code opens the RFCOMM socket; the stand-in holds the other ends
 * of that socket's streams (or, in server mode, connects to the socket the app listens on).
 *
 * It speaks the protocol as the app implements it, with the project's own PacketCodec and packet
 * classes, from one long-lived thread: it acknowledges every data frame at once, answers the
 * connection request (base protocol version) and the target-list request (feature list), keeps a
 * current audio source, answers an audio-source request and the release of a change-source command
 * with an audio-source notice (the next source), and keeps every remote command received, in order.
 * What it sends follows from what it reads. A test can make it stop acknowledging or answering, or
 * change its source as its user does.
 * On a phone the main thread runs along with the link; under Robolectric it runs only when the test
 * lets it, and the app's link thread makes its reply timer there: so the unit acknowledges the
 * connection request only once the main looper has nothing due (or after 5 s).
 */
package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.MessageQueue;

import app.protocol.codec.PacketCodec;

import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteActionEvent;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.EmptyMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.FrameType;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import com.zennolor.asc.cse.poi.ocean2nd.data.TargetListResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.RemoteCommandNotice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HeadUnit {

    private final PacketCodec codec = new PacketCodec();

    private final List<AudioSource> sources;

    private int sourceIndex = 0;

    /** Salt of the connection answer; this one is the version the app supports. */
    private int[] baseProtocolVersion = {0, 0, 0, 0, 0, 2, 0, 0};

    private int[] features = {6, 0, 0};

    private volatile boolean acknowledging = true;

    private volatile boolean answering = true;

    private final List<PacketType> received = new ArrayList<>();

    private final List<RemoteCommandNotice> commands = new ArrayList<>();

    private InputStream fromApp;

    private OutputStream toApp;

    /**
     * @param sources the sources a change-source command steps through; the first is current
     */
    public HeadUnit(AudioSource... sources) {
        this.sources = Arrays.asList(sources);
    }

    /** Salt of the connection answer: the 8-byte base protocol version. */
    public HeadUnit baseProtocolVersion(int... version) {
        this.baseProtocolVersion = version;
        return this;
    }

    /** Target list: feature code, major, minor for each entry. */
    public HeadUnit features(int... codeMajorMinor) {
        this.features = codeMajorMinor;
        return this;
    }

    /** Whether data frames from the app are acknowledged. */
    public void setAcknowledging(boolean acknowledging) {
        this.acknowledging = acknowledging;
    }

    /** Whether requests from the app are answered. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** Takes the other ends of the streams of the socket the app opened (client mode). */
    public void attach(BluetoothSocket appSocket) {
        fromApp = shadowOf(appSocket).getOutputStreamSink();
        toApp = shadowOf(appSocket).getInputStreamFeeder();
        Thread thread = new Thread(this::run, "HeadUnit");
        thread.setDaemon(true);
        thread.start();
    }

    /** Connects to the socket the app listens on (server mode). */
    public void connectTo(BluetoothServerSocket listening, BluetoothDevice self) {
        attach(shadowOf(listening).deviceConnected(self));
    }

    /** The user changes the source on the unit itself: the next source, told to the app with an audio-source notice. */
    public void changeSource() throws IOException {
        synchronized (this) {
            sourceIndex = (sourceIndex + 1) % sources.size();
        }
        sendAudioSource();
    }

    public synchronized AudioSource getAudioSource() {
        return sources.get(sourceIndex);
    }

    /** Opcodes of the data frames received, in order. */
    public synchronized List<PacketType> getReceived() {
        return new ArrayList<>(received);
    }

    /** Remote commands received, in order. */
    public synchronized List<RemoteCommandNotice> getCommands() {
        return new ArrayList<>(commands);
    }

    private void run() {
        try {
            while (true) {
                BtMessage packet = codec.readPacket(fromApp);
                if (packet == null || packet.getCategory() != FrameType.DATA) {
                    continue;
                }
                synchronized (this) {
                    received.add(packet.getType());
                    if (packet instanceof RemoteCommandNotice) {
                        commands.add((RemoteCommandNotice) packet);
                    }
                }
                if (packet.getType() == PacketType.AUTHEN_CONNECTION_REQ) {
                    awaitMainLooper();
                }
                if (acknowledging) {
                    send(EmptyMessage.getInstance());
                }
                if (answering) {
                    answer(packet);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the app closed its side of the link
        }
    }

    private static void awaitMainLooper() throws InterruptedException {
        MessageQueue main = Looper.getMainLooper().getQueue();
        for (int i = 0; i < 250 && !main.isIdle(); i++) {
            Thread.sleep(20);
        }
    }

    private void answer(BtMessage packet) throws IOException, InterruptedException {
        switch (packet.getType()) {
            case AUTHEN_CONNECTION_REQ: {
                byte[] payload = new byte[25];
                byte[] key = "STANDIN".getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(key, 0, payload, 1, key.length);
                for (int i = 0; i < 8; i++) {
                    payload[17 + i] = (byte) baseProtocolVersion[i];
                }
                send(PacketCodec.createPacket(FrameType.DATA, PacketType.AUTHEN_CONNECTION_RES, payload));
                break;
            }
            case TARGET_LIST_REQ: {
                List<TargetListResponse.FeatureVersion> entries = new ArrayList<>();
                for (int i = 0; i + 2 < features.length; i += 3) {
                    entries.add(new TargetListResponse.FeatureVersion(
                            (byte) features[i], (byte) features[i + 1], (byte) features[i + 2]));
                }
                TargetListResponse response = new TargetListResponse();
                response.setEntries(entries);
                send(response);
                break;
            }
            case REMOTE_CONTROL_COMMAND_INSTRUCTION: {
                RemoteCommandNotice command = (RemoteCommandNotice) packet;
                if (command.getRemoteAction() == RemoteAction.CHANGE_SOURSE
                        && command.getRemoteActionEvent() == RemoteActionEvent.RELEASE) {
                    synchronized (this) {
                        sourceIndex = (sourceIndex + 1) % sources.size();
                    }
                    // the unit takes a moment to switch the source
                    Thread.sleep(50);
                    sendAudioSource();
                }
                break;
            }
            case REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION:
                sendAudioSource();
                break;
            default:
                break;
        }
    }

    private void sendAudioSource() throws IOException {
        byte[] payload = {0, getAudioSource().getCode(), 0, 0, 0};
        send(PacketCodec.createPacket(FrameType.DATA, PacketType.REMOTE_CONTROL_AUDIO_SOURCE_NOTICE, payload));
    }

    private synchronized void send(BtMessage packet) throws IOException {
        codec.writePacket(toApp, packet, (byte) 1, (byte) 0x10);
    }
}
