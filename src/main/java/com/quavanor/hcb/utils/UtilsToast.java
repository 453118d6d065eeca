/*
 * Shows short or long toasts through the application context, and limits fast repeated clicks with
 * one shared timestamp.
 */
package com.quavanor.hcb.utils;

import android.widget.Toast;

import com.quavanor.hcb.App;

public class UtilsToast {
	public static void toastShort(String message){
		// The application context lets this run without an activity, but Toast still needs a
		// thread with a Looper, normally the main thread.
		Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT).show();
	}
	public static void toastShort(int message){
		Toast.makeText(App.getAppContext(), message, Toast.LENGTH_SHORT).show();
	}
	public static void toastLong(String message){
		Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
	}
	public static void toastLong(int message){
		Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * One timestamp shared by all callers, so a click anywhere counts against clicks everywhere.
	 */
	public static long lastClickTime;				// 最後點擊時間
	/**
	 * 是否快速點擊（500毫秒）
	 * 
	 * @return true為快速點擊，false不是快速點擊
	 */
	public static synchronized boolean isFastClick() {
		// The time is only updated on an accepted click, so the 500 ms window starts from the last
		// accepted click: clicks at 0, 300 and 600 ms give accepted, fast, accepted.
		long currentTime = System.currentTimeMillis();
		boolean isFast = false;
		if ((currentTime - lastClickTime) < 500){
			isFast = true;
		}else{
			lastClickTime = currentTime;
			isFast = false;
		}
		return isFast;
	}
}
