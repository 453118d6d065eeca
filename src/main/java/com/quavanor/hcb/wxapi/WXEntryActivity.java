/*
 * Receives WeChat SDK callbacks. On creation it hands its launching intent to the shared App.wxapi
 * handler, with itself as listener. For type 2 responses it shows a success, cancel or failure
 * toast, sets ShareDialog.wx only on success, and then finishes.
 */
package com.quavanor.hcb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.dialog.ShareDialog;
import com.quavanor.hcb.utils.UtilsToast;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.wxapi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other type get no toast and leave the activity open.
		if (resp.getType() == 2) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) { // 分享成功
				ShareDialog.wx = true;
				UtilsToast.toastLong(R.string.fenxiangchenggong);
				finish();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { // 取消分享
				UtilsToast.toastLong(R.string.fenxiangquxiao);
				finish();
			} else {
				// 失败
				UtilsToast.toastLong(R.string.fenxiangshibai);
				finish();
			}
		}
	}
}
