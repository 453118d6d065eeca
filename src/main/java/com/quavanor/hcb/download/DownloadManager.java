/*
 * Keeps the list of app download records in memory, starts and stops their downloads through
 * HttpManager, and writes the whole list back to SharedPreferences after each change.
 * startDownload gives each record a fresh HttpHandler whose ManagerCallBack updates that record's
 * state, progress and length, then forwards every event to the caller's callback. Records are
 * found by appid and stay until removeDownload. A flag of 2 marks an installed package, and the
 * badge count sent to Fragment_ViewPage.setDownladtext leaves those records out. Install and
 * launch are done with Intents built here.
 */
package com.quavanor.hcb.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.quavanor.hcb.fragment.Fragment_ViewPage;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.utils.FileManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理。The records keep their list order and are saved in the SharedPreferences file
 * "downloads", key "list", as a Gson JSON list of DownloadInfo. Everything here runs on the main
 * thread, the download callbacks included.
 */
public class DownloadManager {
	private static final String PREFS_NAME = "downloads";
	private static final String PREFS_KEY = "list";
	/**
	 * The TypeToken keeps the ArrayList<DownloadInfo> element type, so Gson rebuilds DownloadInfo
	 * objects rather than generic maps.
	 */
	private static final Type LIST_TYPE = new TypeToken<ArrayList<DownloadInfo>>() {
	}.getType();
	/**
	 * One Gson instance serves both loading in the constructor and save().
	 */
	private static final Gson gson = new Gson();

	/**
	 * Used for the preferences file and to start the install activity; DownloadService builds the
	 * manager with the application context.
	 */
	private Context context;
	/**
	 * Never null after the constructor. The order is insertion order, and getDownloadInfo(int)
	 * indexes into it.
	 */
	private List<DownloadInfo> downloadInfoList;

	DownloadManager(Context context) {
		this.context = context;
		String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_KEY, null);
		if (json != null) {
			downloadInfoList = gson.fromJson(json, LIST_TYPE);
		}
		// If nothing was saved, or the stored JSON gives null, the manager starts with an empty
		// list.
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
		// 进程结束时未完成的下载变为暂停，进度保留
		for (DownloadInfo info : downloadInfoList) {
			// Nothing is saved here; the changed states are written by the next save().
			if (isRunning(info)) {
				info.setState(HttpHandler.State.CANCELLED);
			}
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	/** Badge count: the records whose package has not been installed yet (flag != 2). */
	public int getDownloadListCount() {
		// For example, three records with flags 0, 2 and 1 give a count of 2.
		int count = 0;
		for (DownloadInfo info : downloadInfoList) {
			if (info.getFlag() != 2) {
				count++;
			}
		}
		return count;
	}

	/** null when index is out of range */
	public DownloadInfo getDownloadInfo(int index) {
		if (index >= 0 && index < downloadInfoList.size()) {
			return downloadInfoList.get(index);
		}
		return null;
	}

	/** null when there is no record for appid */
	public DownloadInfo getDownloadInfo(String appid) {
		for (DownloadInfo info : downloadInfoList) {
			// A null appid argument never matches, because equals on a non-null id returns false.
			// Records that have a null id are skipped.
			if (info.getAppid() != null && info.getAppid().equals(appid)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Adds a record and starts its download into FileManager.appCache/<appid>.apk. An app that
	 * already has a record keeps it; the caller re-reads it by id. callBack may be null.
	 */
	public void addNewDownload(Context context, String url, String appid, String packageName, String iconUrl,
			String name, long downCount, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack)
			throws DbException {
		// When the appid already has a record, the passed callBack is dropped and that record's
		// download is left as it is.
		if (getDownloadInfo(appid) != null) {
			return;
		}
		// Creates the download folder first so that the download has a place to write.
		FileManager.fileMkdirs(FileManager.appCache);
		DownloadInfo info = new DownloadInfo();
		info.setAppid(appid);
		info.setUrl(url);
		info.setPackagename(packageName);
		info.setLogimg(iconUrl);
		info.setFileName(name);
		info.setDown_count(downCount);
		// The path depends only on appid: appid "42" saves to <appCache>/42.apk.
		info.setFileSavePath(new File(FileManager.appCache, appid + ".apk").getAbsolutePath());
		info.setAutoResume(autoResume);
		info.setAutoRename(autoRename);
		// The download starts before the record joins the list. Callbacks run on the main thread
		// only after this method returns, so by then the record is listed and saved.
		startDownload(info, autoResume, callBack);
		downloadInfoList.add(info);
		save();
		// Refreshes the badge with the number of records not yet installed.
		Fragment_ViewPage.setDownladtext(getDownloadListCount());
	}

	/** Starts the record's download again, going on from the partial file. callBack may be null. */
	public void resumeDownload(DownloadInfo info, RequestCallBack<File> callBack) throws DbException {
		info.setAutoResume(true);
		// The record gets a new handler and a new ManagerCallBack, so callbacks from the old
		// handler fail isCurrent and no longer change it.
		startDownload(info, true, callBack);
		save();
	}

	public void stopDownload(DownloadInfo info) throws DbException {
		// The state becomes CANCELLED whatever it was before, SUCCESS and FAILURE included.
		cancel(info);
		info.setState(HttpHandler.State.CANCELLED);
		save();
	}

	public void stopAllDownload() throws DbException {
		// Only running records change; finished, failed and paused ones keep their state. One save
		// covers the whole loop.
		for (DownloadInfo info : downloadInfoList) {
			if (isRunning(info)) {
				cancel(info);
				info.setState(HttpHandler.State.CANCELLED);
			}
		}
		save();
	}

	/** Stops and forgets the download; deleteFile also deletes its file. */
	public void removeDownload(String appid, boolean deleteFile) throws DbException {
		DownloadInfo info = getDownloadInfo(appid);
		if (info == null) {
			return;
		}
		// The handler is cancelled and detached before removal, so its later callbacks fail
		// isCurrent and leave the removed record alone.
		cancel(info);
		info.setHandler(null);
		downloadInfoList.remove(info);
		if (deleteFile) {
			// delete returns false for a missing file, and that result is ignored.
			new File(info.getFileSavePath()).delete();
		}
		save();
		Fragment_ViewPage.setDownladtext(getDownloadListCount());
	}

	/** Stores flag on appid's record (2 = the package was installed). */
	public void setOnDownload(String appid, int flag) {
		DownloadInfo info = getDownloadInfo(appid);
		if (info == null) {
			return;
		}
		info.setFlag(flag);
		// A failed save is only logged, so callers never see DbException; the flag stays set in
		// memory.
		try {
			save();
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		Fragment_ViewPage.setDownladtext(getDownloadListCount());
	}

	/** 安装下载好的apk */
	public void anzhuang(DownloadInfo info) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(info.getFileSavePath())),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed because the stored context is not an Activity when DownloadService
		// built the manager.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 打开已安装的应用; nothing when the package has no launch intent */
	public static void openApk(Context context, String packageName) {
		// getLaunchIntentForPackage gives null for a package that is not installed or has no
		// launcher activity. The flag lets a non-Activity context start it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 是否已安装; false for a null or empty name */
	public static boolean isanzhuang(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Flags 0 ask only for basic info. The call serves just to see whether it throws
			// NameNotFoundException.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void startDownload(DownloadInfo info, boolean autoResume, RequestCallBack<File> callBack) {
		// autoResume comes from the caller, not from the record's stored value, and the
		// ManagerCallBack wraps the caller's callBack.
		HttpHandler<File> handler = HttpManager.download(info.getUrl(), info.getFileSavePath(), autoResume,
				info.isAutoRename(), new ManagerCallBack(info, callBack));
		// Storing the handler on the record is what makes this ManagerCallBack the current one for
		// isCurrent.
		info.setHandler(handler);
		// An empty url starts nothing.
		info.setState(handler == null ? HttpHandler.State.FAILURE : HttpHandler.State.WAITING);
	}

	private static boolean isRunning(DownloadInfo info) {
		HttpHandler.State state = info.getState();
		// WAITING, STARTED and LOADING count as running; SUCCESS, FAILURE and CANCELLED do not.
		return state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
				|| state == HttpHandler.State.LOADING;
	}

	private static void cancel(DownloadInfo info) {
		HttpHandler<File> handler = info.getHandler();
		// A record that is not running has nothing to cancel, so a finished handler is left alone.
		if (handler != null && isRunning(info)) {
			handler.cancel();
		}
	}

	private void save() throws DbException {
		// commit writes synchronously on the calling thread and returns whether it succeeded. The
		// whole list is rewritten on every call.
		boolean saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(PREFS_KEY, gson.toJson(downloadInfoList, LIST_TYPE)).commit();
		if (!saved) {
			// A false commit reaches every public caller that saves as a DbException.
			throw new DbException("保存下载记录失败");
		}
	}

	/**
	 * The handler's callback: keeps the record's state, progress and length, then forwards every
	 * callback to the base callback. The user tag lives on the base callback when there is one.
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		/**
		 * Only startDownload creates these, one per handler.
		 */
		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		/**
		 * Changes where events are forwarded without touching the handler; null stops forwarding.
		 */
		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			} else {
				super.setUserTag(userTag);
			}
		}

		@Override
		public Object getUserTag() {
			return baseCallBack != null ? baseCallBack.getUserTag() : super.getUserTag();
		}

		/** Callbacks of a handler that was replaced or removed leave the record alone. */
		private boolean isCurrent() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			// An identity check: the handler's callback must be this exact ManagerCallBack, and
			// only the latest startDownload for the record sets that.
			return handler != null && handler.getRequestCallBack() == this;
		}

		/** Progress still queued after a cancel is dropped. */
		private boolean isActive() {
			return isCurrent() && !downloadInfo.getHandler().isCancelled();
		}

		private void setState(HttpHandler.State state) {
			// Only a real state change saves. Repeated LOADING events therefore don't rewrite
			// preferences, and progress alone is saved only with the next state change or another
			// save.
			if (downloadInfo.getState() != state) {
				downloadInfo.setState(state);
				try {
					save();
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
			}
		}

		@Override
		public void onStart() {
			// The event is forwarded even when the record is left alone, so a listening row still
			// refreshes.
			if (isActive()) {
				setState(HttpHandler.State.STARTED);
			}
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isActive()) {
				// For example, total 1000 and current 250 store a quarter done.
				downloadInfo.setFileLength(total);
				downloadInfo.setProgress(current);
				setState(HttpHandler.State.LOADING);
			}
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// This checks isCurrent, not isActive, so a success that arrives after a cancel still
			// marks the record done.
			if (isCurrent()) {
				File file = responseInfo.result;
				if (file != null) {
					// The path and both lengths come from the file actually written, so the record
					// matches what is on disk.
					downloadInfo.setFileSavePath(file.getAbsolutePath());
					downloadInfo.setFileLength(file.length());
					downloadInfo.setProgress(file.length());
				}
				setState(HttpHandler.State.SUCCESS);
			}
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (isCurrent()) {
				setState(HttpHandler.State.FAILURE);
			}
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			if (isCurrent()) {
				setState(HttpHandler.State.CANCELLED);
			}
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
