/*
 * A single static helper plays a brief scale-down-and-back effect on any view.
 */
package com.quavanor.hcb.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 点击动画
 */
public class AnimationUtils {

	/**
	 * A short press effect: the view shrinks to 90% around its centre and springs back (view
	 * animation, 2 x 80 ms). It only draws; the view's bounds and clicks are unchanged.
	 */
	public static void startViewImageAnim(View view) {
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(80);
		// A repeat count of 1 in REVERSE mode makes the second half run backwards to scale 1.0;
		// RESTART would jump back to full size and shrink again.
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}
}
