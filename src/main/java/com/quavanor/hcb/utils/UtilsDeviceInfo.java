/*
 * Reads this app's own version name from the package manager, using the App context.
 */
package com.quavanor.hcb.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.quavanor.hcb.App;

/**
 * 应用信息
 */
public class UtilsDeviceInfo {

	/**
	 * The manifest's versionName, or "" if the package manager does not know this package.
	 */
	public static String getAppVersionName() {
		Context context = App.getAppContext();
		try {
			// Flags 0 are enough, because versionName is part of the basic PackageInfo.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
