/*
 * AlertDialog builder whose create() passes every dialog it builds to Dialogs.centerButtons, so
 * that dialog's buttons are centered once it is shown.
 */
package app.common.support;

import android.app.AlertDialog;
import android.content.Context;

public class CenteredButtonDialogBuilder extends AlertDialog.Builder {

	public CenteredButtonDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public AlertDialog create() {
		AlertDialog dialog = super.create();
		Dialogs.centerButtons(dialog);
		return dialog;
	}
}
