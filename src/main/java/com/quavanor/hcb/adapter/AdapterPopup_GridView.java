/*
 * A BaseAdapter over a list of ClassificationItem_Bean that writes each entry's name and count
 * into one TextView of an inflated row. The row layout and the text id are protected fields, so
 * the list variant only swaps them in its constructor. Data arrives through
 * notifyDataSetChanged(List), which replaces the list and refreshes the attached view.
 */
package com.quavanor.hcb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavanor.hcb.R;
import com.quavanor.hcb.bean.ClassificationItem_Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母排序菜单：一格一个字母，显示 "名称 (数量)"。Positions map 1:1 to the list.
 */
public class AdapterPopup_GridView extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so getCount is 0 before the first data arrives. It must not be null, because
	 * getCount calls size() on it.
	 */
	private List<ClassificationItem_Bean> list;
	/** 行布局及其文字, AdapterPopup_ListView 换成自己的 */
	protected int layout = R.layout.gridview_item_popu;
	protected int textId = R.id.popup_name;

	public AdapterPopup_GridView(Context context) {
		this.context = context;
		this.list = new ArrayList<ClassificationItem_Bean>();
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
		// Rows are reused: a layout is inflated only when convertView is missing, but the text is
		// set on every call.
		if (convertView == null) {
			convertView = View.inflate(context, layout, null);
		}
		ClassificationItem_Bean bean = list.get(position);
		TextView popup_name = (TextView) convertView.findViewById(textId);
		popup_name.setText(bean.getName() + " (" + bean.getCount() + ")");
		return convertView;
	}

	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public void notifyDataSetChanged(List<ClassificationItem_Bean> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}
}
