package com.zennolor.automotive.caravremote.s.bluetoothclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.os.Looper;

import app.dpp.client.DppService;

import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Server mode as an outside client selects it: the service listens and the head unit connects to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerModeTest.ListeningAdapter.class)
public class ServerModeTest {

    /** The host's adapter, keeping the socket the app listens on so that the head unit can connect. */
    @Implements(BluetoothAdapter.class)
    public static class ListeningAdapter extends ShadowBluetoothAdapter {
        static volatile BluetoothServerSocket listening;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
            return listening;
        }
    }

    private ServiceHost host;

    @After
    public void tearDown() throws Exception {
        ListeningAdapter.listening = null;
        host.close();
    }

    @Test
    public void storedServerModeListensAndHandshakesWithConnectingHeadUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        host = new ServiceHost(app);
        DppService dpp = host.bindClient();

        dpp.setClientServerMode(ClientServerMode.SERVER);
        dpp.switchConnectionSequencePattern();
        await("listening", () -> ListeningAdapter.listening != null);
        HeadUnit unit = new HeadUnit(AudioSource.FM);
        unit.connectTo(ListeningAdapter.listening, car);

        await("connected", dpp::isBtConnected);
        await("handshake done", () -> unit.getReceived().size() >= 4);
        assertEquals(List.of(PacketType.AUTHEN_CONNECTION_REQ, PacketType.TARGET_LIST_REQ,
                PacketType.AUTHEN_CONNECTION_NOTICE, PacketType.APPLICATION_AVAILABLE_NOTICE), unit.getReceived());
        assertTrue(dpp.getNaviVersion().isTargetListSupported());
    }

    private static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.call());
    }
}
