/*
 * Shows a timed screen inside MainActivity. After 3000 ms it asks MainActivity to show either the
 * remocon fragment or the Bluetooth connection list, depending on shouldShowRemocon, then calls
 * updateConflictDialogs(false). The timer is a delayed message with code 12 on a static handler
 * that holds the fragment weakly. Pausing cancels it and resuming starts the full delay again, so
 * navigation never fires while the fragment is not resumed.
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
 * <h2>Logo fragment</h2>
 * This class serves as a fragment for the logo screen
 *
 */

public class FrgmPL extends Fragment {

    private View rootView;
    /**
     * Handler created with the fragment and bound to the looper of the constructing thread, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new PlHandler(this);

    /**
     * Call view
     *<p>
     * On the creation of the View call, set the screen to the logo layout
     *</p>
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frgm_plscreen_scr,
                container, false);

        return rootView;
    }

    /**
     * Cancel the scheduled navigation
     */
    @Override
    public void onPause() {
        if(handler != null) {
            // Dropping the pending message here means a pause at 2900 ms restarts the full 3000 ms
            // on resume.
            handler.removeMessages(12);
        }

        super.onPause();
    }

    /**
     * Reschedules the expiration of the logo
     */
    @Override
    public void onResume() {
        // Every resume, including the first, starts the countdown.
        scheduleNavigation();

        super.onResume();
    }

    /**
     * Clean up by stripping the scheduled navigation
     */

    @Override
    public void onDestroy() {
        if(handler != null) {
            // Removes any message still queued so that nothing runs for this fragment after
            // destroy.
            handler.removeMessages(12);
        }

        super.onDestroy();
    }

    /**
     * Schedule the expiration of the logo after 3000 milliseconds
     */
    private void scheduleNavigation() {
        final Message message = handler.obtainMessage(12);
        // Removing before sending keeps at most one code-12 message queued, even when onResume
        // runs twice. The message just obtained is not queued yet, so it survives.
        handler.removeMessages(12);
        handler.sendMessageDelayed(message, 3000L);
    }

    static class PlHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected while a message waits; handleMessage
         * then finds null and does nothing.
         */
        private final WeakReference<FrgmPL> fragmentRef;

        PlHandler(FrgmPL frgmPl) {
            this.fragmentRef = new WeakReference<>(frgmPl);
        }

        @Override
        public void handleMessage(Message msg) {
            final FrgmPL frgmPl = fragmentRef.get();
            if ((msg.what == 12) && (frgmPl != null)) {
                try {
                    // If the host is not a MainActivity the cast throws, the exception is printed,
                    // and no navigation happens.
                    final MainActivity mainActivity = (MainActivity) frgmPl.getActivity();
                    if (mainActivity.shouldShowRemocon()) {
                        //If app screen need to show is Remocon screen, start FrgmRemocon fragment
                        mainActivity.showFragment(R.id.frgm_remocon);
                    } else {
                        //If app screen need to show is Bluetooth connection screen, start FrgmBluetoothConnectionList fragment
                        mainActivity.showFragment(R.id.frgm_bluetooth_connection_list);
                    }
                    // Runs after either branch.
                    mainActivity.updateConflictDialogs(false);
                } catch (final ClassCastException cce) {
                    cce.printStackTrace();
                }
            }
        }
    }
}
