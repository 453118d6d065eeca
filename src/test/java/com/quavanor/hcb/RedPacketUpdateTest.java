/*
 * Checks the new-user red packet and the update check against the backend server that TestSupport
 * starts on port 8765. The tests share the app's SharedPreferences through UtilsShared. Answers
 * arrive on worker threads, so each test advances the main looper with idleMainLooper or waitFor
 * before it asserts.
 */
package com.quavanor.hcb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavanor.hcb.dialog.Dialog_Red;
import com.quavanor.hcb.fragment.Fragment_About;
import com.quavanor.hcb.fragment.Fragment_MyFriend;
import com.quavanor.hcb.fragment.Fragment_Red;
import com.quavanor.hcb.fragment.Fragment_ViewPage;
import com.quavanor.hcb.utils.UtilsShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The red packet for new users, and the update check at start and from About. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketUpdateTest extends TestSupport {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A negative type clears the active network, so the app sees no connection at all (the About
	 * test's -1). Any other type becomes a connected, available network of that type.
	 */
	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void walkthroughEndOffersTheRedPacketPage() throws Exception {
		UtilsShared.setShared(app(), "started"); // past the intro pager
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Waiting for the stored amount keeps the later red_pic check, which expects the same
		// "5.00", from racing the splash request.
		waitFor(() -> "5.00".equals(UtilsShared.getShouRed(welcome))); // the splash stored the server's settings
		// Three seconds of looper time let the splash timer fire; MainActivity is then built from
		// the intent the splash started.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Six taps (step runs 1 to 6) go through the walkthrough before home_iv2 ends it; the
		// Dialog_Red check below depends on exactly this count.
		for (int step = 1; step < 7; step++)
			main.findViewById(R.id.home_ll).performClick();
		main.findViewById(R.id.home_iv2).performClick();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Dialog red = ShadowDialog.getLatestDialog();
		assertTrue(red instanceof Dialog_Red);

		red.findViewById(R.id.dialog_red_bt).performClick();
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // the flip
		assertFalse(red.isShowing());
		assertTrue(top(main) instanceof Fragment_Red);
		assertEquals("5.00", ((TextView) main.findViewById(R.id.red_pic)).getText().toString());

		// Signed out, red_ll is hidden and red_bt starts SignActivity with index 1; getIntExtra
		// falls back to 0, so a missing extra fails the check.
		assertEquals(View.GONE, main.findViewById(R.id.red_ll).getVisibility());
		main.findViewById(R.id.red_bt).performClick(); // signed out: register
		Intent sign = shadowOf(main).getNextStartedActivity();
		assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
		assertEquals(1, sign.getIntExtra("index", 0));
		// signIn sets App's user before the RESULT_OK result is delivered, so the user is already
		// set when the result arrives; after it red_bt is hidden and red_bt1 and red_bt2 are
		// tapped.
		signIn();
		shadowOf(main).receiveResult(sign, Activity.RESULT_OK, new Intent());
		assertEquals(View.GONE, main.findViewById(R.id.red_bt).getVisibility());
		main.findViewById(R.id.red_bt1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(main) instanceof Fragment_MyFriend);
		main.getSupportFragmentManager().popBackStackImmediate();
		main.findViewById(R.id.red_bt2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(main) instanceof Fragment_ViewPage);
	}

	@Test
	public void redPacketShowsThreeTimesADayWhileSwitchedOn() {
		assertFalse("switched off", UtilsShared.getShowRed(app()));
		UtilsShared.setShouRed(app(), "5.00", true, "");
		// Each true answer counts one showing for today, so the fourth call on the same day is
		// refused.
		for (int i = 0; i < 3; i++)
			assertTrue(UtilsShared.getShowRed(app()));
		assertFalse("a fourth time today", UtilsShared.getShowRed(app()));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// A count of 3 dated yesterday: the limit is per day, so the count starts over and two
		// more calls are true.
		UtilsShared.setShouRed(app(), yesterday.getTimeInMillis(), 3);
		assertTrue("a new day", UtilsShared.getShowRed(app()));
		assertTrue(UtilsShared.getShowRed(app()));
	}

	@Test
	public void laterStartChecksForUpdateOnWifiElseOffersRedPacket() throws Exception {
		UtilsShared.setShouRed(app(), "5.00", true, "");
		network(ConnectivityManager.TYPE_WIFI);
		startMain();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("发现新版本 1.1", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

		// On mobile the start ends in Dialog_Red, switched on above, rather than the update
		// dialog; each startMain builds a new MainActivity.
		network(ConnectivityManager.TYPE_MOBILE);
		startMain();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Red);
	}

	@Test
	public void aboutTellsEachUpdateOutcome() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.home_item07).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.userinfo_item6).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(main) instanceof Fragment_About);
		View update = main.findViewById(R.id.about_update);

		update.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("发现新版本 1.1", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

		// With versionCode 2 the same server answer counts as up to date, so the check ends in a
		// toast, not a dialog.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
		assertOutcome(update, "已是最新版本 , 请继续保持~！");
		network(-1);
		assertOutcome(update, "没有wifi连接， 只在wifi下更新~！");
		// On mobile the About check still sends its request, so with the server stopped it ends in
		// the network_failure string.
		network(ConnectivityManager.TYPE_MOBILE);
		server.stop();
		try {
			assertOutcome(update, main.getString(R.string.network_failure));
		} finally {
			// Restarted in finally so that stopServer finds a running server on 8765 even when the
			// assertion fails.
			server = BackendServer.start(8765);
		}
	}

	/**
	 * The click must show a new dialog; assertNotSame fails if the latest dialog is unchanged.
	 * Once that dialog closes the check has finished, and only then is the latest toast read.
	 */
	private static void assertOutcome(View update, String toast) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		update.performClick();
		Dialog checking = ShadowDialog.getLatestDialog();
		assertNotSame(before, checking);
		waitFor(() -> !checking.isShowing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
