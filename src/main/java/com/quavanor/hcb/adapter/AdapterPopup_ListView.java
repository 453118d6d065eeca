/*
 * Reuses the grid adapter's data and binding with a different row layout and text view, set after
 * super() so that every inflated row uses them.
 */
package com.quavanor.hcb.adapter;

import android.content.Context;

import com.quavanor.hcb.R;

/**
 * 分类排序菜单：一行一个分类，显示 "名称 (数量)"。Positions map 1:1 to the list.
 */
public class AdapterPopup_ListView extends AdapterPopup_GridView {

	public AdapterPopup_ListView(Context context) {
		super(context);
		layout = R.layout.listview_item_popu;
		textId = R.id.popup_cont;
	}
}
