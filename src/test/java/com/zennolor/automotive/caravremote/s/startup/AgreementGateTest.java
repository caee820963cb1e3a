/*
 * Robolectric tests of the terms gate that AgreementActivity shows at launch. Each test opens a
 * ServiceHost beforehand and closes it afterwards. launch() sets up the activity and runs the main
 * looper until it has nothing left to do. One test scrolls to the end of the terms to enable
 * Accept, confirms the screen that follows, and checks that MainActivity starts; a second launch
 * then goes straight to MainActivity. The other test checks that Cancel closes the gate without
 * storing agreement.
 */
package com.zennolor.automotive.caravremote.s.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.ScrollView;

import com.zennolor.automotive.caravremote.s.MainActivity;
import com.zennolor.automotive.caravremote.s.R;
import com.zennolor.automotive.caravremote.s.bluetoothclient.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The terms gate run from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgreementGateTest {
    private ServiceHost host;

    /** Every resumed activity binds BtService: the host hands over the real service's binder. */
    @Before
    public void bindRealService() {
        host = new ServiceHost(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Releases the host made in bindRealService, so no host outlives its test.
        host.close();
    }

    private static ActivityController<AgreementActivity> launch() {
        ActivityController<AgreementActivity> controller = Robolectric.buildActivity(AgreementActivity.class).setup();
        // Runs work posted during setup, so the views hold their settled state before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void acceptAfterScrollingShowsWhatsNewThenMainAndSecondLaunchGoesStraightToMain() {
        ActivityController<AgreementActivity> controller = launch();
        AgreementActivity gate = controller.get();
        Button accept = gate.findViewById(R.id.accept_button);
        assertNotNull(gate.findViewById(R.id.tv_user_policy));
        assertFalse(accept.isEnabled());

        controller.windowFocusChanged(true);
        ScrollView terms = gate.findViewById(R.id.user_policy_scroll_view);
        // A 1 px scroll stays short of the end of the terms.
        terms.scrollTo(0, 1);
        assertFalse("a partial scroll keeps Accept disabled", accept.isEnabled());
        // ScrollView clamps the offset to its largest scroll, so this huge value lands exactly at
        // the bottom.
        terms.scrollTo(0, Integer.MAX_VALUE / 2);
        assertTrue(accept.isEnabled());

        accept.performClick();
        // Lets the click's posted work run so the confirm button exists.
        shadowOf(Looper.getMainLooper()).idle();
        Button confirm = gate.findViewById(R.id.btn_confirm);
        confirm.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
        controller.pause().stop().destroy();

        // Only create() is called, because the stored agreement makes the gate start MainActivity
        // and finish during onCreate.
        AgreementActivity second = Robolectric.buildActivity(AgreementActivity.class).create().get();
        assertTrue(second.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelClosesWithoutAgreeing() {
        ActivityController<AgreementActivity> controller = launch();
        AgreementActivity gate = controller.get();
        gate.findViewById(R.id.cancel_button).performClick();
        assertTrue(gate.isFinishing());
        // The default of false means that either a missing key or a stored false counts as not
        // agreed.
        assertFalse(gate.getSharedPreferences("remotecontrol-pref", Context.MODE_PRIVATE)
                .getBoolean("KEY_AGREEMENT_STATUS", false));
        controller.pause().stop().destroy();
    }
}
