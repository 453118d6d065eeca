/*
 * Exercises the rebate hall list on MainActivity: paging by scroll, pull-down refresh, pull-up and
 * footer retry during server outages, then search, letter and category filters and the two sort
 * tabs. Its static helpers are shared with FriendsMessagesTest. list finds the pull-to-refresh
 * list, rows counts data items through the wrapping adapter, and drag sends a vertical stroke.
 * Failures are made by stopping the server and ended by starting a new BackendServer.
 */
package com.quavanor.hcb;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.quavanor.hcb.bean.ClassificationItem_Bean;
import com.quavanor.hcb.bean.RebateHallBean.RebateHallData.RebateHallInfo;
import com.quavanor.hcb.utils.UtilsShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RebateHallTest extends TestSupport {

	static ListView list(MainActivity main) {
		return ((PullToRefreshListView2) main.findViewById(R.id.listview2)).getRefreshableView();
	}

	static int rows(MainActivity main) {
		// Once headers or footers exist, the list's adapter wraps the data adapter; a null adapter
		// means nothing is set yet and counts as 0.
		HeaderViewListAdapter a = (HeaderViewListAdapter) list(main).getAdapter();
		return a == null ? 0 : a.getWrappedAdapter().getCount();
	}

	static RebateHallInfo game(MainActivity main, int i) {
		// Position i + 1 skips the pull header at position 0 of the wrapping adapter.
		return (RebateHallInfo) list(main).getAdapter().getItem(i + 1);
	}

	static void openHall(MainActivity main) {
		main.findViewById(R.id.home_item01).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void scrollToEnd(MainActivity main) {
		// getCount includes the header and the footer, so count - 2 is the last data row. For
		// example, 20 rows give 22, and selecting 20 lands on the final row.
		list(main).setSelection(list(main).getCount() - 2);
		ShadowLooper.idleMainLooper();
	}

	static void scrollToTop(ListView lv) {
		// Scrolls half a height per step until position 0 is first, at most 50 times, so a list
		// that never reaches the top still ends the loop.
		for (int i = 0; i < 50 && lv.getFirstVisiblePosition() > 0; i++)
			lv.scrollListBy(-lv.getHeight() / 2);
	}

	/** A finger dragged down (dy > 0) from the top or up (dy < 0) from the bottom of the list. */
	static void drag(MainActivity main, int dy) {
		View v = main.findViewById(R.id.listview2);
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the edge the pull comes from.
		float y = dy > 0 ? 10 : v.getHeight() - 10;
		// All events share time t. With dy 400 from y 10, the moves go to 60 and then 410, and the
		// lift is at 410.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dy / 8 },
				{ MotionEvent.ACTION_MOVE, dy }, { MotionEvent.ACTION_UP, dy } })
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, y + e[1], 0));
	}

	/** The footer's retry row (the footer itself may be just below the screen). */
	static boolean retryRow(MainActivity main) {
		return main.findViewById(R.id.footer_error_layout).getVisibility() == View.VISIBLE;
	}

	@Test
	public void pagesLoadByScrollRetryAndPullsToTheLastPage() throws Exception {
		UtilsShared.setShouRed(RuntimeEnvironment.getApplication(), "0.00", false, "800001"); // as the splash stores it
		server.stop();
		MainActivity main = startMain();
		openHall(main);
		// With no target app to open, the tap on pager_iv only shows a failure toast.
		main.findViewById(R.id.pager_iv).performClick();
		assertEquals("打开QQ失败~！", ShadowToast.getTextOfLatestToast());
		// a failed first page: the retry view over an empty list
		waitFor(() -> main.findViewById(R.id.repeat_container).isShown());
		server = BackendServer.start(8765);
		main.findViewById(R.id.repeat_container).performClick();
		// Twenty rows is one full page.
		waitFor(() -> rows(main) == 20);
		String first = game(main, 0).getName();

		// near the end the next page fails: rows stay, the footer's retry appends page 2
		server.stop();
		scrollToEnd(main);
		waitFor(() -> retryRow(main));
		// A failed next page keeps the 20 rows and shows the network-failure toast.
		assertEquals(20, rows(main));
		assertEquals(main.getString(R.string.network_failure), ShadowToast.getTextOfLatestToast());
		server = BackendServer.start(8765);
		main.findViewById(R.id.tv_error_try).performClick();
		// The retry appends page 2 after the existing rows, making 40, and the first row is
		// unchanged.
		waitFor(() -> rows(main) == 40);
		assertEquals(first, game(main, 0).getName());

		// pull down at the top puts page 1 in place of the rows
		ListView lv = list(main);
		PullToRefreshListView2 pull = main.findViewById(R.id.listview2);
		scrollToTop(lv);
		drag(main, 400);
		assertTrue(pull.isRefreshing());
		// The refresh replaces the 40 rows with page 1's 20.
		waitFor(() -> rows(main) == 20);

		// scrolling near the end appends page 2; a failed pull-down keeps the rows, and after a
		// failure at the end, pulling up brings the last page, whose footer says there is no more
		scrollToEnd(main);
		waitFor(() -> rows(main) == 40);
		server.stop();
		scrollToTop(lv);
		drag(main, 400);
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		assertEquals(40, rows(main));
		scrollToEnd(main);
		waitFor(() -> retryRow(main));
		server = BackendServer.start(8765);
		// Scrolls until the last child's bottom meets the list's bottom edge, so the upward drag
		// starts a pull-up.
		lv.scrollListBy(lv.getChildAt(lv.getChildCount() - 1).getBottom() - lv.getHeight());
		drag(main, -400);
		// 45 is 40 plus a last page of 5, after which the footer says there is no more.
		waitFor(() -> rows(main) == 45);
		scrollToEnd(main);
		TextView hint = main.findViewById(R.id.footer_hint_textview);
		assertTrue(hint.isShown());
		assertEquals(main.getString(R.string.no_more), hint.getText());
		assertEquals(45, rows(main));
	}

	static void tap(MainActivity main, int id) throws InterruptedException {
		Thread.sleep(600); // taps closer than 500 ms apart are ignored
		main.findViewById(id).performClick();
	}

	/** Taps the tab, then the choice of that name in the grid or list it opens. */
	static void choose(MainActivity main, int tab, int listId, String name) throws Exception {
		tap(main, tab);
		// Both checks are needed because a popup can exist before it is showing.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		AbsListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(listId);
		// Clicks every item with a matching name, so the names in the popup must be unique.
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
			if (((ClassificationItem_Bean) choices.getAdapter().getItem(i)).getName().equals(name))
				choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void searchLettersCategoriesNewestAndMostDownloaded() throws Exception {
		MainActivity main = startMain();
		openHall(main);
		waitFor(() -> rows(main) == 20);
		assertEquals(View.GONE, main.findViewById(R.id.pager_iv).getVisibility());

		EditText search = main.findViewById(R.id.rebate_et);
		search.setText("暗");
		tap(main, R.id.rebate_search);
		// Searching one character leaves the 2 games whose names contain it.
		waitFor(() -> rows(main) == 2);
		assertTrue(game(main, 0).getName().contains("暗") && game(main, 1).getName().contains("暗"));
		search.setText("");
		tap(main, R.id.rebate_search);
		waitFor(() -> rows(main) == 20);
		search.setText("无此游戏");
		tap(main, R.id.rebate_search);
		waitFor(() -> main.findViewById(R.id.empty_container).isShown());

		// A letter with no games shows a toast and leaves the list as it was.
		choose(main, R.id.rebate_letter, R.id.popu_gridview, "E");
		assertEquals(main.getString(R.string.class_no_data), ShadowToast.getTextOfLatestToast());
		choose(main, R.id.rebate_letter, R.id.popu_gridview, "B");
		waitFor(() -> rows(main) == 4);
		assertTrue(main.findViewById(R.id.rebate_letter).isSelected());

		choose(main, R.id.rebate_type, R.id.popu_listview, "体育竞速");
		assertEquals(main.getString(R.string.class_no_data), ShadowToast.getTextOfLatestToast());
		choose(main, R.id.rebate_type, R.id.popu_listview, "策略塔防");
		waitFor(() -> rows(main) == 9);
		assertTrue(main.findViewById(R.id.rebate_type).isSelected());
		// Choosing a category deselects the letter tab, so only one filter is active at a time.
		assertFalse(main.findViewById(R.id.rebate_letter).isSelected());

		tap(main, R.id.rebate_newest);
		waitFor(() -> rows(main) == 20);
		assertEquals("火山突围", game(main, 0).getName());
		assertTrue(main.findViewById(R.id.rebate_newest).isSelected());

		tap(main, R.id.rebate_download);
		waitFor(() -> rows(main) == 20 && "战鼓雷鸣".equals(game(main, 0).getName()));
		// The download counts must not increase down the 20 rows.
		for (int i = 1; i < 20; i++)
			assertTrue(game(main, i - 1).getDown_count() >= game(main, i).getDown_count());
		assertTrue(main.findViewById(R.id.rebate_download).isSelected());
	}
}
