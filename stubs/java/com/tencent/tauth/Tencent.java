// Stand-in for the QQ Connect SDK's Tencent: shares and chats through the QQ app (com.tencent.mobileqq).
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * A share starts QQ with action "com.tencent.mobileqq.action.SHARE", the caller's bundle and the
 * extras "appid" and "share_to" ("qq" or "qzone"), for result with request code 10103 (QQ) or
 * 10104 (QZone). QQ's result intent, read by handleResultData, carries "result": "complete"
 * (onComplete gets the result's extras Bundle), "error" (with "error_code" int, "error_message",
 * "error_detail") or anything else / "cancel" (onCancel).
 */
public class Tencent {

	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;
	/** Error code of onError and of startWPAConversation when QQ cannot take the request. */
	public static final int ERROR_QQ_UNAVAILABLE = -1;

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";

	/** The listener of the last share, used when handleResultData is given none. */
	private static IUiListener shareListener;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		// The context is ignored and each call makes a new instance, while the QQ SDK keeps one
		// shared instance, remade only for a different app id, and keeps the application context.
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, "qq", REQUEST_QQ_SHARE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, "qzone", REQUEST_QZONE_SHARE);
	}

	private void share(Activity activity, Bundle params, IUiListener listener, String target, int requestCode) {
		if (!isQQInstalled(activity)) {
			listener.onError(new UiError(ERROR_QQ_UNAVAILABLE, "QQ is not installed", null));
			return;
		}
		Intent intent = new Intent(ACTION_SHARE);
		intent.setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		intent.putExtra("appid", appId);
		intent.putExtra("share_to", target);
		try {
			activity.startActivityForResult(intent, requestCode);
			shareListener = listener;
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(ERROR_QQ_UNAVAILABLE, "QQ takes no share", e.getMessage()));
		}
	}

	/**
	 * Opens a QQ chat with the number qq. Returns 0 when QQ was started, else ERROR_QQ_UNAVAILABLE
	 * (QQ not installed, or no number).
	 */
	public int startWPAConversation(Activity activity, String qq, String text) {
		if (TextUtils.isEmpty(qq) || !isQQInstalled(activity)) {
			return ERROR_QQ_UNAVAILABLE;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Uri.encode(qq) + "&version=1"));
		intent.setPackage(QQ_PACKAGE);
		intent.putExtra("text", text);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return ERROR_QQ_UNAVAILABLE;
		}
		return 0;
	}

	/**
	 * Passes QQ's result to listener (or, when null, to the last share's listener). A null data is a
	 * cancel. Returns false when there is no listener to tell.
	 */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		IUiListener l = listener != null ? listener : shareListener;
		shareListener = null;
		if (l == null) {
			return false;
		}
		String result = data == null ? null : data.getStringExtra("result");
		if ("complete".equals(result)) {
			l.onComplete(data.getExtras());
		} else if ("error".equals(result)) {
			l.onError(new UiError(data.getIntExtra("error_code", ERROR_QQ_UNAVAILABLE),
					data.getStringExtra("error_message"), data.getStringExtra("error_detail")));
		} else {
			l.onCancel();
		}
		return true;
	}

	/** Drops the listener of a share still waiting for its result. */
	public void releaseResource() {
		shareListener = null;
	}

	private static boolean isQQInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
