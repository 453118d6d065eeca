/*
 * Switches a container between four states, only one of them visible at a time: loading, empty,
 * retry and the content given by its XML children. onFinishInflate records the XML children,
 * inflates the shared state layout into this view and shows loading. Every public method goes
 * through show, which sets the visibility of all four at once.
 */
package com.quavanor.hcb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quavanor.hcb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps its XML children as the content and shows one of: progress, empty, retry or the content.
 * The three state views come from R.layout.frame_layout.
 */
public class FrameView extends FrameLayout {

	private final List<View> contentViews = new ArrayList<View>();
	/**
	 * The containers are assigned only in onFinishInflate, so the public methods need the view to
	 * come from XML inflation.
	 */
	private View progressContainer;
	private View emptyContainer;
	private View repeatContainer;
	private Runnable repeatRunnable;

	public FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// the children written in XML are the content
		for (int i = 0; i < getChildCount(); i++) {
			contentViews.add(getChildAt(i));
		}
		LayoutInflater.from(getContext()).inflate(R.layout.frame_layout, this);
		progressContainer = findViewById(R.id.progress_container);
		emptyContainer = findViewById(R.id.empty_container);
		repeatContainer = findViewById(R.id.repeat_container);
		// The click reads repeatRunnable when it happens, so the runnable from the latest
		// setRepeatRunnable is used. Before any is set, a tap does nothing.
		repeatContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (repeatRunnable != null)
					repeatRunnable.run();
			}
		});
		show(progressContainer);
	}

	/** Shows exactly one state view, or the content when which is null. */
	private void show(View which) {
		// Each state is compared with which by identity. Passing any view other than a state view
		// or null hides all three states and the content.
		progressContainer.setVisibility(which == progressContainer ? View.VISIBLE : View.GONE);
		emptyContainer.setVisibility(which == emptyContainer ? View.VISIBLE : View.GONE);
		repeatContainer.setVisibility(which == repeatContainer ? View.VISIBLE : View.GONE);
		for (View v : contentViews) {
			v.setVisibility(which == null ? View.VISIBLE : View.GONE);
		}
	}

	/** true: the loading view; false: the content. */
	public void setProgressShown(boolean shown) {
		show(shown ? progressContainer : null);
	}

	/** true: the content (the list); false: back to the loading view. */
	public void delayShowContainer(boolean shown) {
		// This mirrors setProgressShown: true here shows the content, where true there shows
		// loading.
		show(shown ? null : progressContainer);
	}

	/** true: the empty view (no_item); false: the content. */
	public void setEmptyShown(boolean shown) {
		show(shown ? emptyContainer : null);
	}

	/** Tapping the empty view calls l. */
	public void setEmptyListener(OnClickListener l) {
		emptyContainer.setOnClickListener(l);
	}

	/** Shows the retry view; tapping it runs r (which shows the progress itself). */
	public void setRepeatRunnable(Runnable r) {
		repeatRunnable = r;
		// The retry view appears at once and stays until another state is chosen.
		show(repeatContainer);
	}
}
