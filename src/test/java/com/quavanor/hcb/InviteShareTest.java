/*
 * Checks the invite screen's totals and links, the share dialog's QR code, image saving and
 * closing, the share channels, and how a WeChat reply reaches WXEntryActivity. Native graphics
 * mode gives the QR bitmap real pixels, which ZXing decodes. Toasts, started activities and
 * broadcasts are read from Robolectric shadows.
 */
package com.quavanor.hcb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavanor.hcb.dialog.ShareDialog;
import com.quavanor.hcb.fragment.FragmentWeb;
import com.quavanor.hcb.fragment.Fragment_InviteFriends;
import com.quavanor.hcb.fragment.Fragment_MyFriend;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite friends, the share dialog and WeChat's reply. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteShareTest extends TestSupport {

	/**
	 * Reads the text of the view with that id; the view must be a TextView or the cast throws.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void inviteTileShowsTotalsAndOpensRulesShareAndFriends() throws Exception {
		signIn();
		MainActivity main = startMain();
		main.findViewById(R.id.home_item03).performClick();
		waitFor(() -> top(main) instanceof Fragment_InviteFriends);
		// One second of looper time lets the screen's delayed work run before the totals are
		// awaited.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// the seeded account: 23 invite rebates from 9 friends, 133.50 in all
		waitFor(() -> text(main, R.id.invite_accumulated).equals("133.50"));
		assertEquals("9", text(main, R.id.invite_friends));
		// Only a lower bound of 1.0 is checked for today's total.
		assertTrue(Double.parseDouble(text(main, R.id.invite_todays)) >= 1.0);

		main.findViewById(R.id.invite_gz).performClick();
		waitFor(() -> top(main) instanceof FragmentWeb);
		assertEquals(UtilsUrl.getRule(), top(main).getArguments().getString("url"));
		main.getSupportFragmentManager().popBackStack();
		waitFor(() -> top(main) instanceof Fragment_InviteFriends);

		main.findViewById(R.id.invite_btyq).performClick();
		// The invite button opens ShareDialog as its own activity.
		assertEquals(ShareDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.invite_btck).performClick();
		waitFor(() -> top(main) instanceof Fragment_MyFriend);
	}

	@Test
	public void qrCodeDecodesToTheShareLinkLongPressSavesOnceOutsideTapCloses() throws Exception {
		signIn();
		ShareDialog dialog = Robolectric.buildActivity(ShareDialog.class).setup().get();
		ImageView iv = dialog.findViewById(R.id.sharesdk_iv);
		Bitmap qr = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// getPixels fills a row-major array of width times height ARGB values. RGBLuminanceSource
		// turns these into grey levels, which HybridBinarizer thresholds for QRCodeReader.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
		assertEquals(UtilsUrl.getShares(), link);
		assertTrue(link, link.endsWith("page/share?code=INV10001"));
		// the app icon sits in the middle of the code
		assertTrue(qr.getPixel(qr.getWidth() / 2, qr.getHeight() / 2) != qr.getPixel(2, 2));

		// A long press saves the image and asks the media scanner to index it, one broadcast per
		// save.
		iv.performLongClick();
		waitFor(() -> scans().size() == 1);
		File saved = new File(scans().get(0).getData().getPath());
		assertTrue(saved.length() > 0);
		assertEquals("图片保存至目录:" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// A second long press, after looper time and a short real wait, must not send a second
		// scan, so the image is saved only once.
		iv.performLongClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, scans().size());

		assertFalse(dialog.isFinishing());
		// A touch at (-200, -200) lies outside the dialog's window, and that closes the dialog.
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -200, -200, 0));
		assertTrue(dialog.isFinishing());
	}

	private static List<Intent> scans() {
		// Keeps only the media-scanner requests among all broadcasts the app has sent, in send
		// order.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).toList();
	}

	@Test
	public void channelsShowWhatTheStandInsAnswer() throws Exception {
		signIn();
		ShareDialog dialog = Robolectric.buildActivity(ShareDialog.class).setup().get();
		// Without the apps installed, WeChat reports not installed, while QQ and Qzone report
		// failure. The reset keeps the Qzone check from passing on QQ's toast.
		dialog.findViewById(R.id.share_wechat).performClick();
		assertEquals(dialog.getString(R.string.weianzhuangzuixinban), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.share_qq).performClick();
		assertEquals(dialog.getString(R.string.fenxiangshibai), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		dialog.findViewById(R.id.share_qzone).performClick();
		assertEquals(dialog.getString(R.string.fenxiangshibai), ShadowToast.getTextOfLatestToast());

		// with WeChat installed, Moments hands WeChat the share link for the timeline
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(dialog.getPackageManager()).installPackage(wechat);
		dialog.findViewById(R.id.share_wechatmoments).performClick();
		Intent req = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", req.getPackage());
		assertEquals(1, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		assertEquals(UtilsUrl.getShares(), req.getStringExtra("_wxwebpageobject_webpageurl"));
		// The request must also carry thumbnail bytes.
		assertTrue(req.getByteArrayExtra("_wxobject_thumbdata").length > 0);

		// with QQ installed, QQ's answer "complete" shows success and closes the dialog
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(dialog.getPackageManager()).installPackage(qq);
		dialog.findViewById(R.id.share_qq).performClick();
		Intent share = shadowOf(dialog).getNextStartedActivity();
		assertEquals("qq", share.getStringExtra("share_to"));
		// The dialog stays open until QQ's result comes back.
		assertFalse(dialog.isFinishing());
		// receiveResult delivers the reply to the dialog as if QQ had returned it.
		shadowOf(dialog).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("result", "complete"));
		assertEquals(dialog.getString(R.string.fenxiangchenggong), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void wxEntryShowsEachReplyAndCloses() {
		ActivityController<ShareDialog> share = Robolectric.buildActivity(ShareDialog.class).setup();
		// Parallel arrays: each reply code must show the toast at the same index.
		int[] codes = { -2, -3, 0 };
		int[] toasts = { R.string.fenxiangquxiao, R.string.fenxiangshibai, R.string.fenxiangchenggong };
		for (int i = 0; i < codes.length; i++) {
			// Each round builds a reply intent with command type 2, its error code and its own
			// transaction id.
			Intent reply = new Intent().putExtra("_wxapi_command_type", 2)
					.putExtra("_wxapi_baseresp_errcode", codes[i]).putExtra("_wxapi_baseresp_transaction", "t" + i);
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
			assertEquals(entry.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
			// only a success closes the share dialog when it comes back
			assertEquals(codes[i] == 0, ShareDialog.wx);
		}
		// Pausing and resuming the dialog after the last, successful reply lets it act on
		// ShareDialog.wx and finish.
		share.pause().resume();
		assertTrue(share.get().isFinishing());
	}
}
