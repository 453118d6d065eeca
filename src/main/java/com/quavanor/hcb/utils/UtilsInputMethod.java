/*
 * Hides the soft keyboard of an activity's window through InputMethodManager.
 */
package com.quavanor.hcb.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法工具
 */
public class UtilsInputMethod {

	/**
	 * 隐藏软键盘. Without a focused view the window's own token is used, so it is safe to call at
	 * any time.
	 */
	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// When getSystemService returns no manager, nothing is done.
		if (imm != null) {
			// Flag 0 puts no condition on the hide, so the keyboard is hidden however it was
			// shown.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
