/*
 * Robolectric tests for the About page, contact details, feedback form and push handling. They
 * drive MainActivity through clicks and check the visible text, toasts and what the test server
 * recorded. Each test starts through startMain or signIn and idles the main looper after clicks,
 * so fragment changes take effect. waitFor is used for results that arrive later. The push tests
 * send the broadcast the app listens for and read the posted notification back from the
 * NotificationManager shadow.
 */
package com.quavanor.hcb;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quavanor.hcb.fragment.Fragment_About;
import com.quavanor.hcb.fragment.Fragment_ContactUs;
import com.quavanor.hcb.fragment.Fragment_Feedback;
import com.quavanor.hcb.fragment.Fragment_FirstCharge_Viewpage;
import com.quavanor.hcb.utils.UtilsUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, contact us, feedback and push. */
@RunWith(RobolectricTestRunner.class)
public class AboutPushTest extends TestSupport {

	@Test
	public void aboutShowsVersionChecksUpdateAndLeadsOn() throws Exception {
		MainActivity main = about(startMain());
		assertEquals("1.0", ((TextView) main.findViewById(R.id.about_edition)).getText().toString());

		main.findViewById(R.id.about_update).performClick();
		// The update check answers later, so the dialog is waited for rather than read right after
		// the click.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		main.findViewById(R.id.about_feedback).performClick(); // signed out: sign in first
		// While signed out, the feedback entry starts SignActivity instead of the form. After
		// signIn, the same click opens Fragment_Feedback.
		assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		signIn();
		main.findViewById(R.id.about_feedback).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(main) instanceof Fragment_Feedback);
		// The back arrow returns to About, where the contact entry is tested next.
		main.findViewById(R.id.actionbar_left_view_click).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.about_contact_us).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(main) instanceof Fragment_ContactUs);
	}

	@Test
	public void contactUsShowsTheQqNumbersAndCopiesOne() throws Exception {
		MainActivity main = about(startMain());
		main.findViewById(R.id.about_contact_us).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Moves the main looper's clock on by 500 ms, so work the page has delayed gets to run.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		waitFor(() -> texts(top(main).getView()).contains("QQ:123456789"));
		String texts = texts(top(main).getView());
		assertTrue(texts, texts.contains("QQ:800012345") && texts.contains("QQ:800067890"));
		// The second entry copies only the number, without the "QQ:" prefix, and confirms with a
		// toast.
		top(main).getView().findViewById(R.id.us2).performClick();
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("800067890", clipboard.getText().toString());
		assertEquals("复制商务QQ成功~！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSentThankedAndClosed() throws Exception {
		signIn();
		MainActivity main = feedback();
		((EditText) main.findViewById(R.id.feedback_et)).setText("  下载再快一点  ");
		// The counter counts the raw text, spaces included: 2 + 6 + 2 = 10 characters. The server
		// later receives the trimmed six-character text.
		assertEquals("10/140", ((TextView) main.findViewById(R.id.feedback_tv)).getText().toString());
		main.findViewById(R.id.feedback_bt).performClick();
		waitFor(() -> "提交成功~！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下载再快一点", server.lastFeedback());
		// After a successful send the form closes and About is on top again.
		assertTrue(top(main) instanceof Fragment_About);
	}

	@Test
	public void feedbackCountsLimitsAndRefuses() throws Exception {
		signIn();
		MainActivity main = feedback();
		EditText text = main.findViewById(R.id.feedback_et);
		TextView counter = main.findViewById(R.id.feedback_tv);
		text.setText("x".repeat(139));
		assertEquals("139/140", counter.getText().toString());
		// No toast appears while the text is under the limit.
		assertNull(ShadowToast.getTextOfLatestToast());
		text.append("yz");
		assertEquals("140/140", counter.getText().toString());
		// Appending two characters to 139 would make 141. The field keeps 140 and warns with a
		// toast.
		assertEquals("最多输入140个字符~！", ShadowToast.getTextOfLatestToast());

		text.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12");
		// A text of twelve lines is cut to its first ten.
		assertEquals("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", text.getText().toString());

		// Saved so the refused send below can be shown to leave the server's last feedback
		// unchanged.
		String before = server.lastFeedback();
		text.setText(" \n  ");
		main.findViewById(R.id.feedback_bt).performClick();
		// Text made only of whitespace is refused at once with a toast.
		assertEquals("写点啥呗~！", ShadowToast.getTextOfLatestToast());

		signOutOnServer(); // the session ends elsewhere: the server's reason is shown
		text.setText("还在吗");
		main.findViewById(R.id.feedback_bt).performClick();
		// The server's refusal message becomes the toast, nothing is stored, and the form stays
		// open.
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, server.lastFeedback());
		assertTrue(top(main) instanceof Fragment_Feedback);
	}

	@Test
	public void pushClientIdIsBoundToTheSignedInAccount() throws Exception {
		signIn();
		startMain();
		// The client id kept in the "getui" preferences must reach the server for the signed-in
		// account; waitFor covers the time the bind call takes.
		String cid = RuntimeEnvironment.getApplication().getSharedPreferences("getui", Context.MODE_PRIVATE)
				.getString("clientid", null);
		waitFor(() -> cid.equals(server.clientId("13800000000")));
	}

	@Test
	public void pushPayloadBecomesANotificationOpeningItsPage() {
		push("{\"title\":\"Offers\",\"message\":\"Today's offers are up\",\"page\":\"firstpay_today\",\"data\":\"\"}");
		// The payload's title and message become the notification's title and text, and its
		// content intent opens MainActivity.
		Notification n = notification();
		assertEquals("Offers", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Today's offers are up", n.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		startMain(); // the walkthrough seen
		// Launching with that intent shows the page named by "page": firstpay_today opens
		// Fragment_FirstCharge_Viewpage.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(main) instanceof Fragment_FirstCharge_Viewpage);
	}

	@Test
	public void pushPayloadDefaults() {
		// An empty title and a missing message fall back to the app name and "点击查看". The page
		// value is passed on as the intent extra "type".
		push("{\"page\":\"users_notes\",\"title\":\"\"}");
		Notification n = notification();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
				n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("点击查看", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("users_notes", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("type"));
	}

	/** Home, user centre tile, About entry. */
	private static MainActivity about(MainActivity main) {
		// home_item07 opens the user centre, and userinfo_item6 opens its About entry. Idling
		// after each click lets the fragment change finish.
		main.findViewById(R.id.home_item07).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.userinfo_item6).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(top(main) instanceof Fragment_About);
		return main;
	}

	private static MainActivity feedback() {
		MainActivity main = about(startMain());
		main.findViewById(R.id.about_feedback).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void signOutOnServer() throws InterruptedException {
		// Sends the sign-out call for the current token straight to the server. The app therefore
		// still holds its session while the server has ended it.
		ask(UtilsUrl.postSign_out());
	}

	/** The push stand-in's broadcast of a message. */
	private static void push(String payload) {
		// setPackage limits the broadcast to this app's receivers.
		Intent intent = new Intent("com.igexin.sdk.action.hcb").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The payload is sent as UTF-8 bytes, together with the action, task id and message id
		// extras.
		intent.putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8))
				.putExtra("taskid", "t1").putExtra("messageid", "m1");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling delivers the broadcast, so the notification exists by the time push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads back the notification posted under id 1.
		return shadowOf(nm).getNotification(1);
	}
}
