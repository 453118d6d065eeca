/*
 * Lists the downloads held by the DownloadManager from DownloadService, reading the count and
 * entries from the manager on each call instead of from a local list. Each inflated row gets a
 * DownloadItemViewHolder for its progress widgets. These holders are also kept in holders, so
 * notifyDataSetChanged2 can update every row without a full rebind. holders grows only when a new
 * row is inflated, so its size matches the number of rows the list has created.
 */
package com.quavanor.hcb.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.download.DownloadInfo;
import com.quavanor.hcb.download.DownloadItemViewHolder;
import com.quavanor.hcb.download.DownloadManager;
import com.quavanor.hcb.download.DownloadService;
import com.quavanor.hcb.utils.ImageLoaderHelper;
import com.quavanor.hcb.utils.UtilsFormat;

import java.util.ArrayList;
import java.util.List;

public class Adapter_MyGame extends BaseAdapter {
	private Activity context;
	private DownloadManager downloadManager;
	/**
	 * Holders of every row inflated so far, in creation order. Entries are never removed.
	 */
	private List<DownloadItemViewHolder> holders;

	public Adapter_MyGame(Activity context) {
		this.context = context;
		this.downloadManager = DownloadService.getDownloadManager(context);
		holders = new ArrayList<DownloadItemViewHolder>();
	}

	@Override
	public int getCount() {
		return downloadManager.getDownloadInfoListCount();
	}

	@Override
	public Object getItem(int position) {
		return downloadManager.getDownloadInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched before the view check, so both new and reused rows bind to the download at this
		// position.
		DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list__item_rebatehall, null);
			holder.reb_item_iv = (ImageView) convertView
					.findViewById(R.id.reb_item_iv);
			holder.reb_item_name = (TextView) convertView
					.findViewById(R.id.reb_item_name);
			holder.reb_item_cixiazai = (TextView) convertView
					.findViewById(R.id.reb_item_cixiazai);
			holder.reb_item_max = (TextView) convertView
					.findViewById(R.id.reb_item_max);
			holder.downloadItemViewHolder = new DownloadItemViewHolder(context);
			holder.downloadItemViewHolder.app_xziv = (TextView) convertView
					.findViewById(R.id.reb_item_download);
			holder.downloadItemViewHolder.app_xiazai_tv = (TextView) convertView
					.findViewById(R.id.reb_item_size);
			holder.downloadItemViewHolder.reb_item_description = (TextView) convertView
					.findViewById(R.id.reb_item_description);
			holder.downloadItemViewHolder.reb_item_progress = (TextView) convertView
					.findViewById(R.id.reb_item_progress);
			holder.downloadItemViewHolder.reb_item_ll = convertView
					.findViewById(R.id.reb_item_ll);
			holder.downloadItemViewHolder.progress_bar = (ProgressBar) convertView
					.findViewById(R.id.progress_bar);
			
			// Registered only when the row is created. Reuse keeps the same holder, so none is
			// added twice.
			holders.add(holder.downloadItemViewHolder);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 刷新
		holder.downloadItemViewHolder.update(downloadInfo, null);

		ImageLoaderHelper.get().disPlayImage(holder.reb_item_iv,
				downloadInfo.getLogimg());
		holder.reb_item_name.setText(downloadInfo.getFileName());
		holder.reb_item_cixiazai.setText(String.format(App.getAppResource()
				.getString(R.string.cixiazai),
				UtilsFormat.people(downloadInfo.getDown_count())));
		holder.reb_item_max.setText(UtilsFormat.bytetoKb(downloadInfo
				.getFileLength()));

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Updates rows in place through their kept holders, without asking the list to rebind, so
	 * getView is not called. downoadlitener runs before refresh for each holder.
	 */
	public void notifyDataSetChanged2() {
		for(int i =0;i<holders.size();i++){
			holders.get(i).downoadlitener();
			holders.get(i).refresh();
		}
	}

	private class ViewHolder {

		ImageView reb_item_iv;
		TextView reb_item_name, reb_item_cixiazai, reb_item_max;
		DownloadItemViewHolder downloadItemViewHolder;

	}

}
