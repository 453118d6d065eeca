/*
 * Hosts the home fragment and runs the app's start-up work. It creates or restores FragmentHome,
 * registers a package-install receiver, refreshes the signed-in user and starts the push SDK. It
 * then either checks for updates or opens the fragment named by the launch intent's "type" extra.
 * Fragments learn of changes through UtilsFragment.notifyAction, with UPDATE_SIGN after sign-in
 * and OPEN_APP after an install. Sign-in requests go out with request code 1 and come back in
 * onActivityResult. Back presses end in back(), which quits only on a second press within two
 * seconds.
 */
package com.quavanor.hcb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.igexin.sdk.PushManager;
import com.quavanor.hcb.bean.UserBean;
import com.quavanor.hcb.dialog.Dialog_Red;
import com.quavanor.hcb.download.DownloadInfo;
import com.quavanor.hcb.download.DownloadManager;
import com.quavanor.hcb.download.DownloadService;
import com.quavanor.hcb.fragment.FragmentHome;
import com.quavanor.hcb.fragment.Fragment_FirstCharge_Viewpage;
import com.quavanor.hcb.fragment.Fragment_MyFriend;
import com.quavanor.hcb.fragment.Fragment_MyGame;
import com.quavanor.hcb.fragment.Fragment_MyMessage;
import com.quavanor.hcb.fragment.Fragment_Red;
import com.quavanor.hcb.fragment.Fragment_ViewPage;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.litener.OnNavigationLitener;
import com.quavanor.hcb.utils.FileManager;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.Tuichu;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsShared;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.utils.UtilsUrl;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity implements OnNavigationLitener {

	/**
	 * Time of the last back press that did not exit; it starts at 0, so the first press always
	 * only shows the toast.
	 */
	private long lastBackTime;
	private FragmentHome fragment;
	private Myreceiver myreceiver;
	/**
	 * The launch intent's "type" extra naming a screen to open on start; null means a plain
	 * launch.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registers with the Tuichu singleton, whose exit() back() calls before killing the
		// process.
		Tuichu.getSingleton().addActivity(this);

		// After recreation the fragment manager has already restored FragmentHome, so it is looked
		// up by the same tag instead of being added a second time.
		if (savedInstanceState == null) {
			fragment = FragmentHome.instance();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment,FragmentHome.class.getSimpleName())
					.commitAllowingStateLoss();
		} else {
			fragment = (FragmentHome) getSupportFragmentManager().findFragmentByTag(FragmentHome.class.getSimpleName());
		}
		FileManager.fileMkdirs(FileManager.appCache);
		setmyr();
		setUser();
		PushManager.getInstance().initialize(this.getApplicationContext());
		type = getIntent().getStringExtra("type");
		// With no type, the update check runs only when the stored "hcb" flag is true.
		if (type == null) {
			if (UtilsShared.getShared(this,"hcb")) {
				initUpdate();
			}
		} else {
			// Unrecognized types open nothing. The user-specific types go through App.isSign(this,
			// true), which opens SignActivity instead of the fragment when signed out.
			if ("game_lists".equals(type)) {
				UtilsFragment.newInstance().addFragment(this,Fragment_ViewPage.instance(0, getIntent().getStringExtra("data")), true);
			} else if ("users_notes".equals(type)) {
				if(App.isSign(MainActivity.this, true)){
				UtilsFragment.newInstance().addFragment(this,Fragment_MyMessage.instance(), true);
				}
			} else if ("users_firstpay".equals(type)) {
				if(App.isSign(MainActivity.this, true)){
				UtilsFragment.newInstance().addFragment(this,Fragment_MyFriend.instance(2), true);
				}
			} else if ("users_pay_rebate".equals(type)) {
				if(App.isSign(MainActivity.this, true)){
				UtilsFragment.newInstance().addFragment(this,Fragment_MyFriend.instance(1), true);
				}
			} else if ("users_invite_rebate".equals(type)) {
				if(App.isSign(MainActivity.this, true)){
				UtilsFragment.newInstance().addFragment(this,Fragment_MyFriend.instance(0), true);
				}
			}else if ("firstpay_tomorrow".equals(type)) {
				UtilsFragment.newInstance().addFragment(this,Fragment_FirstCharge_Viewpage.instance(1), true);
			}else if ("firstpay_today".equals(type)) {
				UtilsFragment.newInstance().addFragment(this,Fragment_FirstCharge_Viewpage.instance(0), true);
			}
		}
		
	}

	private void initUpdate() {
		// Runs one second after start on the looper of the thread that called onCreate.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				UmengUpdateAgent.setUpdateAutoPopup(false);
				// 只在WiFi下更新
				UmengUpdateAgent.setUpdateOnlyWifi(true);

				UmengUpdateAgent.update(MainActivity.this);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						// Any status other than 0 offers the red-packet dialog, but only to
						// signed-out users whose stored show-red flag is set; confirming it opens
						// Fragment_Red.
						switch (updateStatus) {

						case 0:
							// 有更新
							UmengUpdateAgent.showUpdateDialog(
									MainActivity.this, updateInfo);
							break;
						default:
							// 不显示领取红包页面
							if (App.isSign(MainActivity.this, false)) {
								return;
							}
							// 判断是否显示领取红包页面
							if (!UtilsShared.getShowRed(MainActivity.this)) {
								return;
							}
							Dialog_Red red = new Dialog_Red(
									MainActivity.this);
							red.show();
							red.setOnDialogClick(new Dialog_Red.OnDialogClick() {
								@Override
								public void setOnSuccess() {
									UtilsFragment.newInstance().addFragment(
											MainActivity.this,
											Fragment_Red
													.instance(), true);
								}
							});
							break;
						}
					}
				});
			}
		}, 1000);
	}

	/**
	 * For a signed-in user, posts the stored token to each URL from postLogin_status. On status 1
	 * it stores the returned user and sends UPDATE_SIGN to every live fragment. Failures are ignored.
	 */
	public void setUser() {
		if (App.isSign(this, false)) {
			Map<String, RequestParams> map = UtilsUrl
					.postLogin_status(App.getUserInfo().getToken());
			for (String url : map.keySet()) {
				HttpManager.post(map.get(url), url,
						new SimpleRequestCallback<String>(false, this) {
							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								super.onSuccess(responseInfo);
								Logout.log("postLogin_status:" + responseInfo.result);
								UserBean user = UtilsJson.getObject(responseInfo.result, UserBean.class);
								if(user!=null&&user.getStatus()==1){
								       App.setUserInfo(user.getData());
								       // getFragments can hold null slots for removed fragments,
								       // hence the null check before reading each class.
								       List<Fragment> fragments = getSupportFragmentManager().getFragments();
								    	for (int i = 0; i < fragments.size(); i++) {
								    	if (fragments.get(i) != null) {
								    	     UtilsFragment.newInstance().notifyAction(MainActivity.this,fragments.get(i).getClass(), UPDATE_SIGN, null);
								    	 }
								       }
								   }
							}
						});
			}
		}
	}

	/**
	 * Returning false without calling super skips the default back handling. While the
	 * walkthrough overlay shows (isHome_ll true), back does nothing. With an empty back stack it
	 * goes to the double-press exit. Otherwise it falls through to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// fragment must be set by onCreate before any key arrives; while isHome_ll is true the
			// key is consumed here.
			if(fragment.isHome_ll()){
      return false;
			}else{
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					back();
					return false;
				}
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// myreceiver is non-null only after setmyr has registered it, so unregistering is skipped
		// when it was never registered.
		if (myreceiver != null) {
			unregisterReceiver(myreceiver);
		}
	}

	private void setmyr() {
		if (myreceiver == null) {
			myreceiver = new Myreceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package broadcasts carry a package: URI, and without this data scheme the filter
			// would match none of them.
			intentFilter.addDataScheme("package");
			registerReceiver(myreceiver, intentFilter);
		}
	}

	public class Myreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
					|| Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
				// The data string has the form package:name, so the part at index 1 after
				// splitting on ':' is the package name.
				String packname = intent.getDataString().split(":")[1];
				Logout.log("安装了:" + packname + "包名的程序");
				// When the installed package matches a tracked download, marks that download with
				// state 2 and opens the app. It then sends OPEN_APP with update=true to the game
				// list and my-game fragments. Only the first match is handled.
				DownloadManager downloadManager = DownloadService.getDownloadManager(context);
				// No download manager or no tracked downloads means there is nothing to match, so
				// the broadcast is ignored.
				if (downloadManager == null || downloadManager.getDownloadInfoListCount() <= 0) {
					return;
				}
				for (int i = 0; i < downloadManager.getDownloadInfoListCount(); i++) {
					DownloadInfo downloadInfo = downloadManager.getDownloadInfo(i);
					String app = downloadInfo.getPackagename();
					if (app != null && !"".equals(app) && packname != null && !"".equals(packname)
							&& packname.equals(app)) {
						downloadManager.setOnDownload(downloadInfo.getAppid(),2);
						DownloadManager.openApk(context,
								app);
						Bundle bundle = new Bundle();
						bundle.putBoolean("update", true);
						UtilsFragment.newInstance().notifyAction(MainActivity.this, Fragment_ViewPage.class, OPEN_APP, bundle);
						UtilsFragment.newInstance().notifyAction(MainActivity.this, Fragment_MyGame.class, OPEN_APP, bundle);
						return;
					}
				}
			}
		}
	}

	public void back() {
		// Example: presses at 10,000 ms and 11,500 ms are 1,500 ms apart, under 2000, so the
		// second one quits. A press at 12,500 ms after one at 10,000 ms is 2,500 ms apart, so it
		// only resets the timer and shows the toast.
		if ((System.currentTimeMillis() - lastBackTime) < 2000) {
			try {
				// Downloads are stopped before the process is killed; a DbException is only
				// printed, and the exit still goes ahead.
				DownloadService.getDownloadManager(this).stopAllDownload();
			} catch (DbException e) {
				e.printStackTrace();
			}
			Tuichu.getSingleton().exit();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			lastBackTime = System.currentTimeMillis();
			UtilsToast.toastShort("再按一次退出程序！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logout.log("onActivityResult:" + requestCode);
		// Request code 1 is the one App.isSign and App.sign use to start SignActivity. After a
		// successful sign-in every fragment gets UPDATE_SIGN. A result "type" of 2 (default 1) checks
		// sign-in again and reopens SignActivity if still signed out.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// Same null-slot check as in setUser, since getFragments may hold removed entries.
			List<Fragment> fragments= getSupportFragmentManager().getFragments();
			for (int i=0;i<fragments.size();i++) {
				if(fragments.get(i)!=null){
				UtilsFragment.newInstance().notifyAction(this, fragments.get(i).getClass(), UPDATE_SIGN, null);
				}
			}
			int type = data.getIntExtra("type", 1);
			if (type == 2) {
				App.isSign(this, true);
			}
		}
	}

	@Override
	public void OnNavigation(int i, Bundle bundle) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 统计时长
	}
}
