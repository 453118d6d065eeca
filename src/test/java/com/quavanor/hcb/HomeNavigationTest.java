/*
 * Covers navigation around the home screen: welcome and guide on first and later starts, the
 * seven-step walkthrough overlay, back-key handling with its exit reminder, and intents whose
 * "type" extra names a screen. drag sends a right-to-left finger stroke and pressBack sends a back
 * key down and up. Both then run queued main-looper work so the assertions see the result. launch
 * writes a shared value through UtilsShared and then builds MainActivity with the type and data
 * extras.
 */
package com.quavanor.hcb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.http.HttpHandler;
import com.quavanor.hcb.download.DownloadInfo;
import com.quavanor.hcb.download.DownloadManager;
import com.quavanor.hcb.download.DownloadService;
import com.quavanor.hcb.fragment.FragmentHome;
import com.quavanor.hcb.fragment.Fragment_FirstCharge_Viewpage;
import com.quavanor.hcb.fragment.Fragment_MyFriend;
import com.quavanor.hcb.fragment.Fragment_MyMessage;
import com.quavanor.hcb.fragment.Fragment_ViewPage;
import com.quavanor.hcb.utils.UtilsShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro pager, the first-use walkthrough, back and exit, and launches that name a screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest extends TestSupport {

	@Test
	public void firstStartShowsTheGuideWhichOpensHomeFromItsLastPage() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// On a first start, skipping leads to the guide rather than straight to home.
		welcome.findViewById(R.id.welcone_bt).performClick(); // 跳过
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = guide.findViewById(R.id.guide_vp);
		// The guide has five pages: tapping page 0 starts nothing, and one drag moves exactly one
		// page.
		assertEquals(5, pager.getAdapter().getCount());
		pager.findViewWithTag(0).performClick();
		drag(pager); // on to the second page
		assertEquals(1, pager.getCurrentItem());
		// Nothing started yet, because only the last page's tap or a drag beyond it opens home.
		assertNull(shadowOf(guide).getNextStartedActivity());

		// Passing false jumps without animation, so page 4 is current at once.
		pager.setCurrentItem(4, false);
		pager.findViewWithTag(4).performClick();
		assertOpensHome(guide);

		// On a later start the welcome screen opens home by itself after a delay; idling three
		// seconds of looper time lets that delayed start run.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get(); // a later start
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertOpensHome(welcome);

		// A guide built without the welcome's intent behaves the same: dragging past page 4 opens
		// home.
		guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		pager = guide.findViewById(R.id.guide_vp);
		pager.setCurrentItem(4, false);
		drag(pager); // on past the last page
		assertOpensHome(guide);
	}

	@Test
	public void walkthroughShowsSevenStepsOnceWhileBackDoesNothing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View overlay = main.findViewById(R.id.home_ll);
		ImageView tip = main.findViewById(R.id.home_iv);
		// One second of looper time runs the delayed work before the first tip is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		int[] tips = { R.drawable.home1, R.drawable.home2, R.drawable.home3, R.drawable.home4, R.drawable.home5,
				R.drawable.home6, R.drawable.home7 };
		// Each tap on the overlay advances one tip drawable; the loop does not tap at step 7
		// because the last tip is closed through home_iv2 below.
		for (int step = 1; step <= 7; step++) {
			assertEquals(View.VISIBLE, overlay.getVisibility());
			assertEquals(tips[step - 1], shadowOf(tip.getDrawable()).getCreatedFromResId());
			if (step < 7) overlay.performClick();
		}
		// While the overlay shows, back is swallowed: no exit toast, and the activity keeps
		// running.
		pressBack(main);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertFalse(main.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.home_iv2).performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		// A new MainActivity shows no overlay, so closing it once is remembered across activities.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.home_ll).getVisibility());
	}

	@Test
	public void backClosesTheTopScreenAndTwoBacksWithin2sExit() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.home_item02).performClick();
		// Idling commits the fragment transaction before top is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(main) instanceof Fragment_FirstCharge_Viewpage);
		pressBack(main);
		assertTrue(top(main) instanceof FragmentHome);
		assertNull(ShadowToast.getTextOfLatestToast());

		pressBack(main);
		// The first back on the home screen only shows the exit reminder.
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // the app reads the real clock
		pressBack(main); // too late: the reminder again
		// Two toasts, both reminders, because the first back had expired.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());

		// A running download is added so that exiting can be checked to cancel it; its address is
		// built from the HCB_SERVER meta-data.
		DownloadManager downloads = DownloadService.getDownloadManager(main);
		downloads.addNewDownload(main, App.getAppInfo().metaData.getString("HCB_SERVER") + "files/game01.apk", "exit-test", "com.example.game01", "",
				"game", 0, true, false, null);
		DownloadInfo info = downloads.getDownloadInfo("exit-test");
		// This back comes within two seconds of the previous one, so it exits: the activity
		// finishes, the process is killed and the pending download is cancelled.
		pressBack(main);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(HttpHandler.State.CANCELLED, info.getState());
		downloads.removeDownload("exit-test", true);
	}

	@Test
	public void launchTypeOpensItsScreen() throws Exception {
		// Without sign-in, users_notes starts SignActivity and users_firstpay stays on the home
		// screen.
		assertEquals(SignActivity.class.getName(), shadowOf(launch("users_notes", null)).getNextStartedActivity()
				.getComponent().getClassName());
		assertTrue(top(launch("users_firstpay", null)) instanceof FragmentHome);

		// game_lists with data g1 opens the games pager filtered to that data, so one name appears
		// and another does not.
		MainActivity main = launch("game_lists", "g1");
		assertTrue(top(main) instanceof Fragment_ViewPage);
		waitFor(() -> texts(top(main).getView()).contains("暗夜传说"));
		assertFalse(texts(top(main).getView()).contains("傲视群雄"));
		// The first-charge pager opens on page 1 for tomorrow and on page 0 for today.
		assertEquals(1, pager(launch("firstpay_tomorrow", null), Fragment_FirstCharge_Viewpage.class));
		assertEquals(0, pager(launch("firstpay_today", null), Fragment_FirstCharge_Viewpage.class));

		// After sign-in the same types open the account screens: messages, and the friend pager on
		// tab 2, 1 or 0.
		signIn();
		assertTrue(top(launch("users_notes", null)) instanceof Fragment_MyMessage);
		assertEquals(2, pager(launch("users_firstpay", null), Fragment_MyFriend.class));
		assertEquals(1, pager(launch("users_pay_rebate", null), Fragment_MyFriend.class));
		assertEquals(0, pager(launch("users_invite_rebate", null), Fragment_MyFriend.class));
	}

	private static MainActivity launch(String type, String data) {
		// Written before the activity is built, so MainActivity can read it during setup.
		UtilsShared.setShared(RuntimeEnvironment.getApplication(), "hcb");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("type", type).putExtra("data", data);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The page the top screen's pager shows, the top screen being of the class. */
	private static int pager(MainActivity main, Class<?> screen) {
		assertEquals(screen, top(main).getClass());
		return ((ViewPager) top(main).getView().findViewById(R.id.mvp)).getCurrentItem();
	}

	private static void assertOpensHome(Activity guide) {
		// A finished guide or welcome must have started MainActivity and be finishing.
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/** A finger drawn from right to left across the view. */
	private static void drag(View view) {
		long t = SystemClock.uptimeMillis();
		// Starts at 90% of the width and moves left a tenth of x per step, 10 ms apart. With a
		// width of 1000, x is 900, the eighth move reaches 180 and the lift at x/5 is also 180.
		float x = view.getWidth() * 0.9f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x / 5, y, 0));
		// One second of looper time lets the page settle before the current item is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void pressBack(Activity activity) {
		// Down then up, so the activity's back handling runs whichever of the two it acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
