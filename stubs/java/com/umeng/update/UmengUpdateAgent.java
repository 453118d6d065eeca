// Stand-in for Umeng update's UmengUpdateAgent: asks the app's own backend (GET {HCB_SERVER}app/version)
// for the newest version and compares it with the installed versionCode.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The answer always comes later on the main looper, so a listener set just after update() still gets
 * it; the listener set when the answer comes is the one told. With auto-popup on (the default) a
 * found version also gets the update dialog.
 */
public class UmengUpdateAgent {

	private static final int TIMEOUT = 10000;

	private static boolean autoPopup = true;
	private static boolean onlyWifi = true;
	private static UmengUpdateListener listener;

	/** Whether a found version shows the update dialog by itself. */
	public static void setUpdateAutoPopup(boolean auto) {
		autoPopup = auto;
	}

	/** Whether update() checks only on Wi-Fi (else it answers 2). */
	public static void setUpdateOnlyWifi(boolean wifiOnly) {
		onlyWifi = wifiOnly;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		check(context, onlyWifi);
	}

	/** The same check, on any network (with none it answers 2). */
	public static void forceUpdate(Context context) {
		check(context, false);
	}

	/** 新版本对话框：立即更新 opens the download path in a browser. */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download path opens in a browser, while the Umeng SDK downloads the
						// package itself and then offers to install it.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private static void check(final Context context, boolean wifiOnly) {
		final Handler main = new Handler(Looper.getMainLooper());
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected() || wifiOnly && info.getType() != ConnectivityManager.TYPE_WIFI) {
			answer(main, context, 2, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UpdateResponse response = newerVersion(context);
					answer(main, context, response != null ? 0 : 1, response);
				} catch (Exception e) {
					// Every failure, whether HTTP, network or parsing, answers 3, which is the
					// Umeng SDK's status for a timeout.
					answer(main, context, 3, null);
				}
			}
		}, "UmengUpdateAgent").start();
	}

	private static void answer(Handler main, final Context context, final int status, final UpdateResponse response) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (autoPopup && status == 0) {
					showUpdateDialog(context, response);
				}
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
			}
		});
	}

	/** The backend's newest version when newer than the installed one, else null. */
	private static UpdateResponse newerVersion(Context context) throws Exception {
		PackageManager pm = context.getPackageManager();
		// The server comes from the HCB_SERVER meta-data, while the Umeng SDK asks Umeng's own
		// update service for the app named by its UMENG_APPKEY meta-data.
		String server = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("HCB_SERVER");
		HttpURLConnection conn = (HttpURLConnection) new URL(server + "app/version").openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		String text;
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			text = out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
		VersionAnswer answer = new Gson().fromJson(text, VersionAnswer.class);
		if (answer == null || answer.status != 1 || answer.data == null) {
			throw new IOException("bad answer: " + text);
		}
		int installed = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
		Version v = answer.data;
		if (v.version_code <= installed) {
			return null;
		}
		return new UpdateResponse(v.version_name, v.version_code, v.update_log, v.path);
	}

	/** {"status":1,"data":{...}} */
	private static class VersionAnswer {
		int status;
		Version data;
	}

	private static class Version {
		int version_code;
		String version_name;
		String update_log;
		String path;
	}
}
