/*
 * Feeds hand-built frames through PacketCodec.readPacket and writes the decoded packets back with
 * sendPacketWithDefaults, requiring the written bytes to equal the input, so both directions of
 * the framing and of each packet layout are checked. Malformed frames must come back as
 * UnknownData carrying a status rather than as an exception, except for input that ends mid-frame.
 * Protocol-version judgement and per-type version lists are checked directly on PacketCodec and
 * PacketType.
 */
package app.protocol.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import app.dpp.client.DppConfig;
import app.protocol.codec.CompatibilityConstants.CompatibilityResult;

import com.zennolor.asc.cse.lch.welleza.dto.NaviVersion;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteActionEvent;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionReq;
import com.zennolor.asc.cse.poi.ocean2nd.data.AuthenConnectionRes;
import com.zennolor.asc.cse.poi.ocean2nd.data.AutoSendInformationRequest;
import com.zennolor.asc.cse.poi.ocean2nd.data.BtMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.EmptyMessage;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import com.zennolor.asc.cse.poi.ocean2nd.data.TargetListResponse;
import com.zennolor.asc.cse.poi.ocean2nd.data.UnknownData;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.AudioSourceNotice;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.RemoteCommandNotice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The frame codec and the packets of the handshake and the remote control, fed with the bytes a
 * head unit sends and written back by the app's own PacketCodec.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    private final PacketCodec codec = new PacketCodec();

    @Test
    public void writesTheDocumentedRequestAndAckFrames() throws IOException {
        // Same bytes as frame(0x01): opcode 0x01, no payload, checksum 0x01 ^ 0x10 ^ 0x01 = 0x10.
        assertArrayEquals(bytes(0x9F, 0x02, 0x00, 0x00, 0x00, 0x01, 0x10, 0x01, 0x10, 0x9F, 0x03),
                write(new AuthenConnectionReq()));

        // The ack frame carries neither length nor address bytes, unlike the DATA frames built by
        // frame().
        byte[] ack = bytes(0x9F, 0x02, 0xF0, 0xF0, 0x9F, 0x03);
        // Read back behind three leading bytes that include an ETX pair; the codec returns the
        // shared EmptyMessage instance, so identity holds.
        assertArrayEquals(ack, write(EmptyMessage.getInstance()));
        // bytes before STX are skipped
        assertSame(EmptyMessage.getInstance(), read(concat(bytes(0x00, 0x9F, 0x03), ack)));
    }

    @Test
    public void handshakePacketsRoundTrip() throws IOException {
        // AUTHEN_CONNECTION_RES: [0] OK, [1..16] model name (SJIS, 0x9F is a lead byte), [17..24] BPV
        int[] payload = new int[25];
        int[] model = {'R', 'X', '0', '1', 0x9F, 0x40};
        System.arraycopy(model, 0, payload, 1, model.length);
        // Byte 22 is index 5 of the eight BPV bytes at 17..24, which gives exactly HEAD_UNIT_BPV.
        payload[22] = 0x02;
        byte[] frame = frame(0x02, payload);
        // The 0x9F lead byte is doubled in the frame, so the write-back also checks that the codec
        // escapes it.
        assertTrue(indexOf(frame, bytes(0x9F, 0x9F, 0x40)) > 0);

        AuthenConnectionRes res = (AuthenConnectionRes) readAndWriteBack(frame);
        assertArrayEquals(Arrays.copyOfRange(bytes(payload), 1, 17), res.getModelName());
        assertArrayEquals(HEAD_UNIT_BPV, res.getBaseProtocolVersion());
        assertFalse(PacketCodec.isFastbootAvailable(res.getModelName(), DppConfig.supportedModels));

        // TARGET_LIST_RES: count, then (feature, major, minor) per entry
        TargetListResponse list = (TargetListResponse) readAndWriteBack(frame(0x0F, 2, 6, 0, 0, 3, 1, 2));
        assertEquals(2, list.getEntries().size());
        assertEquals(6, list.getEntries().get(0).featureCode);
        assertEquals(2, list.getEntries().get(1).minorVersion);
        // The count says 2 but only one entry's three bytes follow, so the parse fails.
        assertFalse(new TargetListResponse().parse(bytes(2, 6, 0, 0)));
    }

    @Test
    public void baseProtocolVersionIsJudgedFromTheSalt() {
        NaviVersion supported = new NaviVersion(CompatibilityConstants.supportedSignatures[0]);
        // Each case changes one byte of HEAD_UNIT_BPV: byte 5 from 2 to 3 gives
        // NOT_SUPPORTED_DEVICE, byte 6 set to 1 gives NOT_SUPPORTED_VERSION, byte 0 set to 1 gives
        // UNKNOWN.
        assertEquals(CompatibilityResult.OK, PacketCodec.judgeProtocolCompatibility(HEAD_UNIT_BPV, supported));
        assertEquals(CompatibilityResult.NOT_SUPPORTED_DEVICE,
                PacketCodec.judgeProtocolCompatibility(bytes(0, 0, 0, 0, 0, 3, 0, 0), supported));
        assertEquals(CompatibilityResult.NOT_SUPPORTED_VERSION,
                PacketCodec.judgeProtocolCompatibility(bytes(0, 0, 0, 0, 0, 2, 1, 0), supported));
        assertEquals(CompatibilityResult.UNKNOWN,
                PacketCodec.judgeProtocolCompatibility(bytes(1, 0, 0, 0, 0, 2, 0, 0), supported));
    }

    @Test
    public void remoteControlPacketsRoundTrip() throws IOException {
        // Payload byte 2 holds the action (0x05 is CHANGE_SOURSE) and byte 3 the event (0x03 is
        // RELEASE).
        RemoteCommandNotice command = (RemoteCommandNotice) readAndWriteBack(frame(0xE0, 0, 0x05, 0x03, 0, 0));
        assertEquals(RemoteAction.CHANGE_SOURSE, command.getRemoteAction());
        assertEquals(RemoteActionEvent.RELEASE, command.getRemoteActionEvent());
        // an action code the app does not know, in a frame and in a parcel
        assertEquals(RemoteAction.UNKNOWN, ((RemoteCommandNotice) read(frame(0xE0, 0, 0x55, 0x03, 0, 0))).getRemoteAction());
        Parcel parcel = Parcel.obtain();
        parcel.writeByte((byte) 0x55);
        parcel.setDataPosition(0);
        // The parcel holds the action as one byte, and an unknown byte maps to UNKNOWN there too.
        assertEquals(RemoteAction.UNKNOWN, RemoteAction.CREATOR.createFromParcel(parcel));

        AudioSourceNotice source = (AudioSourceNotice) readAndWriteBack(frame(0xE1, 0, 0x11, 0, 0, 0));
        // Payload byte 1 holds the source; an unknown code falls back to INVALID here, not to
        // UNKNOWN as for actions.
        assertEquals(AudioSource.USB, source.getAudioSource());
        // a source code the app does not know
        assertEquals(AudioSource.INVALID, ((AudioSourceNotice) read(frame(0xE1, 0, 0x55, 0, 0, 0))).getAudioSource());
    }

    @Test
    public void malformedFramesBecomeUnknownData() throws IOException {
        byte[] badChecksum = frame(0xE1, 0, 0x11, 0, 0, 0);
        // Byte length-3 is the checksum, just before the 9F 03 trailer: 0x05 ^ 0x01 ^ 0x10 ^ 0xE1
        // ^ 0x11 = 0xE4, not 0x9F, so it is unescaped and flipping bit 0 makes it 0xE5.
        badChecksum[badChecksum.length - 3] ^= 0x01;
        assertUnknown("BAD_CHECKSUM", read(badChecksum));
        // AUTHEN_CONNECTION_RES must be 25 bytes
        assertUnknown("PARSE_FAILED", read(frame(0x02, 0, 1, 2)));
        // the navi-route-info completion notice is one result byte
        assertUnknown("PARSE_FAILED", read(frame(0x19)));
        assertUnknown("PARSE_FAILED", read(frame(0x19, 0, 0)));
        // A short frame whose content maps to no known data type.
        assertUnknown("UNKNOWN_DATATYPE", read(bytes(0x9F, 0x02, 0x33, 0x33, 0x9F, 0x03)));
        try {
            // Eight bytes stop right after the opcode with no ETX; the end of input surfaces as an
            // IOException rather than as UnknownData.
            read(Arrays.copyOf(badChecksum, 8));
            fail("a cut frame must end the stream");
        } catch (IOException e) {
            assertEquals("Stream closed.", e.getMessage());
        }
    }

    @Test
    public void pointAndResultListsRoundTrip() throws IOException {
        // a request with no points is sent with a zero count
        AutoSendInformationRequest none = (AutoSendInformationRequest) read(write(new AutoSendInformationRequest()));
        assertTrue(none.getPoints().isEmpty());

        // POI search results: count, then 40-byte records (type, 3 zero bytes, SJIS name); order kept
        int[] results = new int[81];
        // One count byte plus two 40-byte records gives 81; the types 1 and 2 at indexes 1 and 41
        // let the byte-for-byte write-back catch any reordering.
        results[0] = 2;
        results[1] = 1;
        results[41] = 2;
        readAndWriteBack(frame(0x25, results));
    }

    @Test
    public void messagesOfOneTypeShareOneVersionList() {
        // Creating a second packet of a type must leave the first packet's version list the same
        // size; a constructor adding entries to a list shared across the type would make it grow.
        for (PacketType type : PacketType.values()) {
            BtMessage first = type.createPacket();
            int size = first.getVersions().size();
            type.createPacket();
            assertEquals(type.name(), size, first.getVersions().size());
        }
    }

    /**
     * Base protocol version of the head unit in these tests: byte 5 is 2, every other byte is 0.
     */
    private static final byte[] HEAD_UNIT_BPV = bytes(0, 0, 0, 0, 0, 2, 0, 0);

    private static void assertUnknown(String status, BtMessage packet) {
        assertTrue(packet instanceof UnknownData);
        assertEquals(PacketType.UNKNOWN, packet.getType());
        // The status is checked through toString, which starts with UNKNOWN( followed by the
        // status name and a comma.
        assertTrue(packet.toString(), packet.toString().startsWith("UNKNOWN(" + status + ","));
    }

    private BtMessage readAndWriteBack(byte[] frame) throws IOException {
        BtMessage packet = read(frame);
        // The packet must re-encode to exactly the received bytes, escaping and checksum included.
        assertArrayEquals(frame, write(packet));
        return packet;
    }

    private BtMessage read(byte[] frame) throws IOException {
        return codec.readPacket(new ByteArrayInputStream(frame));
    }

    private byte[] write(BtMessage packet) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.sendPacketWithDefaults(out, packet, false);
        return out.toByteArray();
    }

    /** A DATA frame built by hand: header (FROM 0x01, TO 0x10), XOR checksum, every 0x9F doubled. */
    private static byte[] frame(int opc, int... payload) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(0x00);
        // ByteArrayOutputStream.write keeps only the low 8 bits, so these two calls write the
        // payload length high byte, then low byte.
        raw.write(payload.length >> 8);
        raw.write(payload.length);
        raw.write(0x01);
        raw.write(0x10);
        raw.write(opc);
        for (int b : payload) {
            raw.write(b);
        }
        // The checksum is the XOR of every unescaped byte from the header through the payload; for
        // frame(0x19) that is 0x01 ^ 0x10 ^ 0x19 = 0x08.
        int cs = 0;
        for (byte b : raw.toByteArray()) {
            cs ^= b;
        }
        raw.write(cs);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x9F);
        out.write(0x02);
        for (byte b : raw.toByteArray()) {
            out.write(b);
            // Doubling marks a data 0x9F as literal, so it cannot be taken for the 9F 02 or 9F 03
            // markers; the checksum was taken before this step.
            if (b == (byte) 0x9F) {
                out.write(b);
            }
        }
        out.write(0x9F);
        out.write(0x03);
        return out.toByteArray();
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }
}
