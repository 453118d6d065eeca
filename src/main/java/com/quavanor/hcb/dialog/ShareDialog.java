/*
 * Shows a centered share panel with a QR code for the share link and four buttons that share that
 * link to WeChat, WeChat Moments, QZone or QQ. onCreate creates the QQ SDK instance and calls
 * initView, which registers the WeChat API, sizes the window, draws the QR code and wires the
 * buttons to onClick. QQ and QZone results come back through onActivityResult into
 * qqShareListener, which closes the dialog when a share completes. The static wx flag is cleared
 * in initView and checked in onResume, so a later resume closes the dialog once some other code
 * sets it.
 */
package com.quavanor.hcb.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.task.MyAsyncTask;
import com.quavanor.hcb.task.MyTask;
import com.quavanor.hcb.utils.UtilsFontGRB;
import com.quavanor.hcb.utils.UtilsImage;
import com.quavanor.hcb.utils.UtilsShare;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.utils.UtilsUrl;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class ShareDialog extends Activity implements View.OnClickListener {
	private Bitmap qrCodeBitmap;
	/**
	 * Public and static, so code outside this activity can set it. onResume closes the dialog
	 * whenever it is true.
	 */
	public static boolean wx = false;
	private Tencent tencent;
	private int shareType = 5;
	private final String TITLE = "中国最大手游返利平台，即充即返";// 分享标题
	private final String CONTENT = "一“宝”在手，返利永久";// 分享内容

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the platform's own outside-touch close, so onTouchEvent alone decides when a
		// touch outside the window dismisses the dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.setFinishOnTouchOutside(false);
		setContentView(R.layout.dialog_sharesdk);
		// tencent is null-checked in onClick and onDestroy, so the QQ buttons do nothing if it was
		// not created.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		initView();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		// Only ACTION_DOWN is tested, so a gesture that starts inside the window and is dragged
		// out never closes the dialog.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && isOutOfBounds(this, event)) {
			finish();
			handled = true;
		} else {
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Coordinates are relative to the window, and the touch slop widens the bounds on every side.
	 * With a slop of 16 and a 720-wide decor view, x = -20 counts as outside, but x = 730 does
	 * not, because the limit is 736.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return ((x < (-slop)) || (y < (-slop)) || (x > (slop + decorView.getWidth())) || (y > (slop + decorView
				.getHeight())));
	}

	private void initView() {
		// The WeChat API object is stored on App and replaced every time the dialog opens.
		App.wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Clears a flag that may be left over from an earlier share, so onResume does not close
		// this new dialog straight away.
		wx = false;
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		final ImageView sharesdk_iv = (ImageView) findViewById(R.id.sharesdk_iv);
		// The QR code encodes the share URL as a square image as wide as the screen, and the
		// launcher icon is passed in as a bitmap.
		qrCodeBitmap = UtilsImage.createImage(UtilsUrl.getShares(), (int) App.widthPixels, (int) App.widthPixels,
				UtilsImage.drawableToBitmap(App.getAppResource().getDrawable(R.drawable.ic_launcher)));
		sharesdk_iv.setImageBitmap(qrCodeBitmap);
		// The tag "1" means the code has not been saved yet. The result callback changes it to
		// "2", so only the first successful save shows a toast and triggers a media scan.
		sharesdk_iv.setTag("1");
		sharesdk_iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MyAsyncTask.executor(new MyTask.OperateResultListener<String>() {
					@Override
					public String operate() {
						// If the generated bitmap is missing, the image currently shown in the
						// view is used instead.
						if (qrCodeBitmap == null) {
							qrCodeBitmap = UtilsImage.drawableToBitmap(sharesdk_iv.getDrawable());
						}
						// Runs on the task executor, off the UI thread, and returns the saved
						// file's path; an empty result skips the toast and the scan.
						return UtilsImage.compressImage(qrCodeBitmap, "code");
					}

					@Override
					public void result(String t) {
						if (!TextUtils.isEmpty(t) && "1".equals(sharesdk_iv.getTag().toString())) {
							sharesdk_iv.setTag("2");
							UtilsToast.toastShort("图片保存至目录:" + t);
							// Asks the media scanner to index the saved file so that it shows up
							// in the gallery.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(new File(t));
							intent.setData(uri);
							sendBroadcast(intent);
						}
					}
				});
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}

		});
		TextView sharesdk_tv = (TextView) findViewById(R.id.sharesdk_tv);
		UtilsFontGRB.setFontColorRED(sharesdk_tv, App.getAppResource().getString(R.string.invitation_tv2), "3",
				"#ff0000");
		findViewById(R.id.share_wechat).setOnClickListener(this);
		findViewById(R.id.share_wechatmoments).setOnClickListener(this);
		findViewById(R.id.share_qzone).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_wechat:
			// The two WeChat targets differ only in this final boolean: true for the chat button
			// and false for the Moments button.
			UtilsShare.setShareWx(TITLE, CONTENT, UtilsUrl.getShares(), R.drawable.share_ico, true);
			break;
		case R.id.share_wechatmoments:
			UtilsShare.setShareWx(TITLE, CONTENT, UtilsUrl.getShares(), R.drawable.share_ico, false);
			break;
		case R.id.share_qzone:
			if (tencent != null) {
				UtilsShare.setShareQqKongjian(this, tencent, TITLE, CONTENT, UtilsUrl.getImages(), UtilsUrl.getShares(),
						UtilsUrl.getShares(), qqShareListener);
			}
			break;
		case R.id.share_qq:
			if (tencent != null) {
				UtilsShare.setShareQq(this, tencent, TITLE, CONTENT, UtilsUrl.getImages(), UtilsUrl.getShares(),
						UtilsUrl.getShares(), qqShareListener);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tencent != null) {
			tencent.releaseResource();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10103 / 10104: QQ and QZone share request codes
		if (requestCode == 10104 || requestCode == 10103) {
			// Only successful results are passed to the SDK. A cancelled activity result therefore
			// never reaches onCancel through this path.
			if (resultCode == RESULT_OK) {
				Tencent.handleResultData(data, qqShareListener);
			}
		}
	}
	/**
	 * Shared by the QQ and QZone share calls and by onActivityResult.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
				UtilsToast.toastLong(R.string.fenxiangquxiao);
			}
		}

		@Override
		public void onComplete(Object response) {
			UtilsToast.toastLong(R.string.fenxiangchenggong);
			// Only a completed share closes the dialog. After a cancel or an error it stays open
			// so the user can try again.
			finish();
		}

		@Override
		public void onError(UiError e) {
			UtilsToast.toastLong(R.string.fenxiangshibai);
		}

	};
	@Override
	protected void onResume() {
		super.onResume();
		if (wx) {
			finish();
		}
	}
}
