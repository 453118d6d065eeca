/*
 * A list footer that inflates its own layout and shows one of three looks: a loading row with a
 * hint text, an error row with a retry view, or nothing. setState maps RESET and REFRESHING to the
 * loading row, REFERENCE_ERROR to the error row and REFERENCE_DISABLED to hiding both. Any other
 * state changes neither the views nor the stored state. The show and hide methods record the state
 * they are given, so getState reports the last one applied.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.R;

public class FooterView extends LinearLayout{

	private TextView mHintView;
	private View mLoadLayout;
	private View mErrorLayout;
	private TextView tryView;
	
	private State mState;

	public FooterView(Context context) {
		this(context, null);
	}

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.listview_footer, this);
		mLoadLayout    = findViewById(R.id.footer_load_layout);
		mErrorLayout   = findViewById(R.id.footer_error_layout);
		mHintView = (TextView) findViewById(R.id.footer_hint_textview);
		tryView  = (TextView) findViewById(R.id.tv_error_try);
		
		// Starts as RESET without setting any visibility, so what shows first comes from the
		// inflated layout itself.
		mState         = State.RESET;
	}

	public void setState(State state) {
		switch(state){
		case RESET:
		case REFRESHING:
			showLoadLayout(state);
			break;
		case REFERENCE_ERROR:
			showErrorLayout(state);
			break;
		case REFERENCE_DISABLED:
			hide(state);
			break;
		default:
			break;
		}
	}

	public State getState() {
		return mState;
	}

	public void setLoadText(String text) {
		mHintView.setText(text);
	}

	public void setLoadText(int res) {
		mHintView.setText(res);
	}

	public void showLoadLayout(State state) {
		mLoadLayout.setVisibility(View.VISIBLE);
		mErrorLayout.setVisibility(View.GONE);
		mState = state;
	}

	public void showErrorLayout(State state) {
		mLoadLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		mState = state;
	}

	public void hide(State state) {
		mLoadLayout.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.GONE);
		mState = state;
	}

	public void setRepeatListener(OnClickListener repeatListener) {
		// findViewById gives null when the inflated layout has no view with that id, so the
		// listener is set only if the retry view exists.
		if(tryView != null) {
			tryView.setOnClickListener(repeatListener);
		}
	}
}
