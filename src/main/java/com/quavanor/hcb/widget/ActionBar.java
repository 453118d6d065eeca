/*
 * Builds a title bar in code inside a RelativeLayout. init adds two title texts at the same
 * centred spot. The left image, right image and badge text are created on the first add* call and
 * only updated on later calls. The listener and visibility setters act on those views, so each
 * needs its add* call to have run first. Views added later are drawn above the titles.
 */
package com.quavanor.hcb.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavanor.hcb.R;

/**
 * The app's own title bar: a centred title text, or the title view (the app's name, shown with
 * setTitleViewVisibility), an image on the left, an image on the right and a small text (badge)
 * over the right image. Height comes from the layout (R.dimen.actionbar_height).
 */
public class ActionBar extends RelativeLayout {

	private TextView titleText;
	private TextView titleView;
	private ImageView leftView;
	private ImageView rightView;
	private TextView rightTextView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The colour is set after the XML attributes are applied, so it replaces any background
		// given in the layout.
		setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
		titleText = newTitle();
		// Both titles share the same centre. titleView starts gone, so only titleText shows until
		// setTitleViewVisibility(true) is called.
		titleView = newTitle();
		titleView.setText(R.string.app_name);
		titleView.setVisibility(View.GONE);
	}

	private TextView newTitle() {
		TextView tv = new TextView(getContext());
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		// keeps a long title clear of the left and right images
		lp.leftMargin = lp.rightMargin = dp(56);
		addView(tv, lp);
		return tv;
	}

	private int dp(float value) {
		// Rounds to the nearest pixel: 12 dp at density 2.625 is 31.5, and adding 0.5 then
		// truncating gives 32.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** An image view as tall as the bar, at the left or right edge. */
	private ImageView newImageView(int id, int drawableRes, int alignRule) {
		ImageView iv = new ImageView(getContext());
		iv.setId(id);
		iv.setImageResource(drawableRes);
		// CENTER_INSIDE shrinks only icons larger than the view. The 12 dp side padding adds to
		// the view's width, which the taps land on.
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setPadding(dp(12), 0, dp(12), 0);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(alignRule);
		lp.addRule(CENTER_VERTICAL);
		addView(iv, lp);
		return iv;
	}

	/** 左边图片, id actionbar_left_view_click */
	public void addLeftImageView(int drawableRes) {
		// A second call only swaps the image; the view, its id and any listener set on it are
		// kept.
		if (leftView == null)
			leftView = newImageView(R.id.actionbar_left_view_click, drawableRes, ALIGN_PARENT_LEFT);
		else
			leftView.setImageResource(drawableRes);
	}

	/** 右边图片, id actionbar_right_view_click */
	public void addRightImageView(int drawableRes) {
		if (rightView == null)
			rightView = newImageView(R.id.actionbar_right_view_click, drawableRes, ALIGN_PARENT_RIGHT);
		else
			rightView.setImageResource(drawableRes);
	}

	/**
	 * 右边文字 (角标), id actionbar_right_text_click: a small text at the top right corner of the
	 * right image, or of the bar when there is none.
	 */
	public void addRightTextView2(int stringRes) {
		// The anchor is chosen once, when the badge is created. Call addRightImageView first, or
		// the badge stays at the bar's top right even after a right image is added.
		if (rightTextView == null) {
			rightTextView = new TextView(getContext());
			rightTextView.setId(R.id.actionbar_right_text_click);
			rightTextView.setTextColor(Color.WHITE);
			rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			rightTextView.setGravity(Gravity.CENTER);
			rightTextView.setMaxLines(1);
			rightTextView.setMinWidth(dp(16));
			rightTextView.setPadding(dp(3), 0, dp(3), 0);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (rightView != null) {
				// These rules line the badge's top-right corner up with the image's. The margins
				// then move it 6 dp down and 4 dp inwards.
				lp.addRule(ALIGN_TOP, R.id.actionbar_right_view_click);
				lp.addRule(ALIGN_RIGHT, R.id.actionbar_right_view_click);
			} else {
				lp.addRule(ALIGN_PARENT_TOP);
				lp.addRule(ALIGN_PARENT_RIGHT);
			}
			lp.topMargin = dp(6);
			lp.rightMargin = dp(4);
			addView(rightTextView, lp);
		}
		// Later calls only change the text.
		rightTextView.setText(stringRes);
	}

	/** The view made by addRightTextView2, null before it. */
	public TextView getRightTextView() {
		return rightTextView;
	}

	public void setLeftViewListener(OnClickListener l) {
		// leftView is created only by addLeftImageView, so that call must come first.
		leftView.setOnClickListener(l);
	}

	public void setRightViewListener(OnClickListener l) {
		// Needs addRightImageView to have run first.
		rightView.setOnClickListener(l);
	}

	public void setRightTextListener(OnClickListener l) {
		// Needs addRightTextView2 to have run first.
		rightTextView.setOnClickListener(l);
	}

	public void setTitleText(int stringRes) {
		titleText.setText(stringRes);
	}

	/** null clears the title. */
	public void setTitleText(String title) {
		titleText.setText(title);
	}

	public void setTitleViewVisibility(boolean visible) {
		titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setLeftImageVisibility(boolean visible) {
		// Same precondition as setLeftViewListener.
		leftView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
