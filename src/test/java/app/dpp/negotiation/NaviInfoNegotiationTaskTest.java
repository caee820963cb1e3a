/*
 * Runs NaviInfoNegotiationTask.execute against FakeChannel, which records every command the task
 * sends and answers each wait with the next queued reply, whatever type was waited for. Each test
 * queues the head-unit replies in the order the task waits for them, then checks the result
 * status, the negotiated DppNaviInfo and the exact sequence of sent command types. Messages are
 * built by parsing raw bytes through the parse helper, so the tests also rely on those parsers
 * accepting the given layouts.
 */
package app.dpp.negotiation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import app.dpp.negotiation.DppTaskResult.DppTaskStatus;

import com.zennolor.asc.cse.lch.welleza.command.CommandType;
import com.zennolor.asc.cse.lch.welleza.command.DppCommand;
import com.zennolor.asc.cse.lch.welleza.command.DppCustomCmdSendNaviInfoReq;
import com.zennolor.asc.cse.lch.welleza.command.SendAppInfoRes;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;
import com.zennolor.asc.cse.lch.welleza.dto.NaviModelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;

import static com.zennolor.asc.cse.lch.welleza.command.CommandType.NOTIFY_APP_SUSPEND;
import static com.zennolor.asc.cse.lch.welleza.command.CommandType.NOTIFY_STARTUP_APP_SEQUENCE_BEGIN;
import static com.zennolor.asc.cse.lch.welleza.command.CommandType.NOTIFY_STARTUP_APP_SEQUENCE_FINISH;
import static com.zennolor.asc.cse.lch.welleza.command.CommandType.SEND_APP_INFO_REQ;
import static com.zennolor.asc.cse.lch.welleza.command.CommandType.SEND_NAVI_INFO_RES;

/**
 * The navi-info negotiation over a command channel whose head-unit side answers from a queue.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviInfoNegotiationTaskTest {
    /** App info whose CodeA/CodeB range (0x010000..0x000001) covers the first support flag. */
    private final DppAppInfo appInfo = parse(new DppAppInfo(),
            1, /* name */ 1, 0, /* activity */ 1, 0, /* alias */ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, /* label */ 1, 0,
            /* flags, mode, enabled, os */ 0, 0, 0, 0, 0, 0, /* description */ 1, 0, /* ports */ 0, 0, 0, 0,
            /* CodeA */ 1, 0, 0, /* CodeB */ 0, 0, 1, /* no more aliases */ 0);
    /** Head unit's navi info: model MARKETING_13, code "NAVI", the same range. */
    private final DppCustomCmdSendNaviInfoReq naviReq = parse(new DppCustomCmdSendNaviInfoReq(), 0x00, 1,
            5, 'N', 'A', 'V', 'I', 0, 1, 0, 0, 0, 0, 1);

    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty queue
     * and no recorded commands.
     */
    private final FakeChannel channel = new FakeChannel();

    @Test
    public void successfulNegotiationSendsTheSequenceAndReturnsNaviInfo() throws Exception {
        channel.replies.add(naviReq);
        // Replies in wait order: first the navi info request, then an app-info response with code
        // 0x00, which accepts the app info.
        channel.replies.add(appInfoRes(0x00));

        DppTaskResult<DppNaviInfo> result = new NaviInfoNegotiationTask(appInfo).execute(channel);

        assertSame(DppTaskStatus.SUCCEED, result.getStatus());
        assertSame(NaviModelType.MARKETING_13, result.getValue().getNaviModel());
        assertEquals(1, result.getValue().getSupportFlags());
        assertEquals(Arrays.asList(NOTIFY_STARTUP_APP_SEQUENCE_BEGIN, SEND_NAVI_INFO_RES, SEND_APP_INFO_REQ,
                NOTIFY_STARTUP_APP_SEQUENCE_FINISH), channel.sentTypes());
        // The third command sent, the SEND_APP_INFO_REQ, must equal the app info the task was
        // built with, as judged by DppAppInfo.equals.
        assertTrue(appInfo.equals(channel.sent.get(2)));
    }

    @Test
    public void negotiatedNaviInfoTakesTheFlagsOfTheNaviInfoCopiedIntoIt() throws Exception {
        channel.replies.add(naviReq);
        channel.replies.add(appInfoRes(0x00));
        DppNaviInfo negotiated = new NaviInfoNegotiationTask(appInfo).execute(channel).getValue();
        Parcel parcel = Parcel.obtain();
        negotiated.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DppNaviInfo received = DppNaviInfo.CREATOR.createFromParcel(parcel);
        assertEquals(1, received.getSupportFlags());

        // a head unit whose range 0x00ffff..0x000001 lies below the first flag
        received.copyFrom(parse(new DppCustomCmdSendNaviInfoReq(), 0x00, 1, 5, 'N', 'A', 'V', 'I', 0,
                0, 0xff, 0xff, 0, 0, 1));
        // copyFrom recomputes the support flags from the copied request instead of keeping the
        // parceled 1, and the app info is then judged incompatible.
        assertEquals(0, received.getSupportFlags());
        assertFalse(received.isCompatible(appInfo));
    }

    @Test
    public void appInfoIsSentAgainOnResendRequest() throws Exception {
        channel.replies.add(naviReq);
        // Code 0x01 asks for the app info again; the task resends it and accepts the 0x00 that
        // follows, giving two SEND_APP_INFO_REQ in a row.
        channel.replies.add(appInfoRes(0x01));
        channel.replies.add(appInfoRes(0x00));

        DppTaskResult<DppNaviInfo> result = new NaviInfoNegotiationTask(appInfo).execute(channel);

        assertSame(DppTaskStatus.SUCCEED, result.getStatus());
        assertEquals(Arrays.asList(NOTIFY_STARTUP_APP_SEQUENCE_BEGIN, SEND_NAVI_INFO_RES, SEND_APP_INFO_REQ,
                SEND_APP_INFO_REQ, NOTIFY_STARTUP_APP_SEQUENCE_FINISH), channel.sentTypes());
    }

    @Test
    public void interruptedNegotiationNotifiesSuspend() throws Exception {
        // no reply queued: the wait for the navi info is cancelled
        DppTaskResult<DppNaviInfo> result = new NaviInfoNegotiationTask(appInfo).execute(channel);

        assertSame(DppTaskStatus.INTERRUPTED, result.getStatus());
        // The cancelled wait still lets the task send NOTIFY_APP_SUSPEND, and nothing else is sent
        // between BEGIN and it.
        assertEquals(Arrays.asList(NOTIFY_STARTUP_APP_SEQUENCE_BEGIN, NOTIFY_APP_SUSPEND), channel.sentTypes());
    }

    private static SendAppInfoRes appInfoRes(int code) {
        // Two-byte SendAppInfoRes: the result code, then 0.
        return parse(new SendAppInfoRes(), code, 0);
    }

    /**
     * Each int is narrowed to a byte, so 0xff becomes -1; the bytes are parsed into a DppCommand
     * or a DppAppInfo, a failed parse fails the test, and the target is returned so fields can be
     * built inline.
     */
    private static <T> T parse(T target, int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        // Only DppCommand and DppAppInfo are handled; any other type fails the cast below with
        // ClassCastException.
        if (target instanceof DppCommand) {
            assertTrue(((DppCommand) target).parse(bytes));
        } else {
            assertTrue(((DppAppInfo) target).parse(bytes));
        }
        return target;
    }

    /** Acknowledges every command sent; answers each wait with the next queued reply, or cancels it. */
    private static class FakeChannel implements DppCommandChannel {
        final List<DppCommand> sent = new ArrayList<DppCommand>();
        final Deque<DppCommand> replies = new ArrayDeque<DppCommand>();

        List<CommandType> sentTypes() {
            List<CommandType> types = new ArrayList<CommandType>();
            for (DppCommand command : sent) {
                types.add(command.getType());
            }
            return types;
        }

        @Override
        public boolean sendCommand(DppCommand command, int maxCount) {
            // ArrayList.add always returns true, so every send counts as acknowledged.
            return sent.add(command);
        }

        /**
         * Does nothing, so queued replies and recorded commands are kept across calls.
         */
        @Override
        public void clear() {
        }

        @Override
        public boolean sendAndWait(DppCommand command, int maxCount) {
            return sent.add(command);
        }

        @Override
        public DppCommand receiveCommand(CommandType type) throws CommandInterruptedException {
            // An empty queue throws CommandInterruptedException, which the task reports as
            // INTERRUPTED.
            if (replies.isEmpty()) {
                throw new CommandInterruptedException();
            }
            return replies.poll();
        }

        @Override
        public DppCommand receiveAny(EnumSet<CommandType> types, int timeoutMillis) throws CommandInterruptedException {
            // Types and timeout are ignored, so a reply is taken only by its position in the
            // queue.
            return receiveCommand(null);
        }

        @Override
        public DppCommand receiveMatching(EnumSet<CommandType> types) throws CommandInterruptedException {
            return receiveCommand(null);
        }
    }
}
