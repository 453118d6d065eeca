/*
 * Drives MainActivity's friend, messages and web screens under Robolectric against the local
 * backend and asserts what their lists, tabs and pages show. The helpers list, page, count and row
 * find a list inside a screen. For Fragment_MyFriend the list sits in a child page found by its
 * "index" argument; for any other screen it sits in the fragment's own view. count and row correct
 * for the list's header and footer views. Each test signs in where the screens need an account,
 * opens a home tile, then waits for the asynchronous loads before asserting.
 */
package com.quavanor.hcb;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.quavanor.hcb.bean.UserBean;
import com.quavanor.hcb.fragment.FragmentWeb;
import com.quavanor.hcb.fragment.Fragment_InviteFriends;
import com.quavanor.hcb.fragment.Fragment_MyFriend;
import com.quavanor.hcb.fragment.Fragment_MyMessage;
import com.quavanor.hcb.fragment.Fragment_ViewPage;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.widget.MyViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friend lists, the messages and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class FriendsMessagesTest extends TestSupport {

	/** The list of the friend screen's tab (0 to 2), or of the messages screen. */
	static ListView list(Fragment f, int tab) {
		// Only Fragment_MyFriend has tabbed child pages, so any other fragment must hold the list
		// in its own view. A missing page, or a fragment with no view yet, gives null, so a
		// waited-for condition keeps polling instead of failing.
		View page = f instanceof Fragment_MyFriend ? page(f, tab) : f.getView();
		return page == null ? null : ((PullToRefreshListView2) page.findViewById(R.id.listview2)).getRefreshableView();
	}

	/** Rows of the list, without its pull header and load footer. */
	private static int count(ListView lv) {
		// Returns -1 for a missing list, so a waited-for count such as 20 is never met early. For
		// instance, 20 rows with one pull header and one load footer give getCount() 22, minus 1
		// and 1, which is 20.
		return lv == null ? -1 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The view of a row on screen. */
	static View row(ListView lv, int i) {
		// getChildAt takes an on-screen index, so the data index is shifted past the headers and
		// back by the first visible position. With one header and the list at position 0, row 0 is
		// child 1; a row scrolled off screen gives null.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** The friend screen's tab (0 to 2): the child page built with index tab + 1. */
	private static View page(Fragment f, int tab) {
		// Tab 0 matches the child whose "index" argument is 1, so the three tabs map to indexes 1
		// to 3; every child fragment must carry arguments or this lookup throws.
		for (Fragment child : f.getChildFragmentManager().getFragments())
			if (child.getArguments().getInt("index") == tab + 1)
				return child.getView();
		return null;
	}

	@Test
	public void friendsTileShowsThreePagedTabsWithTheirButtons() throws Exception {
		signIn();
		MainActivity main = startMain();
		main.findViewById(R.id.home_item05).performClick();
		// Both conditions are needed because the top fragment changes first and its first page of
		// 20 rows arrives later.
		waitFor(() -> top(main) instanceof Fragment_MyFriend && count(list(top(main), 0)) == 20);
		ListView rows = list(top(main), 0);
		String first = texts(row(rows, 0));
		// The pattern fixes the order of the row's texts, each followed by a newline: a date, the
		// masked phone number, a status and the amount 1.00.
		assertTrue(first, first.matches("\\d{4}-\\d\\d-\\d\\d\n139\\*\\*\\*\\*0012\n待结算\n1.00\n"));
		// scrolling near the end loads page 2 (23 invite rebates)
		rows.setSelection(19);
		waitFor(() -> count(rows) == 23);

		// Tapping the centre button moves the pager to item 1; setCurrentItem(2) must then move
		// the highlight to the right button, so buttons and pager stay in step both ways.
		main.findViewById(R.id.friend_center).performClick();
		MyViewPager pager = main.findViewById(R.id.mvp);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2); // a swipe
		assertTrue(main.findViewById(R.id.friend_right).isSelected());
		assertFalse(main.findViewById(R.id.friend_center).isSelected());
		// The third tab loads its own list of 3 first-pay rows, separately from tab 0.
		waitFor(() -> count(list(top(main), 2)) == 3);

		// Tab 0's button opens the invite screen and tab 2's opens the games pager; each change is
		// awaited because fragment transactions finish asynchronously.
		page(top(main), 0).findViewById(R.id.myfriend_bt).performClick();
		waitFor(() -> top(main) instanceof Fragment_InviteFriends);
		main.getSupportFragmentManager().popBackStack();
		waitFor(() -> top(main) instanceof Fragment_MyFriend);
		page(top(main), 2).findViewById(R.id.myfriend_bt).performClick();
		waitFor(() -> top(main) instanceof Fragment_ViewPage);
		assertEquals(2, main.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void eachLaunchTypeOpensItsOwnSource() throws Exception {
		signIn();
		// Parallel arrays: a launch whose "type" is types[i] must open Fragment_MyFriend on tab i,
		// load counts[i] rows there and show firstNames[i] in the first row.
		String[] types = { "users_invite_rebate", "users_pay_rebate", "users_firstpay" };
		String[] firstNames = { "139****0012", "暗夜传说", "暴风战记" };
		int[] counts = { 20, 8, 3 };
		for (int i = 0; i < types.length; i++) {
			// Copied into an effectively final local because the lambda below cannot capture the
			// loop variable.
			int tab = i;
			MainActivity main = Robolectric.buildActivity(MainActivity.class,
					new Intent().putExtra("type", types[i])).setup().get();
			waitFor(() -> top(main) instanceof Fragment_MyFriend && count(list(top(main), tab)) == counts[tab]);
			assertEquals(tab, ((MyViewPager) main.findViewById(R.id.mvp)).getCurrentItem());
			assertTrue(texts(row(list(top(main), tab), 0)).contains(firstNames[i]));
		}
	}

	@Test
	public void anAccountWithNoRecordsShowsTheEmptyView() throws Exception {
		// A random number with the prefix 139 registers a fresh account with no records.
		// Math.random() below 1 caps the addend at 89999998, so the suffix runs from 10000000 to
		// 99999998 and always has eight digits.
		String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
		JSONObject sms = new JSONObject(ask(UtilsUrl.postMobile_code(phone, "reg")));
		// Registration needs the token from the SMS request and the code the server holds for that
		// phone, so the two calls must run in this order.
		String reg = ask(UtilsUrl.postReg(phone, sms.getJSONObject("data").getString("token"), server.smsCode(phone), "123456"));
		App.setUserInfo(UtilsJson.getObject(reg, UserBean.class).getData());
		MainActivity main = startMain();
		main.findViewById(R.id.home_item05).performClick();
		// The empty view taking the list's place is the outcome under test; the list itself must
		// then be GONE.
		waitFor(() -> top(main) instanceof Fragment_MyFriend
				&& page(top(main), 0).findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page(top(main), 0).findViewById(R.id.listview2).getVisibility());
	}

	@Test
	public void messagesTileListsNewestFirstWithImageAndLink() throws Exception {
		signIn();
		MainActivity main = startMain();
		main.findViewById(R.id.home_item06).performClick();
		waitFor(() -> top(main) instanceof Fragment_MyMessage && count(list(top(main), 0)) == 20);
		ListView rows = list(top(main), 0);
		View row = row(rows, 0);
		String first = texts(row);
		// The (?s) flag lets the final .* match the row's multi-line body; the first row must be
		// the newest message.
		assertTrue(first, first.matches("(?s)\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d\n返利到账通知（26）\n\\d\\d月\\d\\d日\n.*"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_iv).getVisibility());
		// Only the first message carries an image, so the second row's image view is hidden.
		assertEquals(View.GONE, row(rows, 1).findViewById(R.id.message_iv).getVisibility());
		row.findViewById(R.id.message_ck).performClick();
		waitFor(() -> top(main) instanceof FragmentWeb);
		// The web screen receives its address as the "url" argument.
		assertTrue(top(main).getArguments().getString("url").endsWith("page/notice1"));

		main.getSupportFragmentManager().popBackStack();
		waitFor(() -> top(main) instanceof Fragment_MyMessage);
		rows.setSelection(19);
		// Selecting near the end loads page 2, which brings 26 rows in all, short of a full second
		// page.
		waitFor(() -> count(rows) == 26);

		// a failed pull-down keeps the rows, and the footer's retry asks for the page after the last
		server.stop();
		RebateHallTest.scrollToTop(rows);
		PullToRefreshListView2 pull = main.findViewById(R.id.listview2);
		RebateHallTest.drag(main, 400);
		// Refreshing starts synchronously with the drag, before any network answer.
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		assertTrue(RebateHallTest.retryRow(main));
		server = BackendServer.start(8765);
		signIn(); // the new server knows no session
		main.findViewById(R.id.tv_error_try).performClick();
		TextView hint = main.findViewById(R.id.footer_hint_textview);
		waitFor(() -> hint.getText().toString().equals(main.getString(R.string.no_more)));
		assertEquals(26, count(rows));
	}

	@Test
	public void webPageShowsTitleAndProgressAndJsBackCloses() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.home_item04).performClick();
		waitFor(() -> top(main) instanceof FragmentWeb);
		View page = top(main).getView();
		assertTrue(texts(page.findViewById(R.id.actionbar)).contains(main.getString(R.string.home_title4)));
		WebView web = page.findViewById(R.id.wap_web);
		// The shadow records the last URL loaded, which must equal what UtilsUrl.getStrate
		// returns.
		assertEquals(UtilsUrl.getStrate(), shadowOf(web).getLastLoadedUrl());

		ProgressBar progress = page.findViewById(R.id.progress_bar);
		// The chrome client is called directly to drive progress: below 100 the bar shows the
		// value, and at 100 it hides.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, progress.getVisibility());

		// The bridge's class is not named here, so send is looked up reflectively; sending js_back
		// must take the web screen off the top.
		Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
		bridge.getClass().getMethod("send", String.class, String.class).invoke(bridge, "js_back", "");
		waitFor(() -> !(top(main) instanceof FragmentWeb));
	}
}
