/*
 * Checks what WelcomeActivity and the home screen do with the server's answers: the splash image
 * and stored settings, the old settings kept when the request fails or the answer is not JSON, and
 * where the slides and the strategy buttons lead. The failure test frees port 8765, puts its own
 * HttpServer there, and restores BackendServer in finally. tap, hall and assertPage work on the
 * fragment on top of MainActivity.
 */
package com.quavanor.hcb;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.quavanor.hcb.bean.RebateHallBean.RebateHallData.RebateHallInfo;
import com.quavanor.hcb.fragment.FragmentWeb;
import com.quavanor.hcb.fragment.Fragment_ViewPage;
import com.quavanor.hcb.utils.UtilsShared;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash settings and the home slides, as the backend stand-in serves them. */
@RunWith(RobolectricTestRunner.class)
public class SplashSlidesTest extends TestSupport {

	@Test
	public void splashShowsTheServersImageAndStoresItsSettings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ImageView image = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.welcone_iv);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals("5.00", UtilsShared.getShouRed(app));
		assertEquals("800012345", UtilsShared.getShouQq(app));
		// This first getShowRed call of the day also counts as one of the day's three showings.
		assertTrue(UtilsShared.getShowRed(app));
	}

	@Test
	public void splashKeepsItsImageAndSettingsWhenTheAnswerFailsOrIsNotJson() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// These values differ from the server's and leave the red packet off, so an overwrite by
		// either splash answer would show in the final checks.
		UtilsShared.setShouRed(app, "2.00", false, "123");
		AtomicInteger answered = new AtomicInteger();
		HttpServer garbage = null;
		server.stop();
		try {
			// answered stays 0 here, so the helper's wait passes at once, and the failed request
			// is left to its sleep and idle.
			splashKeepsItsImage(answered, 0); // no server: the request fails
			// Answers every path with 200 and an HTML body, and counts each answer only after the
			// exchange is closed.
			garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
			garbage.createContext("/", ex -> {
				byte[] body = "<html>busy</html>".getBytes();
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
				answered.incrementAndGet();
			});
			garbage.start();
			splashKeepsItsImage(answered, 1); // an answer that does not parse
		} finally {
			if (garbage != null)
				garbage.stop(0);
			// Restored in finally so that the other tests and stopServer find a server on 8765.
			server = BackendServer.start(8765);
		}
		assertEquals("2.00", UtilsShared.getShouRed(app));
		assertEquals("123", UtilsShared.getShouQq(app));
		assertFalse(UtilsShared.getShowRed(app));
	}

	/**
	 * Starts a new splash and waits until the counting server has answered answers times. It then
	 * sleeps 300 ms and idles once more (waitFor with a true condition only idles), so the app has
	 * handled the failure or the bad answer before the image check.
	 */
	private static void splashKeepsItsImage(AtomicInteger answered, int answers) throws Exception {
		ImageView image = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.welcone_iv);
		waitFor(() -> answered.get() == answers);
		Thread.sleep(300);
		waitFor(() -> true);
		assertFalse(image.getDrawable() instanceof BitmapDrawable); // the layout's drawable is no bitmap
	}

	@Test
	public void slidesOpenTheirPageOrTheGiftsHallAndStrategyOpensItsPage() throws Exception {
		MainActivity main = startMain();
		View home = top(main).getView();
		ViewPager slides = (ViewPager) ((ViewGroup) home.findViewById(R.id.adsshouview)).getChildAt(0);
		// The slides pager is the first child of adsshouview; waiting for the page tagged 1 waits
		// for the slide data to arrive.
		waitFor(() -> slides.findViewWithTag(1) != null);
		assertEquals(3, slides.getAdapter().getCount());

		assertPage(tap(main, slides.findViewWithTag(0)), "page/event", "新手活动"); // type 1

		Fragment gift = tap(main, slides.findViewWithTag(1)); // type 2, gift g1
		assertTrue(gift instanceof Fragment_ViewPage);
		// The hall's list fills from its own request, so its names are polled until some arrive.
		waitFor(() -> !hall(gift.getView()).isEmpty());
		assertEquals(Arrays.asList("暗夜传说", "苍穹之剑", "大漠孤烟", "飞仙传", "古城探秘", "剑影江湖"), hall(gift.getView()));

		// Both buttons are on the home view and each opens the strategy page. tap compares with
		// the current top each time, so the second tap waits for a page beyond the first.
		for (int button : new int[] { R.id.actionbar_right_view_click, R.id.home_item04 })
			assertPage(tap(main, home.findViewById(button)), "page/strategy", main.getString(R.string.home_title4));
	}

	/** Taps the view and gives the screen it opens. */
	private static Fragment tap(MainActivity main, View view) throws Exception {
		// If the click leaves the same fragment on top, waitFor times out after about 10 s.
		Fragment before = top(main);
		view.performClick();
		waitFor(() -> top(main) != before);
		return top(main);
	}

	/** The games the hall's list holds. */
	private static List<String> hall(View view) {
		List<String> names = new ArrayList<String>();
		PullToRefreshListView2 list = view.findViewById(R.id.listview2);
		// A missing list or adapter gives an empty list instead of an exception, so waitFor can
		// poll before the hall loads; rows that are not RebateHallInfo are skipped.
		ListAdapter rows = list == null ? null : list.getRefreshableView().getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof RebateHallInfo)
				names.add(((RebateHallInfo) rows.getItem(i)).getName());
		return names;
	}

	private static void assertPage(Fragment page, String path, String title) {
		assertTrue(page instanceof FragmentWeb);
		// The WebView's last loaded URL must be the HCB_SERVER meta-data value plus path. The
		// title must be among the visible texts, which the failure message prints.
		String url = shadowOf((WebView) page.getView().findViewById(R.id.wap_web)).getLastLoadedUrl();
		assertEquals(App.getAppInfo().metaData.getString("HCB_SERVER") + path, url);
		assertTrue(texts(page.getView()), texts(page.getView()).contains(title));
	}
}
