/*
 * Builds a row of equal-width text columns inside a horizontal scroller, each with a coloured
 * underline below its text, and marks one as selected. set_view replaces all columns and selects
 * the first. selectTab restyles every column, finding its text and underline by the ids set in
 * set_view. A click only reaches the caller's listener; the selection changes only through
 * selectTab.
 */
package com.quavanor.hcb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.hcb.R;
import com.quavanor.hcb.bean.NewsClassify;

import java.util.List;

/**
 * 栏目条: one column per item, equal widths, the selected one in the brand colour with an
 * underline. Each column's tag is its index.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	/** unselected column text */
	private static final int TEXT_COLOR = 0xff666666;

	private final LinearLayout content;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the scroll bar is hidden; the row still scrolls when it is wider than the view.
		setHorizontalScrollBarEnabled(false);
		content = new LinearLayout(context);
		content.setId(R.id.mRadioGroup_content);
		// A WRAP_CONTENT width lets the row grow past the view's width, which is what makes
		// scrolling possible.
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** colorRes: a colour resource id */
	public void setbg(int colorRes) {
		setBackgroundColor(getResources().getColor(colorRes));
	}

	/**
	 * @param screenWidth  width shared equally by the columns
	 * @param lineHeightDp height of the selected column's underline, in dp
	 * @param list         column titles
	 * @param listener     gets the clicked column, whose tag is its index
	 */
	public void set_view(int screenWidth, int lineHeightDp, List<NewsClassify> list, OnClickListener listener) {
		content.removeAllViews();
		// list must not be empty, since the width is divided by its size. The division truncates,
		// so 1080 px over 7 columns gives 154 px each, and 2 px stay unused.
		int width = screenWidth / list.size();
		// Converts dp to px with rounding: 2 dp at density 3 gives 6.
		int lineHeight = (int) (lineHeightDp * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < list.size(); i++) {
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			column.setTag(i);
			column.setOnClickListener(listener);

			TextView tv = new TextView(getContext());
			tv.setId(R.id.chv_tv);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setText(list.get(i).getTitle());
			// Height 0 with weight 1 lets the text take all the height the underline leaves.
			column.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

			View line = new View(getContext());
			line.setId(R.id.chv_v);
			line.setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
			column.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight));

			content.addView(column, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		}
		selectTab(0);
	}

	/** Highlights column index. */
	public void selectTab(int index) {
		for (int i = 0; i < content.getChildCount(); i++) {
			View column = content.getChildAt(i);
			// An index outside the range leaves every column unselected, with every underline
			// hidden.
			boolean selected = i == index;
			column.setSelected(selected);
			((TextView) column.findViewById(R.id.chv_tv)).setTextColor(
					selected ? getResources().getColor(R.color.c_18b4ed) : TEXT_COLOR);
			// INVISIBLE rather than GONE keeps the underline's space, so the text does not shift
			// when the selection moves.
			column.findViewById(R.id.chv_v).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
