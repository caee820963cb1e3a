package com.zennolor.asc.cse.lch.welleza.devel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.welleza.remotecontrol.RemoteControlSession;

import com.zennolor.automotive.caravremote.s.bluetoothclient.BtService;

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
    public void markerViewJoinsEachResumedActivityAndLeavesOnPause() {
        Application app = RuntimeEnvironment.getApplication();
        BtService service = Robolectric.buildService(BtService.class).create().get();
        ComponentName name = new ComponentName(app, BtService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        new RemoteControlSession().attachWithMarker(app, true);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        DisplayMarkerView marker = findMarker(first.get());
        first.pause();
        assertNull(marker.getParent());

        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(marker, findMarker(second.get()));
        second.pause();
        assertNull(marker.getParent());
    }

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
