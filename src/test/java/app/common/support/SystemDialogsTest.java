/*
 * Drives real activities under Robolectric and follows what they start: each test brings up a
 * dialog, clicks its positive button, runs the main looper so posted work completes, and then
 * searches the started-activity queue for the settings or store intent. A ServiceHost is built on
 * the application before every test and closed after it. Permissions, installed packages and
 * resolvable intents are arranged through the Robolectric shadows before the activity is started.
 */
package app.common.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.zennolor.asc.cse.lch.welleza.ui.RequestPermissionActivity;
import com.zennolor.automotive.caravremote.s.MainActivity;
import com.zennolor.automotive.caravremote.s.R;
import com.zennolor.automotive.caravremote.s.bluetoothclient.ServiceHost;
import com.zennolor.automotive.caravremote.s.bluetoothclient.activity.VersionUpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The system-facing dialogs of the app: the Bluetooth permission request, the conflict with the
 * partner service app, and the update dialog; each ends in the settings or store page it names.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemDialogsTest {
    private Application app;
    private ServiceHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new ServiceHost(app);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void missingBluetoothPermissionsAreRequestedAndDenialLeadsToAppSettings() {
        // No Bluetooth permission has been granted, so starting MainActivity leads it to start
        // RequestPermissionActivity, which is then built from that same intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent request = nextStarted(RequestPermissionActivity.class.getName());
        RequestPermissionActivity asking =
                Robolectric.buildActivity(RequestPermissionActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(PermissionUtil.BLUETOOTH_PERMISSIONS, asked.requestedPermissions);

        // Three results with the second one denied; this single denial brings up the dialog titled
        // permission_denied_title.
        asking.onRequestPermissionsResult(100, asked.requestedPermissions, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_denied_title), shadowOf(denied).getTitle().toString());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the started intents are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The page opened is this app's own details page, named by a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void installedServiceAppShowsConflictDialogWhoseSettingsOpensThatApp() {
        // Granting the permissions first keeps the permission request out of this path, so the
        // latest dialog is the conflict one.
        shadowOf(app).grantPermissions(PermissionUtil.BLUETOOTH_PERMISSIONS);
        // Registers the partner service package in the shadow package manager so that it appears
        // installed when MainActivity starts.
        install("com.zennolor.asc.cse.lch.dppservice");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Main-looper time moves 4.5 s in two steps; delayed messages posted while the first step
        // runs can still come due during the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(conflict.isShowing());
        assertEquals(app.getString(R.string.service_disabled_message), shadowOf(conflict).getMessage().toString());
        conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The positive button opens the details page of the partner package, not of this app.
        assertEquals("package:com.zennolor.asc.cse.lch.dppservice", settings.getDataString());
    }

    @Test
    public void updateDialogNamesTheAppAndInstallOpensItsStorePage() {
        // Without a ResolveInfo for this market URI the shadow package manager resolves no
        // activity for it; the store entry added below makes the intent resolvable.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store.example";
        storeApp.activityInfo.name = "store.example.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);

        // ExtraPackageName carries the package whose store page is opened, here the app's own.
        Intent start = new Intent(app, VersionUpdateActivity.class).putExtra("ExtraPackageName", app.getPackageName());
        VersionUpdateActivity update = Robolectric.buildActivity(VersionUpdateActivity.class, start).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getString(R.string.app_name)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = nextStarted(Intent.ACTION_VIEW);
        assertEquals(store.getData(), opened.getData());
        // After opening the store page the update activity finishes itself.
        assertTrue(update.isFinishing());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The next started activity intent for the class or action, skipping others. */
    private Intent nextStarted(String classOrAction) {
        // Drains the started-activity queue in order, and non-matching intents are discarded for
        // good, so a later call cannot find an intent skipped here. A match is by action or by
        // component class name; an exhausted queue raises AssertionError.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
                intent = shadowOf(app).getNextStartedActivity()) {
            if (classOrAction.equals(intent.getAction()) || (intent.getComponent() != null
                    && classOrAction.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        throw new AssertionError("no started activity " + classOrAction);
    }
}
