package com.quavanor.hcb.litener;

import android.view.View;

import com.quavanor.hcb.anim.AnimationUtils;

/**
 * view 包装类 用于包装一个点击LISTENER ，实现点击动画效果
 */
public class ViewImageClickListener implements View.OnClickListener {

	private final View.OnClickListener listener;

	public ViewImageClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		AnimationUtils.startViewImageAnim(v);
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
