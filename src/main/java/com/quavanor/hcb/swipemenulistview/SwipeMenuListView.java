/*
 * Wraps the caller's adapter so each row is a horizontal LinearLayout: the row view at full width,
 * with the menu buttons off-screen to its right. Rows are moved by scrolling them sideways. On
 * DOWN, onInterceptTouchEvent records the row and may close the open row; on MOVE it decides
 * between a vertical list scroll and a horizontal swipe. Once swiping, onTouchEvent moves the row
 * and, on release, snaps it open or closed. The fields carry this state from event to event, and
 * openRow is also cleared when its row is recycled or a button is tapped.
 */
package com.quavanor.hcb.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Stands in for the SwipeMenuListView library's list (a compact rewrite of the parts used).
 * ListView whose rows slide left under the finger to reveal a menu made by the SwipeMenuCreator.
 * A row opens when released past half its menu width; tapping a menu item calls the listener
 * with the adapter position and closes the row. One row is open at a time; a touch elsewhere
 * closes it.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	/**
	 * How far a finger may move before the motion counts as a drag.
	 */
	private final int touchSlop;
	private float downX, downY;
	/** the row under the finger, and its offset when the touch began */
	private RowLayout touchedRow;
	private int startOffset;
	/**
	 * swiping means a horizontal drag owns this touch. vertical means the drag was judged vertical
	 * first and can no longer become a swipe. swallow means the rest of this touch is eaten after
	 * closing a row.
	 */
	private boolean swiping, vertical, swallow;
	/**
	 * The one row left open, or null.
	 */
	private RowLayout openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	/** Wraps adapter so each row carries its swipe menu; positions stay the adapter's. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// A new adapter brings new rows, so no open row carries over.
		openRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true takes the touch away from the rows, so a tap that closes a row does
			// not also click one.
			if (startTouch(ev))
				return true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepting once the swipe starts takes the rest of the drag from the row view; the
			// list's onTouchEvent then receives the MOVE events.
			if (checkSwipeStart(ev))
				return true;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (swallow) {
			// the touch that closed an open row does nothing else
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				swallow = false;
			return true;
		}
		// Covers touches the list already handles itself, which never reach onInterceptTouchEvent.
		// The list's own press or scroll is cancelled before the row takes over.
		if (!swiping && action == MotionEvent.ACTION_MOVE && checkSwipeStart(ev))
			cancelList(ev);
		if (!swiping)
			return super.onTouchEvent(ev);

		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// A leftward drag makes dx negative and the offset larger. From start 0, a finger
			// moving from 300 to 220 gives offset 80, which setOffset clamps to 0..menuWidth.
			touchedRow.setOffset(startOffset - (int) (ev.getX() - downX));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			// Snaps by the current offset. With a 360 px menu, a release at 200 opens the row
			// (more than 180) and a release at 150 closes it.
			if (touchedRow.getScrollX() > touchedRow.menuWidth() / 2) {
				touchedRow.setOffset(touchedRow.menuWidth());
				openRow = touchedRow;
			} else {
				touchedRow.setOffset(0);
				if (openRow == touchedRow)
					openRow = null;
			}
			// Cancels the pressed state the list began on DOWN, so releasing after a swipe does
			// not click the row.
			cancelList(ev);
			break;
		}
		return true;
	}

	/** DOWN: finds the row; returns true when it only closes the open row. */
	private boolean startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		vertical = false;
		swallow = false;
		// pointToPosition gives INVALID_POSITION below the last row. getChildAt takes an index
		// among the visible children, hence the subtraction of the first visible position.
		int position = pointToPosition((int) downX, (int) downY);
		View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		touchedRow = child instanceof RowLayout ? (RowLayout) child : null;
		if (openRow != null) {
			// a touch on the open row's menu goes to the menu; any other touch closes the row
			boolean onMenu = touchedRow == openRow
					&& downX - openRow.getLeft() >= openRow.getWidth() - openRow.getScrollX();
			if (!onMenu) {
				openRow.setOffset(0);
				openRow = null;
				swallow = true;
				return true;
			}
		}
		// A swipe on a row that is already open starts from its current offset, so dragging it
		// right closes it.
		startOffset = touchedRow == null ? 0 : touchedRow.getScrollX();
		return false;
	}

	/** MOVE: a mostly horizontal drag past the slop on a row with a menu starts the swipe. */
	private boolean checkSwipeStart(MotionEvent ev) {
		if (swiping)
			return true;
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		// A vertical drag stays latched for the rest of this touch, so a later sideways move
		// cannot start a swipe.
		if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx))
			vertical = true;
		// Rows whose menu width is 0, whether they have no items or have not been laid out, never
		// swipe.
		if (!vertical && touchedRow != null && touchedRow.menuWidth() > 0
				&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			swiping = true;
			// the offset follows the finger from here
			downX = ev.getX();
			// Stops ancestor views from intercepting the rest of this drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return swiping;
	}

	/** Ends the ListView's own handling of this touch (press, long press, scroll). */
	private void cancelList(MotionEvent ev) {
		// Sends a copy as CANCEL and then recycles it, leaving the original event unchanged for
		// the caller.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/** A row: the adapter's view at full width, then the menu beyond the right edge. */
	private class RowLayout extends LinearLayout {
		private final SwipeMenu menu;
		private final LinearLayout menuView;
		private View contentView;
		/**
		 * Updated on every getView, so a click reports the adapter position the row shows now.
		 */
		private int position;

		RowLayout(View content, SwipeMenu menu) {
			super(menu.getContext());
			this.menu = menu;
			setContent(content);
			menuView = new LinearLayout(menu.getContext());
			int width = 0;
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView tv = new TextView(item.getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.getTitle());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				tv.setTextColor(item.getTitleColor());
				tv.setBackgroundDrawable(item.getBackground());
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row closes before the listener runs, so a listener that changes the
						// data sees no open row.
						setOffset(0);
						if (openRow == RowLayout.this)
							openRow = null;
						if (onMenuItemClickListener != null)
							onMenuItemClickListener.onMenuItemClick(position, RowLayout.this.menu, index);
					}
				});
				// The item width in px both sizes the button and adds to the menu width.
				menuView.addView(tv, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				width += item.getWidth();
			}
			// an exact width: the content already takes the whole row
			addView(menuView, new LayoutParams(width, LayoutParams.MATCH_PARENT));
		}

		void setContent(View content) {
			// When the adapter returns the same view for a recycled row, it stays in place; a
			// different view replaces the old content at index 0.
			if (contentView == content)
				return;
			if (contentView != null)
				removeView(contentView);
			contentView = content;
			ViewGroup.LayoutParams old = content.getLayoutParams();
			// Keeps the height the adapter asked for; the width always becomes MATCH_PARENT.
			int height = old == null ? LayoutParams.WRAP_CONTENT : old.height;
			addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		}

		int menuWidth() {
			// 0 until the row has been laid out, so no swipe can start before the first layout.
			return menuView.getWidth();
		}

		/** Slides the row left by offset px (0 closed, menuWidth() open). */
		void setOffset(int offset) {
			// Clamped: an offset of -20 becomes 0, and 500 on a 360 px menu becomes 360.
			scrollTo(Math.max(0, Math.min(offset, menuWidth())), 0);
		}
	}

	/** Hands the wrapped adapter's rows out inside RowLayouts. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row this adapter hands out is a RowLayout, so a recycled convertView can be
			// cast.
			RowLayout row = (RowLayout) convertView;
			if (row == null) {
				// The creator runs once for each new row; recycled rows keep the menu they were
				// built with.
				View content = adapter.getView(position, null, parent);
				SwipeMenu menu = new SwipeMenu(getContext());
				if (menuCreator != null)
					menuCreator.create(menu);
				row = new RowLayout(content, menu);
			} else {
				// The wrapped adapter gets back its own earlier view to reuse.
				row.setContent(adapter.getView(position, row.contentView, parent));
				// a recycled row comes back closed
				row.setOffset(0);
				if (openRow == row)
					openRow = null;
			}
			// Set on every bind, because a recycled row may now show another position.
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its data changes refresh this list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through, so a row is recycled only for positions of the same type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
