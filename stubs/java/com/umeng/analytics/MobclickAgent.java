// Stand-in for Umeng analytics' MobclickAgent: this build keeps no usage statistics, so the page
// timing calls record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/** 页面开始 (nothing is recorded) */
	public static void onResume(Context context) {
	}

	/** 页面结束 (nothing is recorded) */
	public static void onPause(Context context) {
	}
}
