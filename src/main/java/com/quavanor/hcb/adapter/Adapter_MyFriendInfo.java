/*
 * Shows a friend's records as rows of four text cells: creation date as yyyy-MM-dd, name, status
 * and amount, with the amount drawn in c_18b4ed. notifyDataSetChanged(list) replaces the list
 * wholesale. Every bound position is reported to scrollToLastCallBack before its row is filled.
 */
package com.quavanor.hcb.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.bean.MyFriendInfoBean;
import com.quavanor.hcb.litener.ScrollToLastCallBack;
import com.quavanor.hcb.utils.UtilsFormat;

import java.util.ArrayList;
import java.util.List;

public class Adapter_MyFriendInfo extends BaseAdapter {
	private Fragment fragment;
	private List<MyFriendInfoBean.MyFriendInfoData.MyFriendInfo> list;
	private ScrollToLastCallBack scrollToLastCallBack;

	public Adapter_MyFriendInfo(Fragment fragment,
			ScrollToLastCallBack scrollToLastCallBack) {
		this.fragment = fragment;
		this.list = new ArrayList<MyFriendInfoBean.MyFriendInfoData.MyFriendInfo>();
		this.scrollToLastCallBack = scrollToLastCallBack;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag, so reused rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(fragment.getActivity(),
					R.layout.myfriendinfo_item, null);
			holder.myfriend_item1 = (TextView) convertView
					.findViewById(R.id.myfriend_item1);
			holder.myfriend_item2 = (TextView) convertView
					.findViewById(R.id.myfriend_item2);
			holder.myfriend_item3 = (TextView) convertView
					.findViewById(R.id.myfriend_item3);
			holder.myfriend_item4 = (TextView) convertView
					.findViewById(R.id.myfriend_item4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs before binding for each position shown, so the owner can load more when the last
		// row appears.
		scrollToLastCallBack.onScrollToLast(position);
		MyFriendInfoBean.MyFriendInfoData.MyFriendInfo info = list.get(position);
		// The color is reset on every bind, so a recycled row always shows this color.
		holder.myfriend_item4.setTextColor(App
				.getResourcesColor(R.color.c_18b4ed));
		holder.myfriend_item1.setText(UtilsFormat.getDate("yyyy-MM-dd",
				info.getCreate_time()));
		holder.myfriend_item2.setText(info.getName());
		holder.myfriend_item3.setText(info.getStatus());
		holder.myfriend_item4.setText(info.getAmount());
		return convertView;
	}

	/**
	 * Stores the given list reference, not a copy. A null list would fail in getCount on the next
	 * layout.
	 */
	public void notifyDataSetChanged(List<MyFriendInfoBean.MyFriendInfoData.MyFriendInfo> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView myfriend_item1, myfriend_item2, myfriend_item3,
				myfriend_item4;

	}

}
