/*
 * Adapts a replaceable list of RebateHallInfo items to a list view. getView inflates a row, or
 * reuses a recycled one through its tag, and fills in the cover, name, download count, file size
 * and sale text. It passes the download button and progress widgets, with the item and the
 * DownloadManager's info for its id, to a DownloadItemViewHolder. Every DownloadItemViewHolder
 * created is kept in holders, so notifyDataSetChanged2 can refresh the download widgets without
 * rebinding rows. Each bind reports its position to the ScrollToLastCallBack.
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
import com.quavanor.hcb.bean.RebateHallBean;
import com.quavanor.hcb.download.DownloadItemViewHolder;
import com.quavanor.hcb.download.DownloadManager;
import com.quavanor.hcb.download.DownloadService;
import com.quavanor.hcb.litener.ScrollToLastCallBack;
import com.quavanor.hcb.utils.ImageLoaderHelper;
import com.quavanor.hcb.utils.UtilsFormat;

import java.util.ArrayList;
import java.util.List;

public class Adapter_RebateHall extends BaseAdapter {

    private Activity context;
    private List<RebateHallBean.RebateHallData.RebateHallInfo> list;
    private DownloadManager downloadManager;
    /**
     * Gets one entry per inflated row, added only when a new view is created, and nothing shown
     * here removes entries. A recycled row keeps its entry and is pointed at a new item by update
     * in getView.
     */
    private List<DownloadItemViewHolder> holders;
    private ScrollToLastCallBack scrollToLastCallBack;

    public Adapter_RebateHall(Activity context, ScrollToLastCallBack scrollToLastCallBack) {
        this.context = context;
        this.list = new ArrayList<>();
        this.scrollToLastCallBack = scrollToLastCallBack;
        // Looked up once per adapter; each row's download state is read from this manager by item
        // id.
        downloadManager = DownloadService.getDownloadManager(context);
        holders = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a layout is inflated and its views
        // cached in a tag. Otherwise the cached holder is reused, skipping findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list__item_rebatehall, null);
            holder.reb_item_iv = (ImageView) convertView.findViewById(R.id.reb_item_iv);
            holder.reb_item_name = (TextView) convertView.findViewById(R.id.reb_item_name);
            holder.reb_item_cixiazai = (TextView) convertView.findViewById(R.id.reb_item_cixiazai);
            holder.reb_item_max = (TextView) convertView.findViewById(R.id.reb_item_max);
            holder.reb_item_rebate = (TextView) convertView.findViewById(R.id.reb_item_rebate);
            holder.downloadItemViewHolder = new DownloadItemViewHolder(context);
            holder.downloadItemViewHolder.app_xziv = (TextView) convertView.findViewById(R.id.reb_item_download);
            holder.downloadItemViewHolder.app_xiazai_tv = (TextView) convertView.findViewById(R.id.reb_item_size);
            holder.downloadItemViewHolder.reb_item_description = (TextView) convertView.findViewById(R.id.reb_item_description);
            holder.downloadItemViewHolder.reb_item_progress = (TextView) convertView.findViewById(R.id.reb_item_progress);
            holder.downloadItemViewHolder.reb_item_ll = convertView.findViewById(R.id.reb_item_ll);
            holder.downloadItemViewHolder.progress_bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            // Registering here, not on every bind, keeps one entry per physical row rather than
            // per bind.
            holders.add(holder.downloadItemViewHolder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, new or recycled, so a reused row's download widgets show the current
        // item's state rather than that of the item it held before.
        holder.downloadItemViewHolder.update(downloadManager.getDownloadInfo(list.get(position).getId()), list.get(position));
        // 图片
        ImageLoaderHelper.get().disPlayImage(holder.reb_item_iv, list.get(position).getCover());
        holder.reb_item_name.setText(list.get(position).getName());
        holder.reb_item_cixiazai.setText(String.format(App.getAppResource().getString(R.string.cixiazai), UtilsFormat.people(list.get(position).getDown_count())));
        holder.reb_item_max.setText(UtilsFormat.bytetoKb(list.get(position).getFilesize()));
        // The sale value and a literal "%" go in as two format arguments to the rebate100 string.
        holder.reb_item_rebate.setText(String.format(App.getAppResource().getString(R.string.rebate100), list.get(position).getSale(), "%"));
        // Fires for every position bound, not only the last one, and again when earlier rows are
        // rebound while scrolling back.
        scrollToLastCallBack.onScrollToLast(position);
        return convertView;
    }

    private class ViewHolder {
        ImageView reb_item_iv;
        TextView reb_item_name;
        TextView reb_item_cixiazai;
        TextView reb_item_max;
        TextView reb_item_rebate;
        DownloadItemViewHolder downloadItemViewHolder;

    }

    /**
     * Keeps the caller's list reference instead of copying it, so later edits to that list show on
     * the next layout pass. A null list would make getCount throw.
     */
    public void notifyDataSetChanged(List<RebateHallBean.RebateHallData.RebateHallInfo> list) {
        this.list = list;
        super.notifyDataSetChanged();
    }

    // 处理按钮状态
    public void notifyDataSetChanged2() {
        // Calls downoadlitener and then refresh on each holder ever created, in that order. Only
        // the download widgets change; text and images stay as getView last set them.
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).downoadlitener();
            holders.get(i).refresh();
        }
    }
}
