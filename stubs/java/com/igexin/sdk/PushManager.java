// Stand-in for the Getui push SDK's PushManager: gives this install a client id and hands it to the
// app's push receiver. Messages come from a push server that is not part of this build.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's receiver gets the broadcast ACTION (sent to the app's own package) with int extra
 * "action" = 10002 and String extra "clientid". The client id is kept in SharedPreferences "getui",
 * key "clientid", so it stays the same across runs.
 */
public class PushManager {

	public static final String ACTION = "com.igexin.sdk.action.hcb";
	public static final int GET_CLIENTID = 10002;

	private static final PushManager INSTANCE = new PushManager();

	private volatile boolean initialized;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/** Makes (first run) or reads the client id and delivers it to the receiver. */
	public void initialize(Context context) {
		SharedPreferences sp = prefs(context);
		String cid = sp.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", cid).apply();
		}
		initialized = true;
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
	}

	/** The client id, or null before initialize. */
	public String getClientid(Context context) {
		return initialized ? prefs(context).getString("clientid", null) : null;
	}

	/** Receipt of a message (actionId e.g. 90001); true when the push service is running. */
	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionId) {
		// This stub sends nothing and ignores taskid, messageid and actionId. The Getui SDK
		// reports the receipt to its push service.
		return initialized;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("getui", Context.MODE_PRIVATE);
	}
}
