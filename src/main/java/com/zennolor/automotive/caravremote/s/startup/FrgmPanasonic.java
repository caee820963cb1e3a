/*
 * Shows a first timed screen inside MainActivity and, after 1500 ms, asks it to show the layout id
 * that FrgmPL inflates. This chains into FrgmPL's own 3000 ms timer. The timing uses a delayed
 * message with code 11 on a static handler that holds the fragment weakly. The message is removed
 * on pause and destroy and sent again on each resume, so the full delay restarts after an
 * interruption.
 */
package com.zennolor.automotive.caravremote.s.startup;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.automotive.caravremote.s.MainActivity;
import com.zennolor.automotive.caravremote.s.R;

import java.lang.ref.WeakReference;

/**
 * The FrgmPanasonic class to display panasonic logo screen<br>
 *
 */
public class FrgmPanasonic extends Fragment {

    // Declare rootView for fragment roots
    private View rootView;
    /**
     * Handler created with the fragment and bound to the looper of the constructing thread.
     */
    private Handler handler = new PanasonicHandler(this);

    /**
     * Call view
     *<p>
     * On the creation of the View call, set the screen to panasonic logo
     *</p>
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frgm_panasonic_scr,
                container, false);

        return rootView;
    }

    /**
     * Cancel the scheduled navigation
     */
    @Override
    public void onPause() {
        if(handler != null) {
            // Cancels the pending message so navigation cannot fire while the fragment is paused;
            // onResume schedules it again.
            handler.removeMessages(11);
        }

        super.onPause();
    }

    /**
     * Reschedules the expiration of the logo
     */
    @Override
    public void onResume() {
        // Each resume restarts the full 1500 ms.
        scheduleNavigation();

        super.onResume();
    }

    /**
     * Clean up by stripping the scheduled navigation
     */

    @Override
    public void onDestroy() {
        if(handler != null) {
            // Drops a queued message so nothing fires for a destroyed fragment.
            handler.removeMessages(11);
        }

        super.onDestroy();
    }

    /**
     * Schedule the expiration of the logo after 1500 milliseconds
     */
    private void scheduleNavigation() {
        final Message message = handler.obtainMessage(11);

        // Clearing first leaves only one code-11 message queued. The freshly obtained message is
        // not in the queue yet, so it is unaffected.
        handler.removeMessages(11);
        handler.sendMessageDelayed(message, 1500L);
    }

    static class PanasonicHandler extends Handler {
        /**
         * Weak so a pending message does not keep the fragment alive; a collected fragment makes
         * handleMessage a no-op.
         */
        private final WeakReference<FrgmPanasonic> fragmentRef;

        PanasonicHandler(final FrgmPanasonic frgmPanasonic) {
            this.fragmentRef = new WeakReference<>(frgmPanasonic);
        }

        @Override
        public void handleMessage(Message msg) {

            if(fragmentRef !=null) {
                final FrgmPanasonic frgmPanasonic = fragmentRef.get();
                // Acts only on its own code and only while the fragment still exists.
                if ((msg.what == 11) && (frgmPanasonic != null)) {
                    try {
                        ((MainActivity) frgmPanasonic.getActivity()).showFragment(R.layout.frgm_plscreen_scr);
                    } catch (final ClassCastException cce) {
                        cce.printStackTrace();
                    }
                }
            }
        }
    }
}
