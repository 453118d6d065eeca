// Stand-in for xUtils 2 LogUtils: error logging through android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	/**
	 * A fixed tag, unlike xUtils 2, which builds each tag from the calling class, method and line.
	 */
	private static final String TAG = "xUtils";

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}
}
