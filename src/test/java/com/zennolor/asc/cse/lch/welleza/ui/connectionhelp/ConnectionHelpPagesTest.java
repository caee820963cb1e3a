/*
 * Checks how the connection-help web fragment handles links when it sits in a bare activity. Each
 * test adds the fragment to the activity and calls its WebViewClient directly with link URLs, then
 * looks at the dialogs, loaded pages and started intents that result. Fake packages are installed
 * through the shadow package manager beforehand, so the app-list dialog has rows and the uninstall
 * link can find or miss the voice app. The ServiceHost made in setUp is closed in tearDown.
 */
package com.zennolor.asc.cse.lch.welleza.ui.connectionhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;


import com.zennolor.automotive.caravremote.s.R;
import com.zennolor.automotive.caravremote.s.bluetoothclient.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The connection-help fragment hosted in a plain activity, as a host app embeds it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionHelpPagesTest {
    /**
     * Base URL of every loaded page the test asserts. The intercepted links use a plain http
     * scheme while the loaded pages are compared under this base, so the fragment maps a link to a
     * page rather than following it.
     */
    private static final String HELP = "https://navi-help.example/car/navi/drivetalker/connect_help/";
    /**
     * The package the uninstall link looks for. It is installed only partway through the test, so
     * the first uninstall click finds it absent.
     */
    private static final String TALKER = "com.zennolor.jp.drivetalker";

    private Application app;
    private ServiceHost service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh host is made for each test and paired with close() in tearDown.
        service = new ServiceHost(app);
    }

    @After
    public void tearDown() throws Exception {
        service.close();
    }

    @Test
    public void indexMakerPickerAndUninstallLink() {
        install("com.zennolor.jp.caravremote", "CarAV Remote");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DppConnectionHelpWebViewFragment help = new DppConnectionHelpWebViewFragment();
        // commitNow attaches the fragment synchronously, so its WebView exists and has already
        // loaded the index page when the next line reads it.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, help).commitNow();
        WebView web = help.getWebView();
        assertEquals(HELP + "index.html", shadowOf(web).getLastLoadedUrl());
        // The client is called directly instead of through page navigation. A true result from
        // shouldOverrideUrlLoading means the fragment consumed the link itself.
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The maker link lists the installed partner apps; OK opens that maker's page
        assertTrue(client.shouldOverrideUrlLoading(web,
                "http://navi-help.example/car/navi/drivetalker/appstart?carmaker=nissan"));
        // getLatestDialog returns the dialog shown most recently, so this cast relies on the maker
        // link having just opened an AlertDialog.
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.installed_apps_title), shadowOf(apps).getTitle().toString());
        ListView list = (ListView) shadowOf(apps).getView();
        // Inflates the first row. With one fake package installed, row 0 carries that package's
        // label.
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_name);
        assertEquals("CarAV Remote", row.getText().toString());
        apps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK click only posts the page load. Idling the main looper runs it before the last
        // loaded URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HELP + "n1.html", shadowOf(web).getLastLoadedUrl());

        // The uninstall link: info dialog without the voice app, its settings with it
        String uninstall = "http://navi-help.example/car/navi/drivetalker/talkeruninstall";
        assertTrue(client.shouldOverrideUrlLoading(web, uninstall));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.talker_not_installed), shadowOf(info).getMessage().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Installing the package here lets the same link be tried both without it and with it in
        // one test.
        install(TALKER, "DriveTalker");
        assertTrue(client.shouldOverrideUrlLoading(web, uninstall));
        // getNextStartedActivity pops the intent the host activity started, which is expected to
        // be the app-details settings screen with a package: URI.
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + TALKER, settings.getDataString());
    }

    /**
     * Registers a minimal package with the shadow package manager. nonLocalizedLabel supplies the
     * label the app-list row shows, with no resources needed.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
