/*
 * A ListView with a collapsible pull-down header and a footer, filling in the view hooks of
 * PullToRefreshBase. The header's inner row gets its height from setHeaderHeight: the pull
 * distance while dragging, mPullThreshold while refreshing, and 0 at rest. The footer follows the
 * refresh. onRefreshing moves a shown footer to loading or ready, and onReset ends a footer load.
 * setFooterShown together with mLoadFailed chooses between hidden, loading, ready and error. A
 * footer retry enters the refreshing state through beginRefreshing, so the caller's
 * onRefreshComplete ends it like any other refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.internal.FooterView;

/**
 * Stands in for the Android-PullToRefresh library's list view (a compact rewrite of the parts used).
 * Pull-to-refresh ListView with a loading footer.
 * The inner ListView has exactly one header, the pull-down header (collapsed unless pulling or
 * refreshing), so the first data row is position 1 in item clicks. The FooterView is its only
 * footer: hidden, loading row, or error row with a retry.
 */
public class PullToRefreshListView2 extends PullToRefreshBase<ListView> {

	/**
	 * The row whose height tracks the pull. The list's header view is its wrapper, and only this
	 * inner row's LayoutParams height ever changes.
	 */
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private FooterView mFooterView;
	/** setFooterShown(false) came during a refresh: the load failed, the footer offers a retry. */
	private boolean mLoadFailed;

	public PullToRefreshListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView lv = getRefreshableView();

		// 下拉头部: an outer wrapper whose inner row's height follows the pull
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderContent.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderText.setTextColor(Color.GRAY);
		// The gap between spinner and text is one sixth of the threshold: 20 px when the threshold
		// is 120 px.
		mHeaderText.setPadding(mPullThreshold / 6, 0, 0, 0);
		mHeaderContent.addView(mHeaderText);
		// The height starts at 0, so the header takes no space until a pull or a refresh.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so a tap on the header row is not delivered as an item click.
		lv.addHeaderView(header, null, false);
		lv.setHeaderDividersEnabled(false);

		// 底部加载
		mFooterView = new FooterView(context);
		// The footer starts hidden; setFooterShown(true) reveals it.
		mFooterView.setState(State.REFERENCE_DISABLED);
		lv.addFooterView(mFooterView, null, false);
		lv.setFooterDividersEnabled(false);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// An empty list counts as being at both ends, so a pull in either allowed direction is
		// accepted.
		if (lv.getChildCount() == 0)
			return true;
		// Position 0 is the header wrapper; its top must not be above the top padding, meaning the
		// list is not scrolled at all.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getChildCount() == 0)
			return true;
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// getCount includes the header and the footer, so the last position is the footer. It must
		// be visible, with its bottom inside the bottom padding.
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	@Override
	protected void onPullStart(int distance, State state) {
		// The spinner is hidden while pulling; only onRefreshing shows it.
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(state == State.RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_pull_label);
		setHeaderHeight(distance);
	}

	@Override
	protected void onRefreshing(boolean fromStart, boolean doScroll) {
		// A new refresh clears any earlier failure; a setFooterShown(false) during this refresh
		// sets it again.
		mLoadFailed = false;
		// a shown footer leaves its error row: loading (from the end) or ready (from the start)
		if (mFooterView.getState() != State.REFERENCE_DISABLED)
			mFooterView.setState(fromStart ? State.RESET : State.REFRESHING);
		ListView lv = getRefreshableView();
		if (fromStart) {
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			// While refreshing from the top, the header stays open at exactly the threshold
			// height.
			setHeaderHeight(mPullThreshold);
			if (doScroll)
				lv.setSelection(0);
		} else if (doScroll) {
			// Scrolls to the footer, which is the last position.
			lv.setSelection(lv.getCount() - 1);
		}
	}

	@Override
	protected void onReset() {
		setHeaderHeight(0);
		// Only a loading footer drops back to ready; a hidden footer or an error row is left as it
		// is.
		if (mFooterView.getState() == State.REFRESHING)
			mFooterView.setState(State.RESET);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Skips setLayoutParams, and the layout pass it requests, when the height is unchanged, as
		// happens on every move that stays at 0.
		if (lp.height != height) {
			lp.height = height;
			mHeaderContent.setLayoutParams(lp);
		}
	}

	/**
	 * Shows or hides the footer. Hidden during a refresh means that load failed: the next
	 * setFooterShown(true) after onRefreshComplete shows the error row with its retry.
	 */
	public void setFooterShown(boolean shown) {
		// Cases: hiding always hides, and also records a failure if a refresh is running. Showing
		// during a refresh gives the loading row. Showing after a failed refresh has completed
		// gives the error row. Otherwise the footer is ready.
		if (!shown) {
			if (isRefreshing())
				mLoadFailed = true;
			mFooterView.setState(State.REFERENCE_DISABLED);
		} else if (mLoadFailed && !isRefreshing()) {
			mFooterView.setState(State.REFERENCE_ERROR);
		} else {
			mFooterView.setState(isRefreshing() ? State.REFRESHING : State.RESET);
		}
	}

	/** Text of the footer's loading row (loading, no_more). */
	public void setLoadText(int resId) {
		mFooterView.setLoadText(resId);
	}

	/**
	 * Runs r when the footer's retry is tapped, after entering the refreshing state (so the
	 * caller's onRefreshComplete ends it).
	 */
	public void setFooterTryListener(final Runnable r) {
		mFooterView.setRepeatListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap during any refresh is ignored, so a retry never starts a second load.
				if (isRefreshing())
					return;
				mLoadFailed = false;
				// beginRefreshing skips the listener, because r runs the load instead.
				beginRefreshing();
				mFooterView.setState(State.REFRESHING);
				r.run();
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** Positions count the header: the first data row is 1. */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
