/*
 * Reads the app's display metrics to give the screen's pixel size, convert dp to px and size
 * screen-wide elements by aspect ratio; getStatusBarHeight uses the given activity's resources
 * instead.
 */
package com.quavanor.hcb.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.quavanor.hcb.App;

/**
 * 屏幕尺寸工具（App.getAppContext() 的显示参数）
 */
public class UtilsDisplayMetrics {

	private static DisplayMetrics metrics() {
		return App.getAppResource().getDisplayMetrics();
	}

	public static int getWidthPixels() {
		return metrics().widthPixels;
	}

	public static int getHeightPixels() {
		return metrics().heightPixels;
	}

	/**
	 * Height in px of a screen-wide element whose width:height is w:h.
	 */
	public static int getProportionHeight(float w, float h) {
		// The multiplication runs in float and the cast then truncates: 16:9 on a 1080 px wide
		// screen gives 1080 * 9 / 16 = 607.5, returned as 607.
		return (int) (getWidthPixels() * h / w);
	}

	public static int dip2px(float dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
		// 1.5 gives 15, and 3 dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
		return (int) (dp * metrics().density + 0.5f);
	}

	/**
	 * 状态栏高度 (px), from the system dimen status_bar_height; 0 when the system has none.
	 */
	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
