/*
 * Checks the rebate hall's download flow end to end: the game dialog and the row buttons start,
 * pause, resume and install downloads through the DownloadManager that DownloadService shares. My
 * Games lists the records and deletes one, a package-added broadcast marks a game installed, and a
 * web page's bridge adds downloads. The manager and the cache folder outlive a test, so both are
 * cleared before each one. state() reads a row as its button text plus the text beside it, and
 * button() sleeps past the 500 ms tap guard. Game ids 1 and 2 are at hall positions 1 and 2.
 */
package com.quavanor.hcb;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.http.HttpHandler.State;
import com.quavanor.hcb.bean.RebateHallBean.RebateHallData.RebateHallInfo;
import com.quavanor.hcb.download.DownloadInfo;
import com.quavanor.hcb.download.DownloadItemViewHolder;
import com.quavanor.hcb.download.DownloadManager;
import com.quavanor.hcb.download.DownloadService;
import com.quavanor.hcb.fragment.FragmentWeb;
import com.quavanor.hcb.fragment.Fragment_MyGame;
import com.quavanor.hcb.fragment.Fragment_MyMessage;
import com.quavanor.hcb.utils.FileManager;
import com.quavanor.hcb.utils.UtilsJson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends TestSupport {

	/** The download manager outlives a test: each one starts with no records and no files. */
	@Before
	public void noDownloads() throws Exception {
		// The static downloadManager field is cleared so getDownloadManager does not hand back the
		// previous test's manager and records.
		Field f = DownloadService.class.getDeclaredField("downloadManager");
		f.setAccessible(true);
		f.set(null, null);
		// listFiles returns null when the folder is missing, hence the null check in the loop.
		File[] files = FileManager.appCache.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	static DownloadManager manager() {
		return DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
	}

	static ListView hall(MainActivity main) throws InterruptedException {
		RebateHallTest.openHall(main);
		// Waits until the first 20 rows of the hall are loaded.
		waitFor(() -> RebateHallTest.rows(main) == 20);
		return RebateHallTest.list(main);
	}

	static View row(ListView lv, int p) {
		ShadowLooper.idleMainLooper();
		// getChildAt counts visible children only, so adapter position p is shifted by the first
		// visible position; for example, position 2 with position 1 first on screen is child 1.
		// Idling first lets pending updates lay the rows out.
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	/** The row's button text and the text beside it, e.g. "继续 暂停". */
	static String state(View row) {
		return ((TextView) row.findViewById(R.id.reb_item_download)).getText() + " "
				+ ((TextView) row.findViewById(R.id.reb_item_size)).getText();
	}

	/** Taps a row's button; taps on one button closer than 500 ms apart are ignored. */
	static void button(View row) throws InterruptedException {
		Thread.sleep(600);
		row.findViewById(R.id.reb_item_download).performClick();
	}

	static void install(String pkg) {
		// Registers the package with a launcher activity pkg.Main so the app can find it and start
		// it.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	static Intent started() {
		// Takes the next started activity from the queue, or null when none was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void dialogAndButtonDownloadPauseResumeWholeAndInstall() throws Exception {
		MainActivity main = startMain();
		ListView lv = hall(main);
		// Tapping row 1 shows the game's dialog; without a user its download button asks for the
		// sign screen.
		lv.performItemClick(row(lv, 1), 1, 1);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("暗夜传说"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download_xiazai).performClick();
		assertEquals(SignActivity.class.getName(), started().getComponent().getClassName());

		signIn();
		lv.performItemClick(row(lv, 1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download_xiazai).performClick();
		TextView badge = main.findViewById(R.id.actionbar_right_text_click);
		// The action bar badge counts the download records.
		assertEquals("1", badge.getText());
		waitFor(() -> state(row(lv, 1)).equals("安装 已下载"));
		button(row(lv, 1));
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The install button opens the saved file with ACTION_VIEW.
		assertEquals(Uri.fromFile(new File(manager().getDownloadInfo("1").getFileSavePath())), intent.getData());

		// the second game's button downloads, pauses (before any answer is handled) and resumes
		View second = row(lv, 2);
		button(second);
		assertTrue(state(second).startsWith("暂停"));
		assertEquals("2", badge.getText());
		button(second);
		assertEquals("继续 暂停", state(second));
		// as if the pause came halfway: resuming fetches the rest
		DownloadInfo info = manager().getDownloadInfo("2");
		byte[] whole;
		// The full file is fetched from the server, and only its first half is left on disk.
		// Resuming must then fetch the rest, and the byte-for-byte comparison below checks the
		// result.
		try (InputStream in = new URL(info.getUrl()).openStream()) {
			whole = in.readAllBytes();
		}
		Files.write(new File(info.getFileSavePath()).toPath(), Arrays.copyOf(whole, whole.length / 2));
		button(second);
		waitFor(() -> info.getState() == State.SUCCESS);
		assertArrayEquals(whole, Files.readAllBytes(new File(info.getFileSavePath()).toPath()));
		assertEquals("安装 已下载", state(second));

		badge.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(top(main) instanceof Fragment_MyGame);
	}

	@Test
	public void myGamesShowLiveRecordsAndSwipeDeletesOne() throws Exception {
		MainActivity main = startMain();
		ListView lv = hall(main);
		signIn();
		button(row(lv, 1));
		View second = row(lv, 2);
		button(second);
		button(second);
		Thread.sleep(200);
		new File(manager().getDownloadInfo("2").getFileSavePath()).delete(); // paused before any byte came
		main.findViewById(R.id.actionbar_right_text_click).performClick();
		ShadowLooper.idleMainLooper();
		// The list of the My Games fragment, in the order of the records.
		ListView games = top(main).getView().findViewById(R.id.listview);
		assertTrue(texts(games.getChildAt(0)).startsWith("暗夜传说"));
		assertEquals("安装 已下载", state(games.getChildAt(0)));
		assertEquals("继续 暂停", state(games.getChildAt(1)));
		button(games.getChildAt(1));
		waitFor(() -> state(games.getChildAt(1)).equals("安装 已下载"));
		File file = new File(manager().getDownloadInfo("1").getFileSavePath());
		assertTrue(file.exists());

		// swipe the first row left: its Delete removes the record and the file
		ViewGroup first = (ViewGroup) games.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Down at x 300, moves to 250 and then 0, and up at 0, all 20 px below the row's top: a
		// leftward drag, so a positive scrollX shows the menu.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 250 },
				{ MotionEvent.ACTION_MOVE, 0 }, { MotionEvent.ACTION_UP, 0 } })
			games.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], first.getTop() + 20, 0));
		assertTrue(first.getScrollX() > 0);
		// The menu is the row's second child, and Delete is its first view.
		TextView delete = (TextView) ((ViewGroup) first.getChildAt(1)).getChildAt(0);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		ShadowLooper.idleMainLooper();
		// Only the second game's record is left, and it now heads the list.
		assertEquals(1, manager().getDownloadInfoListCount());
		assertFalse(file.exists());
		assertTrue(texts(games.getChildAt(0)).startsWith("傲视群雄"));
		main.findViewById(R.id.actionbar_left_view_click).performClick();
		// Back in the hall, row 1 offers the download again and the badge counts one record.
		assertTrue(state(row(lv, 1)).startsWith("下载"));
		assertEquals("1", ((TextView) main.findViewById(R.id.actionbar_right_text_click)).getText());
	}

	@Test
	public void installingARecordedPackageMarksItOpensItAndRefreshesTheHall() throws Exception {
		MainActivity main = startMain();
		ListView lv = hall(main);
		signIn();
		button(row(lv, 1));
		waitFor(() -> state(row(lv, 1)).equals("安装 已下载"));
		install("com.example.game01");
		// The broadcast names a recorded package: its row shows the open label, the record's flag
		// becomes 2 and the game is started.
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game01")));
		assertEquals("打开 已安装", state(row(lv, 1)));
		assertEquals(2, manager().getDownloadInfo("1").getFlag());
		assertEquals("com.example.game01", started().getComponent().getPackageName());
		assertEquals(View.GONE, main.findViewById(R.id.actionbar_right_text_click).getVisibility());
		button(row(lv, 1));
		// With the package installed, the row button starts the game instead of installing it.
		assertEquals("com.example.game01", started().getComponent().getPackageName());
	}

	@Test
	public void bridgeDownloadAddsAGameOnceWhenSignedInAndTheHallBelowShowsIt() throws Exception {
		MainActivity main = startMain();
		ListView lv = hall(main);
		assertTrue(texts(row(lv, 2)).contains("傲视群雄"));
		assertEquals("下载", ((TextView) row(lv, 2).findViewById(R.id.reb_item_download)).getText());
		signIn();
		((ViewPager) main.findViewById(R.id.mvp)).setCurrentItem(1); // the hall's user tab
		main.findViewById(R.id.userinfo_item3).performClick();
		waitFor(() -> top(main) instanceof Fragment_MyMessage && FriendsMessagesTest.row(FriendsMessagesTest.list(top(main), 0), 0) != null);
		FriendsMessagesTest.row(FriendsMessagesTest.list(top(main), 0), 0).findViewById(R.id.message_ck).performClick();
		waitFor(() -> top(main) instanceof FragmentWeb);
		BridgeWebView web = top(main).getView().findViewById(R.id.wap_web);
		// The object registered as "WebViewJavascriptBridge" lets the test send a "download" call
		// as the page would.
		BridgeWebView.Bridge page = (BridgeWebView.Bridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
		// The game's URL points at the test server named in the HCB_SERVER meta-data.
		String game = "{\"id\":\"2\",\"name\":\"傲视群雄\",\"package_name\":\"com.example.game02\",\"down_url\":\""
				+ App.getAppInfo().metaData.getString("HCB_SERVER") + "files/game02.apk\"}";
		page.send("download", game);
		ShadowLooper.idleMainLooper();
		assertEquals("傲视群雄添加下载成功~！", ShadowToast.getTextOfLatestToast());
		assertFalse(state(row(lv, 2)).startsWith("下载")); // the hall under the page was told
		// The same id a second time is refused with a toast, and the record count stays at 1.
		page.send("download", game);
		ShadowLooper.idleMainLooper();
		assertEquals("傲视群雄已在下载列表~！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, manager().getDownloadInfoListCount());

		App.setUserInfo(null); // signed out: the page asks for the sign-in instead
		// Id 4 is a new game; with no user the bridge asks for the sign screen and adds no record.
		page.send("download", game.replace("\"2\"", "\"4\""));
		ShadowLooper.idleMainLooper();
		assertEquals(SignActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(1, manager().getDownloadInfoListCount());
	}

	@Test
	public void rowShowsEachDownloadState() throws Exception {
		MainActivity main = startMain();
		// A hall row is inflated and wired to a holder by hand so that update can be checked
		// without a list.
		View row = View.inflate(main, R.layout.list__item_rebatehall, null);
		DownloadItemViewHolder h = new DownloadItemViewHolder(main);
		h.app_xziv = row.findViewById(R.id.reb_item_download);
		h.app_xiazai_tv = row.findViewById(R.id.reb_item_size);
		h.reb_item_progress = row.findViewById(R.id.reb_item_progress);
		h.reb_item_description = row.findViewById(R.id.reb_item_description);
		h.reb_item_ll = row.findViewById(R.id.reb_item_ll);
		h.progress_bar = row.findViewById(R.id.progress_bar);
		RebateHallInfo game = UtilsJson.getObject("{\"id\":\"5\",\"package_name\":\"p.five\",\"description\":\"好玩\"}", RebateHallInfo.class);
		// Without a record the holder shows the game's download label and its description.
		h.update(null, game);
		assertEquals("下载 好玩", h.app_xziv.getText() + " " + h.reb_item_description.getText());
		DownloadInfo info = new DownloadInfo();
		info.setPackagename("p.five");
		// 1024 of 4096 bytes gives 25.0% and "1.0KB/4.0KB" in every state below.
		info.setFileLength(4096);
		info.setProgress(1024);
		// The three running states share the percentage label, while a cancelled download offers
		// to resume and a failed one offers the download again.
		String[][] table = { { "WAITING", "暂停 25.0%" }, { "STARTED", "暂停 25.0%" }, { "LOADING", "暂停 25.0%" },
				{ "CANCELLED", "继续 暂停" }, { "FAILURE", "下载 失败" }, { "SUCCESS", "安装 已下载" } };
		for (String[] r : table) {
			info.setState(State.valueOf(r[0]));
			h.update(info, null);
			assertEquals(r[0], r[1], state(row));
			assertEquals("1.0KB/4.0KB", h.reb_item_progress.getText().toString());
		}
		// Once the package is installed, both a record and a bare game show the open label.
		install("p.five");
		h.update(info, null);
		assertEquals("打开 已安装", state(row));
		h.update(null, game);
		assertTrue(state(row).startsWith("打开"));
	}
}
