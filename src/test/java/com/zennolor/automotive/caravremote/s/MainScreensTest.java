/*
 * Runs MainActivity end to end against the real Bluetooth service and a simulated head unit. The
 * setup pairs two car devices. Each test then calls carUnitAt to choose whether an address is
 * stored, attach the unit and bind the service, and calls launch to build the activity and deliver
 * the service start command. Helpers advance the main looper past the logo timers, read the
 * fragment in the content container, poll for asynchronous link events and simulate touch presses.
 * Assertions compare drawable resource ids and fragment classes. The controller and the host are
 * torn down only if a test created them.
 */
package com.zennolor.automotive.caravremote.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.zennolor.asc.cse.lch.drivepassbase.view.ContentLayout;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteActionEvent;
import com.zennolor.asc.cse.poi.ocean2nd.data.PacketType;
import com.zennolor.asc.cse.poi.ocean2nd.data.remotecontrol.RemoteCommandNotice;
import com.zennolor.automotive.caravremote.s.appinfo.FrgmAppInfo;
import com.zennolor.automotive.caravremote.s.appinfo.FrgmBluetoothConnectionList;
import com.zennolor.automotive.caravremote.s.appinfo.FrgmOperationGuide;
import com.zennolor.automotive.caravremote.s.appinfo.FrgmTermOfUse;
import com.zennolor.automotive.caravremote.s.bluetoothclient.ServiceHost;
import com.zennolor.automotive.caravremote.s.utils.DisconectDialog;

import headunit.HeadUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** MainActivity as the app runs it: logo screens, remote screen, device list and app info, with the real BtService. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Application context shared by the preferences writes and the resource lookups.
     */
    private Application app;
    private BluetoothDevice carA;
    private BluetoothDevice carB;
    private ServiceHost host;
    private ActivityController<MainActivity> controller;
    /**
     * Set by launch(). Tests that never call it leave controller null, which tearDown checks.
     */
    private MainActivity main;

    @Before
    public void pairTwoCarUnits() {
        app = RuntimeEnvironment.getApplication();
        // Both addresses come back in argument order, so index 0 is car A and index 1 is car B.
        List<BluetoothDevice> cars = ServiceHost.pair(app, "00:11:22:33:44:55", "00:11:22:33:44:66");
        carA = cars.get(0);
        carB = cars.get(1);
        // The device list shows these names; one test finds car B's row by its name.
        shadowOf(carA).setName("Car A");
        shadowOf(carB).setName("Car B");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The activity is driven through pause, stop and destroy before the host closes, so it
            // lets go of the service first.
            controller.pause().stop().destroy();
        }
        if (host != null) {
            host.close();
        }
    }

    /** Stores the address as the device list does, binds the real service and attaches the head unit. */
    private HeadUnit carUnitAt(BluetoothDevice device, AudioSource... sources) throws Exception {
        // A null device leaves the address key unset, which sends the app to the device list after
        // the logos instead of straight into a connection.
        if (device != null) {
            app.getSharedPreferences("CarAVRemote", Context.MODE_PRIVATE).edit()
                    .putString("KEY_BLUETOOTH_CONNECT_ADDRESS", device.getAddress()).commit();
        }
        // the shadow gives every device the same socket, so the unit answers whichever car is chosen
        HeadUnit unit = ServiceHost.attach(new HeadUnit(sources), carA);
        // The host is built after the unit is attached, so the service finds the unit already in
        // place when it starts.
        host = new ServiceHost(app);
        return unit;
    }

    /** Launches MainActivity; the started service gets its start command as on a device. */
    private void launch() {
        // setup() takes the activity through create, start and resume, which binds the service.
        // The start command is then delivered by hand on the next line.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        host.deliverStartCommands();
    }

    /** Lets both logo screens run out. */
    private Fragment pastLogos() {
        // The two waits match the two logo screens, 1500 ms and then 3000 ms. Advancing by less
        // would leave a logo fragment showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return shown();
    }

    private Fragment shown() {
        // Runs pending fragment transactions and posted work, so the lookup sees the current
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.fragmentsLayout);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds in total. The main looper is idled
     * each round so callbacks posted from the link thread get to run. The final assert reports the
     * label if the condition never became true.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                break;
            }
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static boolean shows(Drawable drawable, int resId) {
        // Compares the resource the drawable was inflated from, because the shadow keeps that id.
        // A null drawable counts as not shown.
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == resId;
    }

    private static void press(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at (5,5) inside the view act as a real touch, so a
        // button's press and release handlers both fire rather than only its click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedCarUnitLeadsToRemoteScreenThatControlsIt() throws Exception {
        HeadUnit unit = carUnitAt(carA, AudioSource.FM, AudioSource.CD);
        launch();
        // Waits until the unit has received the final handshake packet, so the remote screen opens
        // on a live link.
        await("handshake done", () -> unit.getReceived().contains(PacketType.APPLICATION_AVAILABLE_NOTICE));
        assertTrue(pastLogos() instanceof FrgmRemoCon);
        View screen = shown().getView();
        ImageView connection = main.findViewById(R.id.connectionImv);
        ImageView source = main.findViewById(R.id.sourceImv);

        await("connected icon", () -> shows(connection.getDrawable(), R.drawable.head_connect_btn));
        await("the head unit's source FM", () -> shows(source.getDrawable(), R.drawable.icon_08_fm));
        assertTrue(shows(screen.getBackground(), R.drawable.bg_purple));

        press(main.findViewById(R.id.btn_volume_up));
        // At least two commands are needed: the press start and the release.
        await("volume up press and release", () -> unit.getCommands().size() >= 2);
        List<RemoteCommandNotice> commands = unit.getCommands();
        assertEquals(RemoteAction.VOLUME_UP, commands.get(0).getRemoteAction());
        assertEquals(RemoteActionEvent.PRESS_START, commands.get(0).getRemoteActionEvent());
        // Only the first and the last commands are checked, because any number of in-between
        // commands may arrive.
        assertEquals(RemoteActionEvent.RELEASE, commands.get(commands.size() - 1).getRemoteActionEvent());

        press(main.findViewById(R.id.btn_change_source));
        // The unit was given FM then CD, so one source change moves it to CD. The screen
        // background follows the source.
        await("the next source CD", () -> shows(source.getDrawable(), R.drawable.icon_03_cd));
        assertTrue(shows(screen.getBackground(), R.drawable.bg_blue));
    }

    @Test
    public void withoutStoredAddressDeviceListStoresChoiceAndRestartsLinkToIt() throws Exception {
        HeadUnit unit = carUnitAt(null, AudioSource.TV);
        launch();
        assertTrue(pastLogos() instanceof FrgmBluetoothConnectionList);
        ListView list = main.findViewById(R.id.listViewBluetoothConnectionList);
        List<String> names = new ArrayList<>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            names.add(((TextView) view.findViewById(R.id.textview_bluetooth_device_name)).getText().toString());
        }
        assertEquals(Set.of("Car A", "Car B"), Set.copyOf(names));
        // With no address stored, no connection is tried before a device is chosen.
        assertFalse(unit.getReceived().contains(PacketType.AUTHEN_CONNECTION_REQ));

        // The row is looked up by name because the adapter's order is not fixed; the names were
        // compared as a set for the same reason.
        list.performItemClick(null, names.indexOf("Car B"), 0);
        main.findViewById(R.id.buttonOK).performClick();
        assertEquals(carB.getAddress(), app.getSharedPreferences("CarAVRemote", Context.MODE_PRIVATE)
                .getString("KEY_BLUETOOTH_CONNECT_ADDRESS", null));
        assertTrue(shown() instanceof FrgmRemoCon);
        ImageView connection = main.findViewById(R.id.connectionImv);
        await("link restarted and connected", () -> shows(connection.getDrawable(), R.drawable.head_connect_btn));
        // The authentication request arriving only now shows that choosing a device restarted the
        // link to it.
        assertTrue(unit.getReceived().contains(PacketType.AUTHEN_CONNECTION_REQ));
    }

    @Test
    public void pressWhileDisconnectedShowsNotConnectedDialog() throws Exception {
        carUnitAt(null);
        launch();
        pastLogos();
        // With no address stored the device list shows after the logos, and Back leaves it for the
        // remote screen.
        main.onBackPressed();
        assertTrue(shown() instanceof FrgmRemoCon);

        press(main.findViewById(R.id.btn_mute));
        assertTrue(main.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DisconectDialog));
        // While disconnected the source icon shows the unconnected image.
        assertTrue(shows(((ImageView) main.findViewById(R.id.sourceImv)).getDrawable(), R.drawable.icon_29_unconnected));
        // Waits 5 seconds of looper time; after that the disconnect dialog is expected to be gone,
        // so it closes on a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(main.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DisconectDialog));
    }

    @Test
    public void appInfoShowsVersionAndOpensItsScreens() throws Exception {
        carUnitAt(null);
        launch();
        pastLogos();
        main.onBackPressed();
        shown();
        press(main.findViewById(R.id.btn_appinfo));
        assertTrue(shown() instanceof FrgmAppInfo);
        TextView title = main.findViewById(R.id.titleLabelText);
        assertEquals(main.getString(R.string.header_info), title.getText().toString());
        ListView rows = main.findViewById(R.id.lv_info);
        // Row 0 is the version row. Its text must equal the versionName the package manager
        // reports for this app.
        TextView version = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_version);
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                version.getText().toString());

        Class<?>[] opened = {FrgmTermOfUse.class, FrgmOperationGuide.class, FrgmBluetoothConnectionList.class};
        // Rows 1 to 3 open the screens in the opened array in order. After each one, the Back
        // button must return to app info.
        for (int row = 1; row <= 3; row++) {
            rows.performItemClick(null, row, row);
            Fragment screen = shown();
            assertEquals(opened[row - 1], screen.getClass());
            if (screen instanceof FrgmOperationGuide) {
                WebView web = main.findViewById(R.id.webview);
                assertEquals("https://manual.example/android/index.html", shadowOf(web).getLastLoadedUrl());
            }
            main.findViewById(R.id.backButton).performClick();
            assertTrue(shown() instanceof FrgmAppInfo);
            // The list view is looked up again because returning to app info may build a new view.
            rows = main.findViewById(R.id.lv_info);
        }
        main.onBackPressed();
        assertTrue(shown() instanceof FrgmRemoCon);
    }

    @Test
    public void overlayContentFillsTheOverlay() throws Exception {
        carUnitAt(null);
        launch();
        ContentLayout overlay = new ContentLayout(main);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 480, 800);
        // The layout lays out its single child to the full measured size, 480 by 800.
        assertEquals(480, overlay.getChildAt(0).getWidth());
        assertEquals(800, overlay.getChildAt(0).getHeight());
    }
}
