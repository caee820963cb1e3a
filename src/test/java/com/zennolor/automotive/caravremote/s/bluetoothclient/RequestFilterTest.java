/*
 * Two checks on how CompatibilityVersions keeps requests from the head unit. The first binds the
 * service in client mode and connects it to a fake head unit. It then shows that the unit never
 * receives GET_LOCATION_REQ, although a later audio-source request does go out. After nine seconds
 * of main-looper time the geo-point callback reports NG_ERROR_UNKNOWN with no point, and the link
 * stays up. The second runs the feature-list update and the availability check against each other
 * on two threads and requires both to finish.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

import app.dpp.client.DppService;
import app.dpp.client.StateCallback;

import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.DppCompatibilityVersionModel;
import com.zennolor.asc.cse.lch.welleza.dto.DppGeoPoint;
import com.zennolor.asc.cse.lch.welleza.dto.DppResultCode;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import com.zennolor.asc.cse.poi.ocean2nd.data.TargetListResponse;

import headunit.HeadUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The compatibility list (features 3 to 6) keeps requests of other features from the head unit. */
@RunWith(RobolectricTestRunner.class)
public class RequestFilterTest {
    /**
     * Only the first test creates a host; tearDown skips the close when it is null.
     */
    private ServiceHost host;

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void locationRequestIsNotSentAndFailsAfterTimeout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice car = ServiceHost.pair(app, "00:11:22:33:44:55").get(0);
        // commit() writes synchronously, so the address is stored before the ServiceHost below
        // creates the service.
        app.getSharedPreferences("CarAVRemote", Context.MODE_PRIVATE).edit()
                .putString("KEY_BLUETOOTH_CONNECT_ADDRESS", car.getAddress()).commit();
        host = new ServiceHost(app);
        DppService dpp = host.bindClient();
        dpp.setClientServerMode(ClientServerMode.CLIENT);
        dpp.switchConnectionSequencePattern();
        // the connection thread's reply timer is made on the main looper before the head unit answers
        shadowOf(Looper.getMainLooper()).idle();
        HeadUnit unit = ServiceHost.attach(new HeadUnit(AudioSource.FM), car);
        // The link counts as ready only when the unit has received APPLICATION_AVAILABLE_NOTICE
        // and the service reports itself connected.
        await("connected", () -> unit.getReceived().contains(PacketType.APPLICATION_AVAILABLE_NOTICE)
                && dpp.isBtConnected());

        // Filled by the callback in pairs: index 0 holds the result code and index 1 the geo
        // point.
        List<Object> results = new ArrayList<>();
        // Only the geo-point callbacks do anything, and asBinder hands back the stub itself.
        dpp.setStateCallback(new StateCallback.Stub() {
            @Override
            public void onGeoPointStart() {
            }

            @Override
            public void onGeoPointResult(DppResultCode result, DppGeoPoint geoPoint) {
                results.add(result);
                results.add(geoPoint);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        });
        dpp.requestAudioSourceTransmission();
        // The audio-source instruction arriving shows that requests still flow. At that point
        // GET_LOCATION_REQ has not been sent and no geo result has come back.
        await("the audio-source request queued after it sent", () -> unit.getReceived()
                .contains(PacketType.REMOTE_CONTROL_AUDIO_SOURCE_TRANSMISSION_INSTRUCTION));
        assertFalse(unit.getReceived().contains(PacketType.GET_LOCATION_REQ));
        assertTrue(results.isEmpty());

        // Nine seconds of main-looper time fire the reply timer. Its result is NG_ERROR_UNKNOWN
        // with a null point, and the connection is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(DppResultCode.NG_ERROR_UNKNOWN, results.get(0));
        assertNull(results.get(1));
        assertTrue(dpp.isBtConnected());
    }

    @Test
    public void filterCheckWhileANewLinkAppliesItsVersionsDoesNotDeadlock() throws Exception {
        // an old link's thread checks a packet while the new link's thread applies the unit's feature list
        List<TargetListResponse.FeatureVersion> unit = List.of(new TargetListResponse.FeatureVersion((byte) 6, (byte) 0, (byte) 0));
        List<DppCompatibilityVersionModel> packet = List.of(CompatibilityVersions.getMidPfRemoconVersion());
        // Each thread loops 20000 times. If they deadlock, one of them is still alive after its
        // bounded join and the assertion fails, while the daemon flag lets the JVM exit anyway.
        Thread applying = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                CompatibilityVersions.getInstance().applyCompatibilityVersionsFromNavi(unit);
            }
        });
        Thread checking = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                CompatibilityVersions.isAvailableCommand(packet);
            }
        });
        applying.setDaemon(true);
        checking.setDaemon(true);
        applying.start();
        checking.start();
        applying.join(10000);
        checking.join(10000);

        assertFalse(applying.isAlive() || checking.isAlive());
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
