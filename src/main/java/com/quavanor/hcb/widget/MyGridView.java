/*
 * Makes a GridView report its full content height, so a scroll view or popup around it can show
 * every row.
 */
package com.quavanor.hcb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView measured fully expanded (all rows, no scrolling), for popups and scroll views.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size has to fit the 30 bits that MeasureSpec leaves beside the mode, hence MAX_VALUE
		// shifted right by 2. AT_MOST with that size lets the grid take the height of all its
		// rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
