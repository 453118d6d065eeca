/*
 * An ordered list of menu items tied to a context. MenuAdapter creates one for each new row, the
 * creator fills it, and RowLayout lays the items out left to right in that order.
 */
package com.quavanor.hcb.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the SwipeMenuListView library's menu.
 * The items revealed when a row of SwipeMenuListView is swiped left. SwipeMenuCreator fills it.
 */
public class SwipeMenu {

	private final Context context;
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// Returns the live list, not a copy; RowLayout reads it once, when the row is built.
		return items;
	}
}
