/*
 * Tests the first-charge screens: a ViewPager with a tab strip holds a today list and a tomorrow
 * list of offers, each a pull-to-refresh list. An offer's grab button asks the server and shows a
 * Dialog_FirstCharge with the outcome. open() must run first, because list, onTab and the tests
 * read the pager and strip fields it sets. Grabs need a user and respect the button's 500 ms tap
 * guard, so grab() sleeps before tapping and waits for a new dialog.
 */
package com.quavanor.hcb;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.quavanor.hcb.dialog.Dialog_FirstCharge;
import com.quavanor.hcb.fragment.Fragment_FirstCharge_Viewpage;
import com.quavanor.hcb.fragment.Fragment_MyFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First-charge offers of today and tomorrow, and grabbing one. */
@RunWith(RobolectricTestRunner.class)
public class FirstChargeTest extends TestSupport {

	/**
	 * Set by open from the top fragment; null until it runs.
	 */
	private ViewPager pager;
	private ViewGroup strip;

	/** Opens the first-charge pages as the activity shows them. */
	private void open(MainActivity main) throws InterruptedException {
		waitFor(() -> top(main) instanceof Fragment_FirstCharge_Viewpage);
		pager = top(main).getView().findViewById(R.id.mvp);
		strip = top(main).getView().findViewById(R.id.mRadioGroup_content);
	}

	/** The list of a tab: the pager lays the two pages out side by side. */
	private ListView list(int tab) {
		View a = pager.getChildAt(0), b = pager.getChildAt(1);
		// The pager's children are not kept in tab order, so the page further left is tab 0. a is
		// taken when "a is left of b" matches "tab is 0"; for example, with a on the right, tab 1
		// gets a.
		View page = (a.getLeft() < b.getLeft()) == (tab == 0) ? a : b;
		return ((PullToRefreshListView2) page.findViewById(R.id.listview2)).getRefreshableView();
	}

	/** Row i of a list, once loaded and laid out. */
	private static View row(ListView list, int i) throws InterruptedException {
		// A one-slot array so that the lambda can hand the found row out.
		View[] row = new View[1];
		waitFor(() -> {
			for (int c = 0; c < list.getChildCount(); c++)
				if (list.getPositionForView(list.getChildAt(c)) == i + list.getHeaderViewsCount()) row[0] = list.getChildAt(c);
			return row[0] != null;
		});
		return row[0];
	}

	private void onTab(int tab) {
		assertEquals(tab, pager.getCurrentItem());
		assertTrue(strip.getChildAt(tab).isSelected());
		// With two tabs, 1 - tab names the other one.
		assertFalse(strip.getChildAt(1 - tab).isSelected());
	}

	private static Dialog_FirstCharge grab(ListView list, int i) throws InterruptedException {
		Thread.sleep(600); // the grab button drops taps within 500 ms of the last
		row(list, i).findViewById(R.id.firstcharge_bt).performClick();
		Dialog before = ShadowDialog.getLatestDialog();
		// Only a dialog other than the one shown before counts, so an earlier result dialog is not
		// mistaken for this grab's answer.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_FirstCharge && ShadowDialog.getLatestDialog() != before);
		return (Dialog_FirstCharge) ShadowDialog.getLatestDialog();
	}

	@Test
	public void grabFromHomeTileWinsAndLeadsToRecords() throws Exception {
		MainActivity main = startMain();
		signIn();
		main.findViewById(R.id.home_item02).performClick();
		open(main);
		onTab(0);
		ListView today = list(0);
		// texts joins the row's texts with newlines; today's first offer shows 60% left before the
		// grab.
		assertTrue(texts(row(today, 0)).startsWith("暗夜传说\n首充6.00元，得50.00元礼包\n￥6.00\n￥50.00\n剩余60%\n抢\n"));

		strip.getChildAt(1).performClick(); // tapped
		onTab(1);
		assertTrue(texts(row(list(1), 0)).startsWith("大漠孤烟\n"));
		pager.setCurrentItem(0); // swiped
		onTab(0);

		View bt = row(today, 0).findViewById(R.id.firstcharge_bt);
		Thread.sleep(600);
		bt.performClick();
		bt.performClick(); // a quick second tap is ignored
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_FirstCharge);
		Dialog_FirstCharge won = (Dialog_FirstCharge) ShadowDialog.getLatestDialog();
		assertEquals("50.00\n恭喜您抢到价值50.00元的暗夜传说首充\n", texts(won.findViewById(R.id.dialog_charge_bg)));
		// The win lowers the share left from 60% to 40%, relabels the button and disables it.
		assertTrue(texts(row(today, 0)).endsWith("剩余40%\n已抢\n"));
		assertFalse(bt.isEnabled());

		won.findViewById(R.id.dialog_charge_bg).performClick();
		assertFalse(won.isShowing());
		waitFor(() -> top(main) instanceof Fragment_MyFriend);
		// Tapping the winning dialog opens Fragment_MyFriend at index 2.
		assertEquals(2, top(main).getArguments().getInt("index"));
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// Counting every first-charge dialog shown proves the quick second tap sent no request of
		// its own.
		long shown = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof Dialog_FirstCharge).count();
		assertEquals("one grab request", 1, shown);
	}

	@Test
	public void refusedGrabsShowTheServersReason() throws Exception {
		// The "type" extra "firstpay_tomorrow" opens the first-charge screen on the tomorrow tab.
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "firstpay_tomorrow");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		open(main);
		onTab(1);
		assertFalse("tomorrow's offers cannot be grabbed", row(list(1), 0).findViewById(R.id.firstcharge_bt).isEnabled());

		pager.setCurrentItem(0);
		ListView today = list(0);
		onTab(0);
		View first = row(today, 0);
		Thread.sleep(600);
		first.findViewById(R.id.firstcharge_bt).performClick();
		// Without a user, a grab on today's list asks for the sign screen instead.
		assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		signIn();
		Dialog_FirstCharge before = grab(today, 1);
		// Refusals show 0.00 and the server's reason in the same dialog.
		assertEquals("0.00\n您已经抢过这个首充号了\n", texts(before.findViewById(R.id.dialog_charge_bg)));
		before.findViewById(R.id.dialog_charge_bg).performClick();
		Dialog_FirstCharge gone = grab(today, 2);
		assertEquals("0.00\n首充号已被抢光了\n", texts(gone.findViewById(R.id.dialog_charge_bg)));
		gone.findViewById(R.id.dialog_charge_bg).performClick();
		// Closing a refusal stays on the first-charge screen, whereas a win moves on to the
		// records.
		assertTrue(top(main) instanceof Fragment_FirstCharge_Viewpage);
	}
}
