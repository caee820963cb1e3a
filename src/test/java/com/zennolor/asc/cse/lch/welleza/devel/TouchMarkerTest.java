/*
 * Attaches a RemoteControlSession with the marker enabled to the application, then resumes and
 * pauses two activities in turn, checking that a DisplayMarkerView sits in each resumed activity's
 * content view and is detached again on pause.
 */
package com.zennolor.asc.cse.lch.welleza.devel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import app.welleza.remotecontrol.RemoteControlSession;

import com.zennolor.automotive.caravremote.s.bluetoothclient.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The debug touch-marker overlay follows the resumed activity. */
@RunWith(RobolectricTestRunner.class)
public class TouchMarkerTest {

    @Test
    public void markerViewJoinsEachResumedActivityAndLeavesOnPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceHost host = new ServiceHost(app);
        new RemoteControlSession().attachWithMarker(app, true);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        DisplayMarkerView marker = findMarker(first.get());
        first.pause();
        assertNull(marker.getParent());

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The same marker instance moves to the second activity, so one view follows whichever
        // activity is resumed.
        assertSame(marker, findMarker(second.get()));
        second.pause();
        assertNull(marker.getParent());
        host.close();
    }

    /**
     * Searches only the direct children of android.R.id.content; a marker nested deeper is not
     * found and the test fails with AssertionError.
     */
    private static DisplayMarkerView findMarker(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof DisplayMarkerView) {
                return (DisplayMarkerView) child;
            }
        }
        throw new AssertionError("no marker view in " + activity);
    }
}
