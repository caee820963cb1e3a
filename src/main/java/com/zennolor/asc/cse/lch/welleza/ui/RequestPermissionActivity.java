/*
 * Asks the user at runtime for the permissions listed in the launching intent's "permissions"
 * extra, and closes once they are all granted or cannot be requested. onResume sends the request
 * with code 100. onRequestPermissionsResult shows a dialog for the first denied permission, and
 * that dialog's button opens the app's settings page. The permissionDialog field links the two
 * steps: while it is showing, onResume skips the request, and clearing it in the button handler
 * lets the next onResume, on return from settings, ask again.
 */
package com.zennolor.asc.cse.lch.welleza.ui;

import app.common.support.PermissionUtil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class RequestPermissionActivity extends Activity {
	private Dialog permissionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		// Only results for the code 100 request sent from onResume are handled here. One denied
		// permission stops the loop and keeps the screen open, so finish() runs only when every
		// entry was granted.
		if (requestCode == 100) {
			for (int i = 0; i < permissions.length; i++) {
				// 許可済みの権限は読み飛ばす
				if (results[i] == PackageManager.PERMISSION_GRANTED) {
					continue;
				}

				// ダイアログ表示
				// 許可されなかったいずれかの権限だけ説明文を出し分ける
				if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)
					&& android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					// 位置情報の正確な位置取得権限を求めるフロー拡張
					permissionDialog = PermissionUtil.showPermissionRationaleDialog(
						this,
						this.getPackageName(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								PermissionUtil.openAppSettings(RequestPermissionActivity.this, getPackageName());
								// 権限の許可／不許可ダイアログが表示中ならダイアログを閉じる
								if (permissionDialog != null && permissionDialog.isShowing()) {
									permissionDialog.cancel();
									permissionDialog = null;
								}
							}
						});
					return;
				} else {
					permissionDialog = PermissionUtil.showPermissionDeniedDialog(
						this,
						this.getPackageName(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								PermissionUtil.openAppSettings(RequestPermissionActivity.this, getPackageName());
								// 権限の許可／不許可ダイアログが表示中ならダイアログを閉じる
								if (permissionDialog != null && permissionDialog.isShowing()) {
									permissionDialog.cancel();
									permissionDialog = null;
								}
							}
						});
					return;
				}
			}
			finish();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, results);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 権限の許可／不許可ダイアログが表示中なら権限リクエストしない
		if (permissionDialog != null && permissionDialog.isShowing()) {
			return;
		}

		// 未許可の場合は許可を求める
		String[] permissions = this.getIntent().getStringArrayExtra("permissions");
		// A null extra requests nothing and leaves the screen open; a false result from
		// requestPermissions closes it.
		if (permissions != null && !PermissionUtil.requestPermissions(this, permissions, 100)) {
			// 権限の許可を求められなかった場合は画面を閉じる
			finish();
		}
	}

}
