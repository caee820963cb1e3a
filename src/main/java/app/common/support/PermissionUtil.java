/*
 * Checks and requests runtime permissions, starts a separate permission activity, shows
 * non-cancelable denial and rationale dialogs, and opens the system app-details page. Below API 23
 * permissions are granted at install time, so hasPermissions reports true and requestPermissions
 * never issues a request.
 */
package app.common.support;

import com.zennolor.automotive.caravremote.s.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zennolor.asc.cse.lch.welleza.ui.RequestPermissionActivity;

public class PermissionUtil {
    public static final String[] BLUETOOTH_PERMISSIONS = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};

    /**
     * Returns false at the first permission that is not granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void startPermissionActivity(Context context, String[] permission) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        // NEW_TASK lets a non-Activity context such as a service start this activity. The
        // requested permissions travel in the "permissions" extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("permissions", permission);
        context.startActivity(intent);
    }

    /**
     * Returns true when a request was sent; the result then arrives later in
     * onRequestPermissionsResult with requestCode. False means everything was already granted and
     * no callback follows.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (!hasPermissions(activity, permissions)) {
            activity.requestPermissions(permissions, requestCode);
            return true;
        }
        return false;
    }

    /**
     * Shows the dialog immediately and also returns it so the caller can dismiss it. It is not
     * cancelable, so the OK button is the only way to dismiss it.
     */
    public static Dialog showPermissionDeniedDialog(Activity activity, String moduleName, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new CenteredButtonDialogBuilder(activity)
                .setCancelable(false)
                .setTitle(R.string.permission_denied_title)
                .setMessage(R.string.permission_denied_message)
                .setPositiveButton(R.string.ok_button, listener)
                .create();
        dialog.show();
        return dialog;
    }

    public static Dialog showPermissionRationaleDialog(Activity activity, String moduleName, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new CenteredButtonDialogBuilder(activity).setCancelable(false).setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setPositiveButton(R.string.ok_button, listener)
                .create();
        dialog.show();
        return dialog;
    }

    public static void openAppSettings(Context context, String packageName) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
    }
}
