/*
 * Shows a fragment's messages as cards: a full timestamp header, title, short date, optional
 * image, content and optional link. Rows are recycled, so the image and link parts are shown or
 * hidden on every bind, and the link's listener is replaced each time. Tapping the link opens
 * FragmentWeb in the fragment's activity, with the message URL and the home_title7 title.
 */
package com.quavanor.hcb.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.bean.MyMessageBean;
import com.quavanor.hcb.fragment.FragmentWeb;
import com.quavanor.hcb.litener.ScrollToLastCallBack;
import com.quavanor.hcb.utils.ImageLoaderHelper;
import com.quavanor.hcb.utils.UtilsDisplayMetrics;
import com.quavanor.hcb.utils.UtilsFormat;
import com.quavanor.hcb.utils.UtilsFragment;

import java.util.ArrayList;
import java.util.List;

public class Adapter_MyMessage extends BaseAdapter {
	private Fragment fragment;
	private List<MyMessageBean.MyMessageData.MyMessageInfo> list;
	private ScrollToLastCallBack scrollToLastCallBack;

	public Adapter_MyMessage(Fragment fragment,
			ScrollToLastCallBack scrollToLastCallBack) {
		this.fragment = fragment;
		this.list = new ArrayList<MyMessageBean.MyMessageData.MyMessageInfo>();
		this.scrollToLastCallBack = scrollToLastCallBack;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(fragment.getActivity(),
					R.layout.fragment_mymessage_item, null);
			holder.message_title_time = (TextView) convertView
					.findViewById(R.id.message_title_time);
			holder.message_title = (TextView) convertView
					.findViewById(R.id.message_title);
			holder.message_time = (TextView) convertView
					.findViewById(R.id.message_time);
			holder.message_iv = (ImageView) convertView
					.findViewById(R.id.message_iv);
			// The height is fixed once, when the row is inflated, from the 720 by 295 proportion,
			// and it stays with the recycled view.
			holder.message_iv.getLayoutParams().height = UtilsDisplayMetrics
					.getProportionHeight(720.0F, 295.0F);
			holder.message_info = (TextView) convertView
					.findViewById(R.id.message_info);
			holder.message_ck = convertView.findViewById(R.id.message_ck);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyMessageBean.MyMessageData.MyMessageInfo info = list.get(position);
		// The same notes_time feeds both the header, which has year and time, and the shorter
		// month-day label.
		holder.message_title_time.setText(UtilsFormat.getDate(
				"yyyy年MM月dd日 HH:mm", info.getNotes_time()));
		holder.message_title.setText(info.getTitle());
		holder.message_time.setText(UtilsFormat.getDate("MM月dd日",
				info.getNotes_time()));
		// A null or empty img hides the image. Otherwise the image is made visible again, since a
		// recycled row may have hidden it.
		if (info.getImg() == null || "".equals(info.getImg())) {
			holder.message_iv.setVisibility(View.GONE);
		} else {
			holder.message_iv.setVisibility(View.VISIBLE);
			ImageLoaderHelper.get().disPlayBigImage(holder.message_iv,
					info.getImg());
		}
		holder.message_info.setText(info.getContent());

		// A null or empty url hides the link and makes it unclickable. Otherwise the link is shown
		// with a fresh listener bound to this row's info, so a reused row never opens a previous
		// message's link.
		if (info.getUrl() == null || "".equals(info.getUrl())) {
			holder.message_ck.setVisibility(View.GONE);
			holder.message_ck.setClickable(false);
		} else {
			holder.message_ck.setVisibility(View.VISIBLE);
			holder.message_ck.setClickable(true);
			holder.message_ck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UtilsFragment.newInstance().addFragment(
							fragment.getActivity(),
							FragmentWeb.instance(info.getUrl(),
									App.getAppResource()
											.getString(R.string.home_title7)),
							true);
				}
			});
		}
		// Reported after the row is filled, once for every position bound.
		scrollToLastCallBack.onScrollToLast(position);
		return convertView;
	}

	/**
	 * Keeps the given list reference. A null list would fail in getCount.
	 */
	public void notifyDataSetChanged(List<MyMessageBean.MyMessageData.MyMessageInfo> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView message_title_time, message_title, message_time, message_info;
		ImageView message_iv;
		View message_ck;

	}

}
