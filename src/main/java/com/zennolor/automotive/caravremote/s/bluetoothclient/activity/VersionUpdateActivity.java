/*
 * Shows an update dialog for the package named in the starting intent, and offers static helpers
 * that scan the device's running tasks for a DrivePass app. findDrivePassTopPackage asks the
 * ActivityManager for up to MAX_RUNNING_TASKS tasks and checks each task's top activity package
 * with isDrivePassApp. It returns the first match, or null if there is none. The other lifecycle
 * overrides only log and defer to the superclass.
 */
package com.zennolor.automotive.caravremote.s.bluetoothclient.activity;

import app.common.support.Dialogs;
import app.common.support.Logger;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class VersionUpdateActivity extends Activity {

	/**
	 * The fully qualified class name, used as the tag for each Logger.log call in this class.
	 */
	private static String TAG = VersionUpdateActivity.class.getName();

	private static int MAX_RUNNING_TASKS = 10;

	/**
	 * Returns null when am is null, when the task list is null or empty, or when no top package
	 * matches; otherwise returns the first matching package in list order.
	 */
	public static String findDrivePassTopPackage(ActivityManager am) {
		if (am == null) {
			return null;
		}
		List<RunningTaskInfo> tasks = am.getRunningTasks(MAX_RUNNING_TASKS);
		String topActivityPackageName = null;
		if (tasks != null && tasks.size() > 0) {
			for (RunningTaskInfo taskInfo : tasks) {
				// Null entries are skipped rather than ending the scan, so a later task can still
				// match.
				if (taskInfo == null) {
					continue;
				}
				ComponentName componentName = taskInfo.topActivity;
				if (componentName != null && componentName.getPackageName() != null) {
					String tmpPackageName = componentName.getPackageName();
					boolean isDrivePassApp = isDrivePassApp(tmpPackageName);
					Logger.log(TAG, "tmpPackageName = " + tmpPackageName + ", isDrivePassApp = " + isDrivePassApp);
					if (isDrivePassApp) {
						topActivityPackageName = tmpPackageName;
						break;
					}
				}
			}
			Logger.infoMessage("topActivityPackageName componentName.getPackageName() = " + topActivityPackageName);
			return topActivityPackageName;
		}
		return topActivityPackageName;
	}

	private static boolean isDrivePassApp(String packageName) {
		// packageNameの値がDrivePassAppのパッケージ名に一致するかチェック
		boolean ret = false;
		// Each test calls equals on the literal, so a null packageName falls through every branch
		// and yields false.
		if ("com.zennolor.jp.drivetalker".equals(packageName)) {
			ret = true;
		} else if ("com.zennolor.asc.cse.lch.musicplayer4dp".equals(packageName)) {
			ret = true;
		} else if ("com.zennolor.asc.cse.lch.videoplayer4dp".equals(packageName)) {
			ret = true;
		} else if ("com.zennolor.asc.cse.lch.letsdoga4dp".equals(packageName)) {
			ret = true;
		} else if ("com.zennolor.asc.cse.lch.fbconnect4dp".equals(packageName)) {
			ret = true;
		} else if ("com.zennolor.jp.caravremote".equals(packageName)) {
			ret = true;
		} else if ("com.zennolor.asc.cse.poi.cocoico".equals(packageName)) {
			ret = true;
		}
		return ret;
	}

	public static boolean checkPackageAllowed(String packageName, int version) {
		return false;
	}

	public static boolean checkPackageBlocked(String packageName, int version) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		// super.onCreate runs first; the dialog gets the "ExtraPackageName" string extra from the
		// starting intent, which is null if the sender left it out, and is shown at once.
		Dialogs.showUpdateDialog(this, getIntent().getStringExtra("ExtraPackageName")).show();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.log(TAG, "onNewIntent");

		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		Logger.log(TAG, "onPause");

		super.onPause();
	}

}
