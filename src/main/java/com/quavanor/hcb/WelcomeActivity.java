/*
 * Shows a splash image fetched from the server, then moves on and finishes itself after three
 * seconds or a tap on welcone_bt. onCreate schedules setactivity through a Handler and starts the
 * welcome request at once, so the image may arrive before the timer fires, after it, or not at
 * all. setactivity is the only exit, and it cancels the pending runnable, so a tap followed by the
 * timeout still opens just one screen.
 */
package com.quavanor.hcb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.bean.WelcomeBean;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.utils.ImageLoaderHelper;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.Tuichu;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsShared;
import com.quavanor.hcb.utils.UtilsUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

/**
 * Splash screen that opens MainActivity (GuideActivity on the first start) after a delay or when
 * welcone_bt is tapped, whichever comes first.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {
	@ViewInject(id = R.id.welcone_bt,click=true)
	private View welcone_bt;
	@ViewInject(id = R.id.welcone_iv)
	private ImageView welcone_iv;

	private Runnable runnable;
	private Handler handler;
	private WelcomeBean.WelcomeData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ViewHelper.inject(this);
		Tuichu.getSingleton().addActivity(this);
		// Delay in milliseconds before setactivity runs on its own.
		setstart(3000);
		setimg();
	}

	private void setimg() {
		Map<String, RequestParams> map = UtilsUrl.postWelcome();
		for (String url : map.keySet()) {
			// Posts once per URL key that postWelcome returns. A failed request is ignored, and
			// the timer still advances the screen.
			HttpManager.post(map.get(url), url,new SimpleRequestCallback<String>(false, this) {

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Logout.log(responseInfo.result);
					WelcomeBean bean = UtilsJson.getObject(responseInfo.result,
							WelcomeBean.class);
					// Only a parsed bean with status 1 and non-null data updates the stored values
					// and the image.
					if (bean == null || bean.getStatus() != 1
							|| bean.getData() == null)
						return;
					data = bean.getData();
					UtilsShared.setShouRed(WelcomeActivity.this,
							data.getReg_gift_amount(), "1".equals(data
									.getReg_gift()), data.getService_qq());

					welcone_iv.setTag(0);
					ImageLoaderHelper.get().disPlayNoneImage(welcone_iv,
							data.getImg());
				}

			});
		}
	}

	private void setstart(int time) {
		// The Handler is created on the calling thread, so the runnable runs there. Both are kept
		// in fields so setactivity can cancel the pending call.
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				setactivity();
			}
		};
		handler.postDelayed(runnable, time);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without reaching super.onKeyDown, so the default back handling does
		// not start from this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcone_bt:
			setactivity();
			break;
		default:
			break;
		}
	}

	private void setactivity() {
		// Removes the delayed call, so an earlier tap and the later timeout do not both open the
		// next screen.
		handler.removeCallbacks(runnable);
		// The first start shows the intro pager, which opens MainActivity from its last page.
		boolean started = UtilsShared.getShared(this, "started");
		// The flag is read before it is written, so only a call that finds it unset picks
		// GuideActivity.
		UtilsShared.setShared(this, "started");
		Intent intent = new Intent(this, started ? MainActivity.class : GuideActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back on the next screen does not
		// return here.
		finish();
	}
}
