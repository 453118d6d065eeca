/*
 * Shows a swipeable row of images loaded by Universal Image Loader, with one dot per page that
 * follows the selected page. It can also turn the page every four seconds. setData rebuilds the
 * pages, dots and adapter and restarts the timer. The page-change listener set in the constructor
 * keeps the dots in step, including on automatic turns. The timer is a self-reposting Runnable
 * posted on this view; it is cancelled on detach and restarted on attach when autoPlay is set.
 */
package com.quavanor.hcb.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播: a ViewPager of images loaded from URLs, with indicator dots. Each image's tag is its
 * index in the URL list and its click goes to the given listener.
 */
public class AdsShowView extends FrameLayout {

	private static final long AUTO_PLAY_DELAY = 4000;

	private final ViewPager pager;
	private final LinearLayout dots;
	/**
	 * Kept so that onAttachedToWindow can restart the timer when the view returns to a window.
	 */
	private boolean autoPlay;

	/** 自动翻页 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
			if (count > 1) {
				// Wraps round to the first page: with 3 pages, index 2 goes to (2 + 1) % 3 = 0.
				// The next turn is posted only while there is more than one page, so a list of one
				// page, or none, ends the chain.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
				postDelayed(this, AUTO_PLAY_DELAY);
			}
		}
	};

	public AdsShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(6);
		addView(dots, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * @param imageUrls one page per URL
	 * @param autoPlay  turn the pages every 4 s
	 * @param listener  gets the clicked ImageView, whose tag is its index in imageUrls
	 */
	public void setData(List<String> imageUrls, boolean autoPlay, OnClickListener listener) {
		final List<ImageView> views = new ArrayList<ImageView>();
		// Old dots are removed first, so repeated setData calls never stack dots from earlier
		// lists.
		dots.removeAllViews();
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setTag(i);
			iv.setOnClickListener(listener);
			// Loading for every page starts here, not when the pager first shows it.
			ImageLoader.getInstance().displayImage(imageUrls.get(i), iv);
			views.add(iv);

			// one dot per page, only when there is more than one
			if (imageUrls.size() > 1) {
				View dot = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
				lp.leftMargin = lp.rightMargin = dp(3);
				dots.addView(dot, lp);
			}
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same prebuilt view is handed back for a position each time, and
				// isViewFromObject compares by identity. Removing it in destroyItem and adding it
				// again later is therefore all the paging needs.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Highlights the first dot for the new list, which starts on page 0.
		selectDot(0);

		this.autoPlay = autoPlay;
		// Any pending turn is cancelled first, so repeated setData calls never leave two timers
		// running.
		removeCallbacks(next);
		if (autoPlay)
			postDelayed(next, AUTO_PLAY_DELAY);
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			// The selected dot is opaque white and the others translucent white. Each dot gets its
			// own drawable, so no two dots share state.
			d.setColor(i == position ? 0xffffffff : 0x88ffffff);
			dots.getChildAt(i).setBackgroundDrawable(d);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before posting keeps at most one pending turn, however many times the view is
		// attached.
		removeCallbacks(next);
		if (autoPlay)
			postDelayed(next, AUTO_PLAY_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the Runnable would keep reposting itself after the view leaves the window.
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
