/*
 * Starts the app from its terms gate with Robolectric as the device and records every screen it
 * passes. A head unit answering FM, CD and Bluetooth audio is attached to a paired device, and the
 * real service is bound. The terms are scrolled and accepted, the what's-new dialog is confirmed,
 * and the intent that the gate starts is used to launch MainActivity. The run goes through both
 * logos and the device list, then waits for the FM source icon. show() prints the visible texts,
 * image names and bg_ backgrounds of each screen and writes a numbered PNG using native graphics.
 */
package com.zennolor.automotive.caravremote.s;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.automotive.caravremote.s.bluetoothclient.ServiceHost;
import com.zennolor.automotive.caravremote.s.startup.AgreementActivity;

import headunit.HeadUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would, with Robolectric as the host (run with -Dtest=StartApp): pairs the
 * stand-in head unit, hands the real BtService's binder to bindService, launches the launcher activity
 * and goes through the terms gate, the logo screens and the device list to the remote screen. Prints
 * what each screen shows and writes a screenshot of each to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counter that numbers the screens in both the printed output and the screenshot file names.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        // the host: Bluetooth on, the stand-in head unit paired, the real service bound
        BluetoothDevice car = ServiceHost.pair(app, "00:11:22:33:44:55").get(0);
        shadowOf(car).setName("Car unit (stand-in)");
        ServiceHost.attach(new HeadUnit(AudioSource.FM, AudioSource.CD, AudioSource.BLUETOOTH_AUDIO), car);
        ServiceHost host = new ServiceHost(app);

        ActivityController<AgreementActivity> gate = Robolectric.buildActivity(AgreementActivity.class).setup();
        idle(0);
        // The gate gets window focus as on a device, which the terms screen may need before it
        // reacts to scrolling.
        gate.windowFocusChanged(true);
        show("terms", gate.get());
        ScrollView terms = gate.get().findViewById(R.id.user_policy_scroll_view);
        // Scrolls far beyond any content height, so the view clamps to the bottom. Half of
        // Integer.MAX_VALUE leaves room to add offsets without overflow.
        terms.scrollTo(0, Integer.MAX_VALUE / 2);
        gate.get().findViewById(R.id.accept_button).performClick();
        idle(0);
        show("whats-new", gate.get());
        gate.get().findViewById(R.id.btn_confirm).performClick();
        // MainActivity is launched with the very intent the gate started, so any extras it set are
        // passed on.
        Intent next = shadowOf(gate.get()).getNextStartedActivity();
        gate.pause().stop().destroy();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // The service gets its start command only after the activity is set up and bound, as on a
        // device.
        host.deliverStartCommands();
        show("logo", main);
        idle(1500);
        show("logo-2", main);
        idle(3000);
        show("device-list", main);
        ((ListView) main.findViewById(R.id.listViewBluetoothConnectionList)).performItemClick(null, 0, 0);
        main.findViewById(R.id.buttonOK).performClick();
        idle(0);
        ImageView source = main.findViewById(R.id.sourceImv);
        // Waits up to 500 rounds of 20 ms, sleeping and idling in turn, until the source icon is
        // inflated from the FM drawable. The link replies come from another thread, and idling
        // runs their posted updates.
        for (int i = 0; i < 500 && shadowOf(source.getDrawable()).getCreatedFromResId() != R.drawable.icon_08_fm; i++) {
            Thread.sleep(20);
            idle(0);
        }
        // An extra 500 ms lets any pending animations or updates settle before the screenshot.
        idle(500);
        show("remote", main);
        controller.pause().stop().destroy();
        host.close();
    }

    private static void idle(long millis) {
        // With 0 ms this runs only tasks that are already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Prints the visible texts and images of the screen and writes its screenshot. */
    private void show(String name, Activity activity) throws Exception {
        idle(0);
        View decor = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        describe(decor, text);
        System.out.println("== screen " + (++shot) + " " + name + ":" + text);
        // The bitmap matches the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // The file name starts with the two-digit screen number, for example 03-logo-2.png, so the
        // files sort in visiting order.
        File file = new File(dir, String.format("%02d-%s.png", shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file);
    }

    private void describe(View view, StringBuilder text) {
        // Hidden or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String shown = ((TextView) view).getText().toString().replace('\n', ' ');
            // Text is flattened to one line and cut at 100 characters, with "..." appended when it
            // is longer.
            text.append("\n   ").append(shown.length() > 100 ? shown.substring(0, 100) + "..." : shown);
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // Id 0 means the drawable was not inflated from a resource, so there is no name to
            // print.
            if (id != 0) {
                text.append("\n   [").append(app.getResources().getResourceEntryName(id)).append(']');
            }
        }
        int background = view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
        // Only backgrounds whose resource name starts with bg_ are listed, which leaves out the
        // many button and frame backgrounds.
        if (background != 0 && app.getResources().getResourceEntryName(background).startsWith("bg_")) {
            text.append("\n   (background ").append(app.getResources().getResourceEntryName(background)).append(')');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
