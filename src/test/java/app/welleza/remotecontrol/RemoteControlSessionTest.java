package app.welleza.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import app.dpp.client.RecordingDppService;

import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteControlError;
import com.zennolor.automotive.caravremote.s.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's remote-control session: buttons reach the bound service, audio-source events
 * reach the listeners, and the source is polled every 3 s while connected and in front.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlSessionTest {
    private RemoteControlSession session;
    private RecordingDppService service;
    private ActivityController<Activity> controller;

    @Before
    public void setUp() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        session = app.getRemoteControlSession();
        service = new RecordingDppService();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.zennolor.automotive.caravremote.s",
                "com.zennolor.automotive.caravremote.s.bluetoothclient.BtService"), service);
        controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsReachServiceAndSourceEventsReachListeners() throws Exception {
        session.pressAction(RemoteAction.VOLUME_UP);
        session.releaseAction(RemoteAction.VOLUME_UP);
        assertTrue(service.calls.contains("sendRemoteControl(VOLUME_UP,PRESS_START)"));
        assertTrue(service.calls.contains("sendRemoteControl(VOLUME_UP,RELEASE)"));

        List<AudioSource> sources = new ArrayList<AudioSource>();
        session.addListener((AudioSource source, RemoteControlError error) -> sources.add(source));
        service.eventCallback.onRemoteEvent(AudioSource.FM, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AudioSource.FM), sources);

        controller.pause();
        assertTrue(service.calls.contains("unregisterRemoteControlCallback"));
    }

    @Test
    public void pollsAudioSourceEvery3sWhileConnectedInFront() throws Exception {
        long start = System.currentTimeMillis();
        session.updateConnection(true, true);
        waitFor(2, 5000);
        assertTrue(System.currentTimeMillis() - start >= 2900);

        session.updateConnection(false, true);
        Thread.sleep(3500);
        assertEquals(2, service.count("requestAudioSourceTransmission"));
    }

    @Test
    public void failedPollEndsTheSession() throws Exception {
        service.failing.add("requestAudioSourceTransmission");
        session.updateConnection(true, true);
        waitFor(1, 2000);
        Thread.sleep(200);
        assertFalse(session.isActive());
        assertEquals(1, service.count("requestAudioSourceTransmission"));
        session.updateConnection(false, false);
    }

    private void waitFor(int polls, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (service.count("requestAudioSourceTransmission") < polls && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(polls, service.count("requestAudioSourceTransmission"));
    }
}
