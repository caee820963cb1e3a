/*
 * Builds a "versionCode_versionName" string for the installed package, for example code 12 with
 * name "2.0" gives "12_2.0". Because the code is included, a build with the same name but a new
 * code counts as a new version. Returns null when the package lookup fails.
 */
package com.zennolor.automotive.caravremote.s.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The AppVersion class to get App version of this APK
 * <p>
 * Get App version string to manage App version, which is stored to {@link android.content.SharedPreferences} when user agrees to Terms and conditions.
 * </p>
 */
public class AppVersion {

	/**
	 * Get app's version code and version name from PackageManager
	 * <p>
	 * Get package information from {@link PackageManager} with App's package name to get App version
	 *
	 * @param context App context
	 * @return "versionCode_versionName" of this package, or null if error occurred
	 */
	public static String getVersionString(Context context){
		String versionString = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A null versionName is concatenated as "null", for example "12_null".
			versionString = info.versionCode + "_" + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Null only when the lookup threw.
		return versionString;
	}
}
