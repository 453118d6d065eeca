/*
 * A vertical LinearLayout that wraps one child view, built by the subclass, and turns a vertical
 * drag at either end of it into a refresh. onInterceptTouchEvent watches each gesture and claims
 * it once it passes the touch slop, is mostly vertical and starts at an end that both the mode and
 * the subclass allow. onTouchEvent then turns the finger travel into a pull distance, reports it
 * through onPullStart and, on a release past mPullThreshold, moves to REFRESHING and calls
 * onRefreshing and then the listener. mState is shared by both touch paths, setRefreshing,
 * beginRefreshing and onRefreshComplete. While it is REFRESHING, new drags are ignored until
 * onRefreshComplete resets it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stands in for the Android-PullToRefresh library's base class (a compact rewrite of the parts used).
 * Pull-to-refresh container: holds one refreshable view, follows a vertical drag that starts at
 * the top (pull down) or at the bottom (pull up) of it, and starts a refresh when the drag is
 * released past a threshold. All calls run on the main thread.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Which pulls are allowed. The ordinals equal the int values of the original library
	 * (0 disabled, 1 start, 2 end, 3 both); setRefreshing(int, boolean) takes them.
	 */
	public enum Mode {
		/**
		 * Order matters: setRefreshing compares its int argument with PULL_FROM_START.ordinal(),
		 * so reordering these constants changes which value means a header refresh.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING are the states of the refresh;
	 * REFERENCE_ERROR and REFERENCE_DISABLED are used by the list footer (error row, hidden).
	 */
	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, REFERENCE_ERROR, REFERENCE_DISABLED
	}

	public interface OnRefreshListener2<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉加载 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The drag moves the header by half the finger distance. */
	private static final float FRICTION = 2f;

	protected final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener2<T> mOnRefreshListener;

	private final int mTouchSlop;
	/** Pull distance (after friction) at which a release starts the refresh: 60dp. */
	protected final int mPullThreshold;
	/**
	 * Where the gesture started. Once a drag is claimed, mDownY is reset to that move's Y, so the
	 * pull distance starts at zero rather than at the slop.
	 */
	private float mDownX, mDownY;
	/**
	 * mBeingDragged means this container owns the current gesture; mPullFromStart tells a pull
	 * down from the top (true) from a pull up from the bottom (false).
	 */
	private boolean mBeingDragged, mPullFromStart;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp rounded to pixels: on a screen of density 2.0, 60 * 2 + 0.5 = 120.5, cast to 120
		// px.
		mPullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
		// createRefreshableView is called from this super constructor, so it runs before the
		// subclass's own constructor body and field initialisers and must not rely on them.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** The refreshable view shows its first row at the top. */
	protected abstract boolean isReadyForPullStart();

	/** The refreshable view shows its last row at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	/** A drag from the start is under way: show distance px of the header (labels by state). */
	protected abstract void onPullStart(int distance, State state);

	/** A refresh starts, from the start (header) or the end (footer). */
	protected abstract void onRefreshing(boolean fromStart, boolean doScroll);

	/** Back to rest: the header collapses. */
	protected abstract void onReset();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/**
	 * Starts a refresh as if pulled. from is a Mode ordinal: PULL_FROM_START (1) refreshes from
	 * the header and calls onPullDownToRefresh; any other value (callers pass 3) loads from the
	 * footer and calls onPullUpToRefresh. doScroll moves the list to that end.
	 * Safe to call from an adapter's getView: isRefreshing() is true at once, while the view
	 * changes and the listener call are posted, so nothing changes during layout.
	 */
	public final void setRefreshing(int from, final boolean doScroll) {
		// A second call while a refresh is running is ignored, so the listener fires once per
		// refresh.
		if (isRefreshing())
			return;
		final boolean fromStart = from == Mode.PULL_FROM_START.ordinal();
		// The state changes before the post runs, so a drag still in progress is dropped by
		// onTouchEvent on its next event.
		mState = State.REFRESHING;
		post(new Runnable() {
			@Override
			public void run() {
				// onRefreshComplete may have come first
				if (isRefreshing())
					callRefreshListener(fromStart, doScroll);
			}
		});
	}

	/** Ends the refresh: isRefreshing() turns false and the header collapses. */
	public void onRefreshComplete() {
		if (isRefreshing()) {
			// Only a refresh in progress is reset; a call at any other time does nothing, so it
			// never collapses a header in the middle of a pull.
			mState = State.RESET;
			onReset();
		}
	}

	/** Enters the refreshing state without calling the listener: the caller runs the load itself. */
	protected final void beginRefreshing() {
		// No isRefreshing check and no onRefreshing call here: the subclass updates its own views,
		// and a later onRefreshComplete resets through onReset.
		mState = State.REFRESHING;
	}

	private void callRefreshListener(boolean fromStart, boolean doScroll) {
		// The subclass switches its header or footer to loading before the listener starts the
		// load.
		onRefreshing(fromStart, doScroll);
		if (mOnRefreshListener != null) {
			if (fromStart)
				mOnRefreshListener.onPullDownToRefresh(this);
			else
				mOnRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled or refreshing, the container never intercepts, so touches reach the child
		// view, and a leftover drag flag is cleared.
		if (mMode == Mode.DISABLED || isRefreshing()) {
			mBeingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true makes every further event of this gesture go to onTouchEvent.
			if (mBeingDragged)
				return true;
			float dy = ev.getY() - mDownY;
			float dx = ev.getX() - mDownX;
			// Only a mostly vertical move beyond the slop is claimed. For example, with a slop of
			// 16 px, dy 20 and dx 30 is left to the child, while dy 20 and dx 5 is checked against
			// the ends.
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
				// A pull down needs the child at its top and a pull up needs it at its bottom. A
				// move at an end the mode does not allow is left to the child and checked again on
				// the next move.
				if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
					mPullFromStart = true;
					mBeingDragged = true;
				} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
					mPullFromStart = false;
					mBeingDragged = true;
				}
				if (mBeingDragged) {
					// the pull is measured from here
					mDownY = ev.getY();
					mState = State.PULL_TO_REFRESH;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only a drag claimed by onInterceptTouchEvent is handled; returning false passes the
		// event back up the view tree.
		if (!mBeingDragged)
			return false;
		if (isRefreshing()) {
			// a refresh started meanwhile (setRefreshing): drop this pull
			mBeingDragged = false;
			// Collapses the part of the header shown so far; the REFRESHING state itself is left
			// as it is.
			onPullStart(0, State.PULL_TO_REFRESH);
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Friction halves the travel. A finger 260 px below mDownY gives 130, which with a 120
			// px threshold is RELEASE_TO_REFRESH; moving back to 200 px gives 100, which is
			// PULL_TO_REFRESH again.
			float d = (ev.getY() - mDownY) / FRICTION;
			// For a pull up the sign is flipped, and travel past the starting point in the wrong
			// direction is clamped to 0.
			int distance = (int) Math.max(0, mPullFromStart ? d : -d);
			mState = distance >= mPullThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
			// A pull from the end only tracks the state; no view follows the finger.
			if (mPullFromStart)
				onPullStart(distance, mState);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			// A cancel never starts a refresh, even past the threshold; it ends like a short pull.
			if (mState == State.RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				mState = State.REFRESHING;
				// doScroll is false because the drag began with the child already at the end being
				// pulled.
				callRefreshListener(mPullFromStart, false);
			} else {
				mState = State.RESET;
				onReset();
			}
			return true;
		}
		// Other actions, such as a second pointer, are consumed without effect while a drag is
		// under way.
		return true;
	}
}
