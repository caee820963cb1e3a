/*
 * Shows an untitled dialog on a transparent background that closes when tapped or 5000 ms after
 * its view is created. The timeout is a delayed message with code 15 on a static handler that
 * holds the dialog weakly. If the timeout arrives while the dialog is paused, the handler only
 * sets dismissOnResume, and the next onResume performs the dismissal. isPaused and
 * setDismissOnResume exist so that handler can read and write this state.
 */
package com.zennolor.automotive.caravremote.s.utils;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zennolor.automotive.caravremote.s.R;

import java.lang.ref.WeakReference;

/**
 *
 * <h2>Disconnect dialog</h2>
 * This class serves as a dialog fragment for disconnect scenario<br>
 *
 */
public class DisconectDialog extends DialogFragment{
    /**
     * Set by the handler when the timeout fires during a pause; read in onResume.
     */
    private boolean dismissOnResume = false;
    /**
     * True from onPause until the next onResume.
     */
    private boolean paused = false;
    private Handler handler = new DisconnectHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before the view
        // is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view =inflater.inflate(R.layout.dialog_frgm_disconnect, container,
                false);

        // Tapping anywhere on the dialog's view dismisses it at once.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Scheduled each time the view is created.
        scheduleAutoDismiss();

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        if(handler != null) {
            // Canceling the dialog drops the pending timeout.
            handler.removeMessages(15);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onResume() {
        // Completes a timeout that fired while paused.
        if(dismissOnResume){
            dismiss();
        }
        // Cleared after the deferred check, so the handler's next decision sees a running dialog.
        paused = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Set before super so that a timeout arriving after this point is deferred rather than
        // dismissing at once.
        paused = true;
        super.onPause();
    }

    // Dismiss the dialog automatically after 5000 milliseconds
    private void scheduleAutoDismiss(){
        final Message message = handler.obtainMessage(15);
        // Clearing first keeps a single code-15 message queued; the newly obtained message is not
        // in the queue yet.
        handler.removeMessages(15);
        handler.sendMessageDelayed(message, 5000L);
    }

    public boolean isPaused(){
        return paused;
    }

    public void setDismissOnResume(boolean dismissOnResume){
        this.dismissOnResume = dismissOnResume;
    }

    static class DisconnectHandler extends Handler {
        /**
         * Weak so a queued timeout does not keep the dialog alive.
         */
        private final WeakReference<DisconectDialog> dialogRef;

        DisconnectHandler(DisconectDialog parentDialog) {
            this.dialogRef = new WeakReference<>(parentDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            final DisconectDialog dialog = dialogRef.get();

            if((msg.what == 15) && (dialog !=null)){
                // A paused dialog is not dismissed directly; the flag hands the work to onResume.
                if(dialog.isPaused()){
                    dialog.setDismissOnResume(true);
                }else{
                    dialog.dismiss();
                }
            }

        }
    }
}
