/*
 * Builds the app's alert dialogs: install and update prompts for a required service package,
 * settings prompts for disabled services, and a custom three-button layout. Each factory that
 * takes an Activity stores it in the shared static field. The static click listeners later act on
 * whichever Activity was stored last, so a factory must run before its dialog's buttons are
 * pressed. createDialog picks the button set from an integer mode, and every dialog built here
 * goes through CenteredButtonDialogBuilder. getMessageResId maps a package name to the message
 * text used by the update prompt.
 */
package app.common.support;

import com.zennolor.automotive.caravremote.s.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class Dialogs {
    private static final String TAG = Dialogs.class.getSimpleName();
    /**
     * Shared by all the static listeners and helpers below. It is overwritten by each factory
     * method that takes an Activity and stays referenced until the next one replaces it.
     */
    private static Activity activity;
    /**
     * Package used in the market link that marketListener builds; only showUpdateDialog sets it.
     */
    private static String pendingPackage;

    public enum ServiceTarget {
        DRIVEPASS,
        DRIVETALKER,
        DRIVEPASS_SERVICE
    }

    /**
     * Dispatches on the pressed button. Neutral opens the system app-details page for the service
     * package, negative finishes the stored activity, and positive opens that package's market
     * listing. Each intent is started only if some activity resolves it, which avoids
     * ActivityNotFoundException.
     */
    private static DialogInterface.OnClickListener dialogButtonListener
      = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case AlertDialog.BUTTON_NEUTRAL:
                    Uri packageUri = Uri.parse("package:" + "com.zennolor.asc.cse.lch.dppservice");
                    Intent intent
                      = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    }
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    activity.finish();
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    if (activity != null) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.zennolor.asc.cse.lch.dppservice"));
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Verify it resolves
                        PackageManager packageManager = activity.getPackageManager();
                        if (marketIntent.resolveActivity(packageManager) != null) {
                            activity.startActivity(marketIntent);
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Mode 3 ignores title, msg, positiveMessage and listener and installs the inflated
     * three-button view wired to buttonClickListener instead. Any other mode adds only the
     * non-zero title, message and positive label, so a zero resource id means omit. Mode 2 also
     * adds an exit button on the same listener. cancelable applies in every mode.
     */
    public static AlertDialog createDialog(Context context, DialogInterface.OnClickListener listener,
                                           int title, int msg, int positiveMessage, boolean cancelable,
                                           int dialogMode) {
        AlertDialog.Builder builder = new CenteredButtonDialogBuilder(context);
        if (dialogMode == 3) {
            addButtons(context, builder, buttonClickListener);
        } else {
            if (title != 0) {
                builder.setTitle(title);
            }
            if (msg != 0) {
                builder.setMessage(msg);
            }
            if (positiveMessage != 0) {
                builder.setPositiveButton(positiveMessage, listener);
            }
            // For example, showDialogForMode(activity, 2) yields service_update_message with an
            // update_button positive and an exit_button negative, both routed to
            // dialogButtonListener.
            if (dialogMode == 2) { 
                builder.setNegativeButton(R.string.exit_button, listener);
            }
        }

        builder.setCancelable(cancelable);

        return builder.create();
    }

    /**
     * Opens the market page for pendingPackage, then finishes the stored activity whether or not
     * the market intent resolved.
     */
    private static DialogInterface.OnClickListener marketListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (activity != null) {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pendingPackage));
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Verify it resolves
                PackageManager packageManager = activity.getPackageManager();
                if (marketIntent.resolveActivity(packageManager) != null) {
                    activity.startActivity(marketIntent);
                }

                activity.finish();
            }
        }
    };

    /**
     * Stores the activity and package for marketListener, then builds a non-cancelable mode-1
     * dialog. It only creates the dialog, so the caller must show it. A package absent from
     * getMessageResId gives msgId 0, and the dialog then has no message.
     */
    public static AlertDialog showUpdateDialog(Activity activity, String packageName) {
        Dialogs.activity = activity;
        Dialogs.pendingPackage = packageName;
        int msgId = getMessageResId(packageName);

        return createDialog(activity, marketListener,
                0, msgId, R.string.install_button,
                false, 1);
    }

    public static AlertDialog showDefaultDialog(Activity activity) {
        return showDialogForMode(activity, 1);
    }

    /**
     * Mode 1 gets the install wording. Every other mode takes the update-wording branch, although
     * mode 3 discards that wording inside createDialog.
     */
    public static AlertDialog showDialogForMode(Activity activity, int mode) {
        Dialogs.activity = activity;

        if (mode == 1) {
            return createDialog(activity, dialogButtonListener,
                    0, R.string.service_required_message, R.string.install_button,
                    false, mode);

        }

        return createDialog(activity, dialogButtonListener,
                0, R.string.service_update_message, R.string.update_button,
                false, mode);
    }

    /**
     * Only DRIVEPASS_SERVICE and DRIVETALKER produce a dialog; DRIVEPASS returns null, so callers
     * must check the result. The positive button opens the system app-details page of the package
     * that matches the target.
     */
    public static AlertDialog createServiceDialog(Activity activity, final ServiceTarget target) {
        Dialogs.activity = activity;
        AlertDialog.Builder builder = new CenteredButtonDialogBuilder(activity);
        int messageId = 0;
        switch (target) {
            case DRIVEPASS_SERVICE:
                messageId = R.string.service_disabled_message;
                break;
            case DRIVETALKER:
                messageId = R.string.drive_talker_disabled_message;
                break;
            default:
                return null;
        }

        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.settings_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = null;
                switch (target) {
                    case DRIVEPASS_SERVICE:
                        Uri packageUri = Uri.parse("package:" + "com.zennolor.asc.cse.lch.dppservice");
                        intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                        break;
                    case DRIVETALKER:
                        Uri packageUri2 = Uri.parse("package:" + "com.zennolor.jp.drivetalker");
                        intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri2);
                        break;
                    default:
                        return;
                }
                // Here activity is the method parameter captured by the listener, not the shared
                // static field, so a later factory call does not redirect this button.
                activity.startActivity(intent);
            }
        });
        // AlertDialog dismisses itself after any of its own buttons is clicked, so this empty
        // handler simply closes the dialog.
        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Back presses and outside touches do not dismiss the dialog; the user has to pick one of
        // its buttons.
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * AlertDialog buttons exist only once the dialog is shown, so the layout is patched in an
     * OnShowListener. Setting another OnShowListener on the same dialog later replaces this one.
     * Each present button gets wrap_content width with weight 1.0 and single-line text, and its
     * parent LinearLayout is centered, so the buttons split the bar evenly.
     */
    public static void centerButtons(final Dialog dialog) {
        final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positive != null) {
                    positive.setLayoutParams(buttonLayoutParams);
                    positive.setSingleLine();
                    ((LinearLayout) positive.getParent()).setGravity(Gravity.CENTER);
                }

                Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negative != null) {
                    negative.setLayoutParams(buttonLayoutParams);
                    negative.setSingleLine();
                    ((LinearLayout) negative.getParent()).setGravity(Gravity.CENTER);
                }

                Button neutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (neutral != null) {
                    neutral.setLayoutParams(buttonLayoutParams);
                    neutral.setSingleLine();
                    ((LinearLayout) neutral.getParent()).setGravity(Gravity.CENTER);
                }
            }
        });
    }

    private enum ButtonAction {
        UNKNOWN,
        UPDATE,
        UNINSTALL,
        FINISH;

        /**
         * Maps a clicked view id from the dialog_buttons layout to an action. Any other id gives
         * UNKNOWN, which buttonClickListener only logs.
         */
        static ButtonAction fromViewId(int id) {
            ButtonAction action = UNKNOWN;
            if (id == R.id.update_button) {
                action = UPDATE;
            } else if (id == R.id.uninstall_button) {
                action = UNINSTALL;
            } else if (id == R.id.finish_button) {
                action = FINISH;
            }
            return action;
        }
    }

    /**
     * Does nothing until a factory has stored an activity; the two helpers below follow the same
     * rule.
     */
    private static void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    private static void openAppSettings() {
        if (activity != null) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + "com.zennolor.asc.cse.lch.dppservice"));
            activity.startActivity(intent);
        }
    }

    private static void openMarket() {
        if (activity != null) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.zennolor.asc.cse.lch.dppservice"));
            // NEW_TASK lets the store app open in its own task rather than on top of this
            // activity's stack.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Verify it resolves
                PackageManager packageManager = activity.getPackageManager();
                if (marketIntent.resolveActivity(packageManager) != null) {
                    activity.startActivity(marketIntent);
                }
            }
    }

    /**
     * Handles clicks from the custom mode-3 view. These are plain views rather than AlertDialog
     * buttons, so a click does not dismiss the dialog by itself.
     */
    private static View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ButtonAction action = ButtonAction.fromViewId(v.getId());
            switch (action) {
                case UPDATE:
                    openMarket();
                    break;
                case UNINSTALL:
                    openAppSettings();
                    break;
                case FINISH:
                    finishActivity();
                    break;

            }
            // Logger's methods have empty bodies, so this line has no visible effect.
            Logger.log(TAG, "Button clicked : " + action);
        }
    };

    /**
     * The view is inflated with a null parent because builder.setView attaches it later. The
     * layout must contain all three ids; otherwise findViewById returns null and the
     * setOnClickListener call throws. The same builder is returned.
     */
    private static AlertDialog.Builder addButtons(Context context, AlertDialog.Builder builder, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View buttons = inflater.inflate(R.layout.dialog_buttons, null);
        Button up = (Button) buttons.findViewById(R.id.update_button);
        up.setOnClickListener(listener);
        Button uninstall = (Button) buttons.findViewById(R.id.uninstall_button);
        uninstall.setOnClickListener(listener);
        Button fin = (Button) buttons.findViewById(R.id.finish_button);
        fin.setOnClickListener(listener);
        builder.setView(buttons);
        return builder;
    }

    /**
     * Matches the exact package name and returns from the first branch that matches. An unknown or
     * null name returns 0, which createDialog treats as no message.
     */
    private static int getMessageResId(String name) {
        if ("com.zennolor.asc.cse.lch.drivepass".equals(name)
                || "com.zennolor.jp.drivetalker".equals(name)) {
            return R.string.drive_pass_message;
        } else if ("com.zennolor.asc.cse.lch.musicplayer4dp".equals(name)) {
            return R.string.music_player_message;
        } else if ("com.zennolor.asc.cse.lch.videoplayer4dp".equals(name)) {
            return R.string.video_player_message;
        } else if ("com.zennolor.asc.cse.lch.letsdoga4dp".equals(name)) {
            return R.string.lets_doga_message;
        } else if ("com.zennolor.asc.cse.lch.fbconnect4dp".equals(name)) {
            return R.string.fb_connect_message;
        } else if ("com.zennolor.jp.caravremote".equals(name)) {
            return R.string.carav_remote_message;
        } else if ("com.zennolor.automotive.caravremote.s".equals(name)) {
            return R.string.carav_remote_s_message;
        } else if ("com.zennolor.asc.cse.poi.cocoico".equals(name)) {
            return R.string.cocoico_message;
        } else if ("com.zennolor.asc.cse.poi.cocoico".equals(name)) {
            return R.string.cocoico_message;
        } else if ("jp.co.mti.android.netradio".equals(name)) {
            return R.string.net_radio_message;
        } else if ("com.zennolor.asc.cse.lch.dppservice".equals(name)) {
            return R.string.service_required_message; 
        } else if ("com.zennolor.jp.drivetalker".equals(name)) {
            return R.string.service_required_message;
        }
        return 0;
    }
}
