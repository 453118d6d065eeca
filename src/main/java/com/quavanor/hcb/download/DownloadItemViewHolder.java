/*
 * Binds one list row to a downloadable app, using either its catalog entry (app_brean), its
 * download record (downloadInfo), or both. update sets the record and entry, works out whether the
 * package is already installed, and installs a debounced click handler on app_xziv. The handler
 * stops, resumes, installs or opens the app, or starts a new download, and then re-attaches
 * callbacks. downoadlitener hooks a DownloadRequestCallBack into the record's handler and tags the
 * callback with a weak reference to this holder. refresh redraws every view from the current
 * state, so the public view fields must be assigned before update is called.
 */
package com.quavanor.hcb.download;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.bean.RebateHallBean;
import com.quavanor.hcb.utils.UtilsFormat;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadItemViewHolder {
	private DownloadManager downloadManager;
	private Activity context;
	public TextView app_xziv, app_xiazai_tv, reb_item_progress, reb_item_description;
	public ProgressBar progress_bar;
	public View reb_item_ll;
	/**
	 * Stays null until a download exists for this row. download fills it in after adding a record,
	 * and the click handler and refresh decide everything from it.
	 */
	public DownloadInfo downloadInfo;
	public DownloadRequestCallBack downloadRequestCallBack;
	private RebateHallBean.RebateHallData.RebateHallInfo app_brean;
	/**
	 * Cached once per update, so an app installed or removed later is not noticed until update
	 * runs again.
	 */
	private boolean isanzhuang;

	public DownloadItemViewHolder(Activity context) {
		this.context = context;
		downloadManager = DownloadService.getDownloadManager(context);
	}

	public void update(DownloadInfo info, RebateHallBean.RebateHallData.RebateHallInfo app_brean) {
		// The click handler below reads the field, which download() sets once a record is added.
		this.downloadInfo = info;
		this.app_brean = app_brean;
		// The catalog entry's package name is preferred; the record's is used only when no entry
		// is bound.
		if (app_brean != null) {
			isanzhuang = DownloadManager.isanzhuang(context, app_brean.getPackage_name());
		} else {
			if (downloadInfo != null) {
				isanzhuang = DownloadManager.isanzhuang(context, downloadInfo.getPackagename());
			} else {
				isanzhuang = false;
			}
		}
		if (app_xziv != null) {
			app_xziv.setClickable(true);
			app_xziv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the time of the last accepted click in milliseconds. Clicks
					// within 500 ms of it are ignored. For example, with the tag at 1000, a click
					// at 1300 is dropped because it is before 1500, while a click at 1600 goes
					// through.
					if (app_xziv.getTag() != null) {
						String lastClickTime = app_xziv.getTag().toString();
						if (lastClickTime != null && !"".equals(lastClickTime)) {
							long time = Long.parseLong(lastClickTime) + 500;
							long now = System.currentTimeMillis();
							if (now < time) {
								return;// 不处理点击事件 防止多执行
							}
						}
					}
					app_xziv.setTag(System.currentTimeMillis());
					// The download state selects the action. An active download is stopped, a
					// cancelled or failed one is resumed with this holder's callback, and a
					// finished one is opened if installed or handed to anzhuang otherwise.
					if (downloadInfo != null) {
						HttpHandler.State state = downloadInfo.getState();
						switch (state) {
						case WAITING:
						case STARTED:
						case LOADING:
							try {
								downloadManager.stopDownload(downloadInfo);
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							refresh();
							break;
						case CANCELLED:
						case FAILURE:
							try {
								downloadManager.resumeDownload(downloadInfo, downloadRequestCallBack);
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							refresh();
							break;
						case SUCCESS:
							if (isanzhuang) {
								DownloadManager.openApk(context, downloadInfo.getPackagename());
							} else {
								downloadManager.anzhuang(downloadInfo);
							}
							break;
						default:
							break;
						}
					} else {
						// With no record, app_brean must be non-null here, because its package
						// name or download data is read.
						if (isanzhuang) {
							DownloadManager.openApk(context, app_brean.getPackage_name());
						} else {
							download();
						}
					}
					// Runs again after the action because stopping, resuming or starting a
					// download can put a new handler on the record.
					downoadlitener();
				}
			});
		}
		downoadlitener();
		refresh();
	}

	/**
	 * Does nothing until the record has a handler. The DownloadRequestCallBack is created lazily
	 * and reused, so repeated calls do not add more callbacks.
	 */
	public void downoadlitener() {
		if (downloadInfo != null) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
					if (downloadRequestCallBack == null) {
						downloadRequestCallBack = new DownloadRequestCallBack();
					}
					managerCallBack.setBaseCallBack(downloadRequestCallBack);
				}
				// The weak reference lets the callback reach this holder without keeping the
				// holder, or its activity, alive.
				callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(this));
			}
		}
	}

	public void download() {
		// Starts nothing unless App.isSign accepts the context.
		if (App.isSign(context, true)) {
			try {
				downloadManager.addNewDownload(context, app_brean.getDown_url(), app_brean.getId(),
						app_brean.getPackage_name(), app_brean.getCover(), app_brean.getName(),
						app_brean.getDown_count(), true, false, downloadRequestCallBack);
				// Reads the stored record back by id so that the click handler and refresh use it.
				// If a DbException occurs, downloadInfo may stay null and the row keeps showing
				// the description.
				downloadInfo = downloadManager.getDownloadInfo(app_brean.getId());
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			refresh();
		}
	}

	public void refresh() {
		// With no record, the row shows the description and a download or open label, which
		// requires app_brean to be set.
		if (downloadInfo == null) {
			app_xziv.setSelected(false);
			reb_item_ll.setVisibility(View.INVISIBLE);
			reb_item_description.setVisibility(View.VISIBLE);
			reb_item_description.setText(app_brean.getDescription());
			if (isanzhuang) {
				app_xziv.setText(R.string.dakai);
			} else {
				app_xziv.setText(R.string.xiazai);
			}
		} else {
			reb_item_ll.setVisibility(View.VISIBLE);
			reb_item_description.setVisibility(View.INVISIBLE);
			// File length and progress are cast from long to int, so the bar is accurate only for
			// files under about 2 GB.
			progress_bar.setMax((int) downloadInfo.getFileLength());
			progress_bar.setProgress((int) downloadInfo.getProgress());
			if (app_brean != null) {
				// The total shown comes from the catalog entry's file size when an entry is bound,
				// otherwise from the record's file length.
				reb_item_progress.setText(UtilsFormat.bytetoKb(downloadInfo.getProgress()) + "/"
						+ UtilsFormat.bytetoKb(app_brean.getFilesize()));
			} else {
				if (downloadInfo != null) {
					reb_item_progress.setText(UtilsFormat.bytetoKb(downloadInfo.getProgress()) + "/"
							+ UtilsFormat.bytetoKb(downloadInfo.getFileLength()));
				} else {
					reb_item_progress.setText("0/0");
				}
			}
			// These default labels remain for any state the switch does not handle. The handled
			// states overwrite them.
			app_xziv.setText(R.string.xiazai);
			app_xiazai_tv.setText(R.string.zanting);
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			case WAITING:
			case STARTED:
			case LOADING:
				// The button is marked selected only while a download is waiting or running.
				app_xziv.setSelected(true);
				app_xiazai_tv.setText(UtilsFormat.bytesize(downloadInfo.getFileLength(), downloadInfo.getProgress()));
				app_xziv.setText(R.string.zanting);
				break;
			case CANCELLED:
				app_xziv.setSelected(false);
				app_xiazai_tv.setText(R.string.zanting);
				app_xziv.setText(R.string.jixu);
				break;
			case SUCCESS:
				app_xziv.setSelected(false);
				if (isanzhuang) {
					app_xziv.setText(R.string.dakai);
					app_xiazai_tv.setText(R.string.yianzhuang);
				} else {
					app_xziv.setText(R.string.anzhuang);
					app_xiazai_tv.setText(R.string.yixiazai);
				}
				break;
			case FAILURE:
				app_xziv.setSelected(false);
				app_xiazai_tv.setText(R.string.shibai);
				app_xziv.setText(R.string.xiazai);
				break;
			default:
				app_xziv.setSelected(false);
				break;
			}
		}
	}
}
