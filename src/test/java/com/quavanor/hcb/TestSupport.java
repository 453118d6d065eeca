/*
 * Base of the Robolectric tests: starts BackendServer on port 8765 before each test class, stops
 * it after, and gives the helpers the tests share. Requests answer on worker threads and post to
 * the main looper, so waitFor alternates idling that looper with short sleeps; ask and signIn rely
 * on it.
 */
package com.quavanor.hcb;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.quavanor.hcb.bean.UserBean;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsShared;
import com.quavanor.hcb.utils.UtilsUrl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in for a test class and lets the app's answers arrive on the main looper. */
public abstract class TestSupport {
	/**
	 * Tests that stop the server assign a new one here, since stopServer stops whatever this field
	 * holds.
	 */
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(8765);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (requests answer on worker threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of idle plus a 20 ms sleep, about 10 s in all; a condition already
		// true skips the rounds.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs callbacks posted after the final check; then the condition must hold,
		// or the test fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** MainActivity as a user who has seen the walkthrough starts it. */
	public static MainActivity startMain() {
		// RedPacketUpdateTest stores "started" here instead and then taps through the walkthrough.
		UtilsShared.setShared(RuntimeEnvironment.getApplication(), "hcb");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Signs the seeded account in through the app's own login request. */
	public static void signIn() throws InterruptedException {
		UserBean.UserInfo user = UtilsJson.getObject(ask(UtilsUrl.postLogin("13800000000", "123456")), UserBean.class).getData();
		user.setUserpwd("123456");
		App.setUserInfo(user);
	}

	/** The server's answer to one of the app's requests, sent through the app's HttpManager. */
	public static String ask(Map<String, RequestParams> request) throws InterruptedException {
		// A one-element array lets the callback write the answer. Only onSuccess is set, so a
		// failed request leaves it null and waitFor times out.
		final String[] answer = new String[1];
		for (String url : request.keySet())
			HttpManager.post(request.get(url), url, new SimpleRequestCallback<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					answer[0] = responseInfo.result;
				}
			});
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** The fragment added last to the activity's container. */
	public static Fragment top(FragmentActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// With no fragments the index is -1 and get throws.
		return fragments.get(fragments.size() - 1);
	}

	/** The visible texts under a view, one per line. */
	public static String texts(View view) {
		// A view that is not VISIBLE drops its whole subtree; an empty TextView still adds a blank
		// line.
		if (view.getVisibility() != View.VISIBLE) return "";
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
