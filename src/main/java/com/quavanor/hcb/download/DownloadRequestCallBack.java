/*
 * Refreshes a list row's DownloadItemViewHolder on every download event, whatever the event is.
 * ManagerCallBack forwards events here and stores its user tag on this callback.
 */
package com.quavanor.hcb.download;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Row callback: its user tag is a WeakReference to the DownloadItemViewHolder, which is refreshed
 * on every callback while the row is alive.
 */
public class DownloadRequestCallBack extends RequestCallBack<File> {

	private void refreshHolder() {
		// The weak reference lets a discarded row be collected. A cleared reference, or a tag of
		// another type, does nothing.
		Object tag = getUserTag();
		if (tag instanceof WeakReference) {
			Object holder = ((WeakReference<?>) tag).get();
			if (holder instanceof DownloadItemViewHolder) {
				((DownloadItemViewHolder) holder).refresh();
			}
		}
	}

	@Override
	public void onStart() {
		refreshHolder();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		refreshHolder();
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		refreshHolder();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		refreshHolder();
	}

	@Override
	public void onCancelled() {
		refreshHolder();
	}
}
