/*
 * Holds the single DownloadManager for the process behind a synchronized, lazily filled getter;
 * the service does not bind.
 */
package com.quavanor.hcb.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务，持有进程内唯一的 DownloadManager。
 */
public class DownloadService extends Service {
	/**
	 * Static, so the manager lives as long as the process, not as long as a service instance.
	 */
	private static DownloadManager downloadManager;

	/**
	 * Never null. The manager is built once on the application context, so any Context may be
	 * passed, a receiver's included.
	 */
	public static synchronized DownloadManager getDownloadManager(Context context) {
		// synchronized ensures that two first calls on different threads build only one manager.
		if (downloadManager == null) {
			downloadManager = new DownloadManager(context.getApplicationContext());
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
