/*
 * Writes debug messages to the Android log at error level under one fixed tag, only when the app's
 * "IS_DUBUG" meta-data flag is true.
 */
package com.quavanor.hcb.utils;

import android.util.Log;

import com.quavanor.hcb.App;

public class Logout {
	public final static String tag = "hcb.out";
	/**
	 * Read once when the class loads, so changing the meta-data needs a rebuild, not a restart of
	 * logging.
	 */
	public final static boolean CESHI=App.getBooleanMataData("IS_DUBUG");
	public static void log(Object msg){
		// Null messages are dropped rather than logged as "null".
		if(CESHI&&msg!=null)Log.e(tag, msg.toString());
	}
}
