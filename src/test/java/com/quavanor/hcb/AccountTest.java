/*
 * Drives the app's account flows under Robolectric against the test server behind TestSupport:
 * sign in, registration with an SMS code, password retrieval and change, sign-out, the user centre
 * entries and the user content provider. Each scenario starts MainActivity and opens the user
 * centre from a home tile. A tap that needs an account makes MainActivity start SignActivity for
 * request code 1, with an "index" extra that picks the form. signScreen keeps that intent in the
 * asked field so that returnTo can hand the finished screen's result back to MainActivity, and
 * only then does the centre refresh. The last tests pin down the rules of App.isSign, the form
 * checks, the code countdown and the stored user.
 */
package com.quavanor.hcb;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.http.RequestParams;
import com.quavanor.hcb.bean.UserBean;
import com.quavanor.hcb.fragment.FragmentWeb;
import com.quavanor.hcb.fragment.Fragment_About;
import com.quavanor.hcb.fragment.Fragment_MyFriend;
import com.quavanor.hcb.fragment.Fragment_MyGame;
import com.quavanor.hcb.fragment.Fragment_MyMessage;
import com.quavanor.hcb.fragment.Fragment_Sign;
import com.quavanor.hcb.provider.GiftUserProvider;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsShared;
import com.quavanor.hcb.utils.UtilsUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, register, passwords, sign out, the user centre and the user provider. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

	/**
	 * The account the server accepts with "123456" and refuses with "654321", as the first test
	 * shows; signIn and the provider test expect this phone back.
	 */
	private static final String PHONE = "13800000000";
	/**
	 * Intent of the last sign screen that signScreen opened; receiveResult matches a result to its
	 * request through this same intent, so returnTo must pass it.
	 */
	private Intent asked;

	@Test
	public void signInFromTheUserCentreShowsThePhone() throws Exception {
		MainActivity main = startMain();
		View centre = userCentre(main);
		// Before any sign-in the name slot holds the signck prompt, not a phone.
		assertEquals(main.getString(R.string.signck), text(centre, R.id.user_name));
		centre.findViewById(R.id.userinfo_sign).performClick();
		SignActivity sign = signScreen(main, 0);

		submit(sign, PHONE, null, "654321");
		// A refused password only shows the server's toast and leaves the sign screen open.
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sign.isFinishing());

		submit(sign, PHONE, null, "123456");
		waitFor(sign::isFinishing);
		// The centre reloads the user only when MainActivity receives the sign screen's result, so
		// the checks below need returnTo first.
		returnTo(main, sign);
		assertEquals(PHONE, UtilsShared.getUsers(main).getMobile());
		assertEquals("123456", UtilsShared.getUsers(main).getUserpwd());
		assertEquals(PHONE, text(centre, R.id.user_name));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.userinfo_bt).getVisibility());
	}

	@Test
	public void registerWithAnSmsCodeSignsInAndBindsThePushId() throws Exception {
		MainActivity main = startMain();
		// With no user, isSign(main, true) itself asks for the sign screen at index 0, which
		// signScreen then collects.
		App.isSign(main, true);
		SignActivity sign = signScreen(main, 0);
		// sign_bt2 pushes the register form, whose sign_info2 link opens a FragmentWeb page that
		// is popped again before the form is filled.
		form(sign).findViewById(R.id.sign_bt2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View form = form(sign);
		form.findViewById(R.id.sign_info2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(sign) instanceof FragmentWeb);
		sign.getSupportFragmentManager().popBackStackImmediate();

		// A fresh number on each run: "139" plus the last eight digits of nanoTime, zero-padded;
		// for example, nanoTime 12345678901 gives 45678901 and so "13945678901".
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		type(form, R.id.sign_phone_tv, phone);
		TextView code = form.findViewById(R.id.sign_coed);
		code.performClick();
		// The code button disables itself for the length of its countdown, which starts at 60.
		waitFor(() -> !code.isEnabled());
		assertEquals(main.getString(R.string.obtain_verification_code2, "60"), code.getText().toString());

		// The code is read back from the test server instead of from an SMS.
		submit(sign, phone, server.smsCode(phone), "abcdef");
		waitFor(sign::isFinishing);
		returnTo(main, sign);
		assertEquals(phone, App.getUserInfo().getMobile());
		assertEquals("abcdef", UtilsShared.getUsers(main).getUserpwd());
		String cid = PushManager.getInstance().getClientid(main);
		// The client id is reported for the phone after the sign-in, so the check polls until the
		// server has it.
		waitFor(() -> cid.equals(server.clientId(phone)));
	}

	@Test
	public void retrievedAndChangedPasswordsWorkAtTheNextSignIn() throws Exception {
		MainActivity main = startMain();
		App.isSign(main, true);
		SignActivity sign = signScreen(main, 0);
		form(sign).findViewById(R.id.sign_forget_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Kept so the wait below can see the retrieve form replaced once the new password is
		// accepted.
		Fragment_Sign retrieve = (Fragment_Sign) top(sign);
		requestCode(sign, PHONE);
		submit(sign, PHONE, server.smsCode(PHONE), "654321");
		waitFor(() -> top(sign) != retrieve);
		// login posts straight to the server without the UI, so status 1 shows the retrieved
		// password took effect.
		UserBean signedIn = login(PHONE, "654321");
		assertEquals(1, signedIn.getStatus());

		// change it back from the user centre: then signed out and asked to sign in again
		App.setUserInfo(signedIn.getData());
		View centre = userCentre(main);
		centre.findViewById(R.id.userinfo_item5).performClick();
		// userinfo_item5 asks for the sign screen at index 3, the change-password form.
		SignActivity change = signScreen(main, 3);
		requestCode(change, PHONE);
		submit(change, PHONE, server.smsCode(PHONE), "123456");
		waitFor(change::isFinishing);
		// Finishing the change leaves no signed-in user; with false, isSign only reports this and
		// starts nothing.
		assertFalse(App.isSign(main, false));
		returnTo(main, change);
		// MainActivity then asks for the sign-in form at index 0.
		signScreen(main, 0);
		assertEquals(main.getString(R.string.signck), text(centre, R.id.user_name));
		assertEquals(1, login(PHONE, "123456").getStatus());
		// Status 0 is the server's refusal: the old password no longer works.
		assertEquals(0, login(PHONE, "654321").getStatus());
	}

	@Test
	public void startRefreshesTheUserAndSignOutForgetsIt() throws Exception {
		signIn();
		// Spoils the stored user so the refresh on start can be seen: the mobile is blanked and
		// friends set to "-1", while the token stays usable.
		UserBean.UserInfo stale = App.getUserInfo();
		String token = stale.getToken();
		stale.setMobile("");
		stale.setFriends("-1");
		App.setUserInfo(stale);

		MainActivity main = startMain();
		// Starting MainActivity fetches the user again and overwrites the spoiled fields, which
		// happens in the background, hence the wait.
		waitFor(() -> PHONE.equals(App.getUserInfo().getMobile()));
		View centre = userCentre(main);
		assertEquals(PHONE, text(centre, R.id.user_name));
		assertFalse("-1".equals(text(centre, R.id.user_hy)));

		centre.findViewById(R.id.userinfo_bt).performClick();
		// userinfo_bt opens a dialog whose delete_quxiao button carries out the sign-out, as the
		// checks below show.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_quxiao).performClick();
		assertEquals(main.getString(R.string.signck), text(centre, R.id.user_name));
		assertEquals("", UtilsShared.getUsers(main).getUid());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The old token is checked after sign-out; status 0 shows the server ended that session as
		// well.
		assertEquals(0, answer(UtilsUrl.postLogin_status(token)).getStatus());
	}

	@Test
	public void userCentreEntriesOpenTheirScreens() throws Exception {
		MainActivity main = startMain();
		View centre = userCentre(main);
		// The game list and About open without a user; the loop below shows the other five entries
		// only ask for the sign screen at index 0.
		centre.findViewById(R.id.userinfo_item1).performClick();
		assertOnTop(main, Fragment_MyGame.class);
		centre.findViewById(R.id.userinfo_item6).performClick();
		assertOnTop(main, Fragment_About.class);
		for (int id : new int[] { R.id.userinfo_item2, R.id.userinfo_item3, R.id.userinfo_item4, R.id.userinfo_item7,
				R.id.userinfo_item5 }) {
			centre.findViewById(id).performClick();
			signScreen(main, 0);
		}

		signIn();
		// Delivers a result as if the sign screen had returned on request code 1, so the centre
		// reloads the user that signIn stored.
		main.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals(PHONE, text(centre, R.id.user_name));
		assertEquals(App.getUserInfo().getRebate_amount(), text(centre, R.id.user_fb));
		assertEquals(App.getUserInfo().getFriends(), text(centre, R.id.user_hy));
		centre.findViewById(R.id.userinfo_item3).performClick();
		assertOnTop(main, Fragment_MyMessage.class);
		// These three entries open Fragment_MyFriend with the "index" argument 0, 1 and 2 in this
		// order.
		int[] tabs = { R.id.userinfo_item2, R.id.userinfo_item4, R.id.userinfo_item7 };
		for (int tab = 0; tab < tabs.length; tab++) {
			centre.findViewById(tabs[tab]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tab, top(main).getArguments().getInt("index"));
			assertOnTop(main, Fragment_MyFriend.class);
		}
		centre.findViewById(R.id.userinfo_item5).performClick();
		signScreen(main, 3);
	}

	@Test
	public void providerGivesTheUserToOtherAppsAndTakesANewPassword() throws Exception {
		signIn();
		// Each value has its own path under the provider's authority: TNAME followed by USERNAME
		// or by TPW.
		Uri name = Uri.parse("content://" + GiftUserProvider.AUTOHORITY + "/" + GiftUserProvider.TNAME + GiftUserProvider.USERNAME);
		Uri pw = Uri.parse("content://" + GiftUserProvider.AUTOHORITY + "/" + GiftUserProvider.TNAME + GiftUserProvider.TPW);
		assertEquals(PHONE, read(name));
		assertEquals("123456", read(pw));
		ContentValues values = new ContentValues();
		values.put(GiftUserProvider.COLUMN_PW, "999999");
		// update returns the number of rows changed; one row means the stored password was
		// replaced, which the next query returns.
		assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().update(pw, values, null, null));
		assertEquals("999999", read(pw));
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void isSignNeedsAUserWithAUid() {
		MainActivity main = startMain();
		// A null user is not signed in, and with false isSign starts nothing, as the null next
		// request proves.
		App.setUserInfo(null);
		assertFalse(App.isSign(main, false));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertFalse(App.isSign(main, true));
		signScreen(main, 0);
		UserBean.UserInfo user = new UserBean.UserInfo();
		user.setUid("");
		// An empty uid counts as no user, so isSign again asks for the sign screen.
		App.setUserInfo(user);
		assertFalse(App.isSign(main, true));
		signScreen(main, 0);
		// The same object is changed after setUserInfo, and isSign then sees the uid, signs the
		// user in and starts nothing.
		user.setUid("10001");
		assertTrue(App.isSign(main, true));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void signFormChecksItsFieldsBeforeAsking() {
		// Index 1 opens a form with a code field, unlike the sign-in form at index 0.
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, new Intent().putExtra("index", 1)).setup().get();
		// Each case holds the phone, the code (null leaves that field alone), the password and the
		// name of the string whose toast must show: empty phone, empty password, five characters,
		// empty code, wrong code.
		String[][] cases = { { "", "", "", "phone_isnull" }, { PHONE, null, "", "password_isnull" },
				{ PHONE, null, "12345", "password_len" }, { PHONE, "", "123456", "verification_isnull" },
				{ PHONE, "1234", "123456", "verification_no" } };
		for (String[] c : cases) {
			submit(sign, c[0], c[1], c[2]);
			// The message id is looked up by resource name so the table can hold names instead of
			// ids.
			int message = sign.getResources().getIdentifier(c[3], "string", sign.getPackageName());
			assertEquals(sign.getString(message), ShadowToast.getTextOfLatestToast());
		}
		type(form(sign), R.id.sign_phone_tv, "");
		form(sign).findViewById(R.id.sign_coed).performClick();
		assertEquals(sign.getString(R.string.phone_isnull), ShadowToast.getTextOfLatestToast());
		// The empty phone is refused with a toast before any dialog appears.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void codeButtonComesBackAfterSixtySeconds() throws Exception {
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, new Intent().putExtra("index", 1)).setup().get();
		TextView code = form(sign).findViewById(R.id.sign_coed);
		requestCode(sign, "13700000000");
		String last = null;
		int seconds = 0;
		// Advances the main looper one second at a time, at most 70 times, until the button is
		// enabled again, and records the label it showed just before.
		for (; !code.isEnabled() && seconds < 70; seconds++) {
			last = code.getText().toString();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		// The countdown held the button for at least 60 ticks, and its last label counted down to
		// 1 before the plain label returned.
		assertTrue(seconds >= 60);
		assertEquals(sign.getString(R.string.obtain_verification_code2, "1"), last);
		assertEquals(sign.getString(R.string.obtain_verification_code1), code.getText().toString());
		requestCode(sign, "13700000000");
		// A new request restarts the countdown at 60.
		assertEquals(sign.getString(R.string.obtain_verification_code2, "60"), code.getText().toString());
	}

	@Test
	public void storedUserKeepsItsPasswordUntilSignOut() {
		Activity main = startMain();
		UserBean.UserInfo user = new UserBean.UserInfo();
		user.setUid("10001");
		user.setMobile(PHONE);
		user.setUserpwd("123456");
		App.setUserInfo(user);
		UserBean.UserInfo refreshed = new UserBean.UserInfo();
		refreshed.setUid("10001");
		refreshed.setUsername("somebody");
		// Storing a refreshed user that carries no password keeps the password stored before,
		// while the other fields take the new values.
		App.setUserInfo(refreshed);
		UserBean.UserInfo stored = UtilsShared.getUsers(main);
		assertEquals("somebody", stored.getUsername());
		assertEquals("123456", stored.getUserpwd());
		// Only sign-out clears the uid and the password, to empty strings.
		UtilsShared.setSign_out(main);
		assertEquals("", UtilsShared.getUsers(main).getUid());
		assertEquals("", UtilsShared.getUsers(main).getUserpwd());
		assertFalse(App.isSign(main, false));
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the user centre from its home tile. */
	private static View userCentre(MainActivity main) {
		// Idling runs the fragment transaction so that top() returns the centre.
		main.findViewById(R.id.home_item07).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return top(main).getView();
	}

	/** The sign screen MainActivity was just asked to start for a result, at the index it shows. */
	private SignActivity signScreen(MainActivity main, int index) {
		// The request is taken from the queue once, so each start is checked a single time; when
		// nothing was asked, next is null and the test fails.
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SignActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1, next.requestCode);
		// The default -1 makes a missing extra fail against any index.
		assertEquals(index, next.intent.getIntExtra("index", -1));
		asked = next.intent;
		// Built from that same intent so the screen opens the form that was asked for.
		return Robolectric.buildActivity(SignActivity.class, next.intent).setup().get();
	}

	/** Hands the finished sign screen's result back to MainActivity. */
	private void returnTo(MainActivity main, SignActivity sign) {
		// Passes the sign screen's own result code and data back under the original request, then
		// idles so MainActivity handles it.
		shadowOf(main).receiveResult(asked, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View form(SignActivity sign) {
		// The form is the view of the topmost fragment, which changes when the register or
		// retrieve form is pushed.
		return top(sign).getView();
	}

	/** Fills the top sign form (a null code leaves that field) and taps its button. */
	private static void submit(SignActivity sign, String phone, String code, String password) {
		View form = form(sign);
		type(form, R.id.sign_phone_tv, phone);
		// The sign-in form has no code field, so callers pass null for it.
		if (code != null) type(form, R.id.sign_code_tv, code);
		type(form, R.id.sign_password_tv, password);
		form.findViewById(R.id.sign_bt).performClick();
	}

	private static void requestCode(SignActivity sign, String phone) throws InterruptedException {
		type(form(sign), R.id.sign_phone_tv, phone);
		TextView button = form(sign).findViewById(R.id.sign_coed);
		button.performClick();
		// The button disables only once the request is accepted and the countdown starts.
		waitFor(() -> !button.isEnabled());
	}

	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void assertOnTop(MainActivity main, Class<?> screen) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen, top(main).getClass());
		// Pops the screen again so the next entry is tapped from the user centre.
		main.getSupportFragmentManager().popBackStackImmediate();
	}

	private static UserBean login(String phone, String password) throws InterruptedException {
		return answer(UtilsUrl.postLogin(phone, password));
	}

	/** The server's answer to one of the app's requests. */
	private static UserBean answer(Map<String, RequestParams> request) throws InterruptedException {
		// ask sends the request and returns the body; it is parsed into a UserBean whose status
		// gives the outcome.
		return UtilsJson.getObject(ask(request), UserBean.class);
	}

	private static String read(Uri uri) {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
			// moveToFirst is false when the query returns no row; the value is in column 0.
			assertTrue(cursor.moveToFirst());
			return cursor.getString(0);
		}
	}
}
