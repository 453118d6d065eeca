// Stand-in for the WeChat SDK's IWXAPI implementation: talks to the WeChat app through intents.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

/**
 * sendReq starts WeChat (package com.tencent.mm) with action "com.tencent.mm.sdk.action.SEND_REQ",
 * FLAG_ACTIVITY_NEW_TASK and the extras:
 *   "_wxapi_appid" (String), "_wxapi_caller_package" (String: the answer goes to this package's
 *   .wxapi.WXEntryActivity), "_wxapi_command_type" (int: 2 send message), "_wxapi_basereq_transaction"
 *   (String); for SendMessageToWX.Req also "_wxapi_sendmessagetowx_req_scene" (int: 0 chat,
 *   1 timeline), "_wxobject_title", "_wxobject_description" (String), "_wxobject_thumbdata" (byte[]),
 *   "_wxwebpageobject_webpageurl" (String).
 * WeChat's answer, read by handleIntent, carries "_wxapi_command_type" (int),
 *   "_wxapi_baseresp_errcode" (int: 0 ok, -2 cancelled, other negative failed) and
 *   "_wxapi_baseresp_transaction" (String).
 */
class WXApi implements IWXAPI {

	static final String WX_PACKAGE = "com.tencent.mm";
	static final String ACTION_SEND_REQ = "com.tencent.mm.sdk.action.SEND_REQ";
	static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	static final String EXTRA_RESP_TRANSACTION = "_wxapi_baseresp_transaction";

	private final Context context;
	private final String appId;

	WXApi(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		// Any intent that carries a command type is taken as an answer, while the WeChat SDK first
		// checks that the intent came from WeChat.
		if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
			return false;
		}
		BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0));
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		resp.transaction = intent.getStringExtra(EXTRA_RESP_TRANSACTION);
		// Every answer goes to onResp, while the SDK hands commands that WeChat sends to the app,
		// such as show-message, to onReq.
		handler.onResp(resp);
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!isWXAppInstalled()) {
			return false;
		}
		Intent intent = new Intent(ACTION_SEND_REQ);
		intent.setPackage(WX_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("_wxapi_appid", appId);
		intent.putExtra("_wxapi_caller_package", context.getPackageName());
		intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
		intent.putExtra("_wxapi_basereq_transaction", req.transaction);
		// Nothing is checked here, while the SDK's sendReq returns false for a request that fails
		// checkArgs, such as one with an oversized thumbnail.
		if (req instanceof SendMessageToWX.Req) {
			SendMessageToWX.Req send = (SendMessageToWX.Req) req;
			WXMediaMessage msg = send.message;
			intent.putExtra("_wxapi_sendmessagetowx_req_scene", send.scene);
			intent.putExtra("_wxobject_title", msg.title);
			intent.putExtra("_wxobject_description", msg.description);
			intent.putExtra("_wxobject_thumbdata", msg.thumbData);
			intent.putExtra("_wxwebpageobject_webpageurl", msg.mediaObject.webpageUrl);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// a WeChat that takes no such request
			return false;
		}
		return true;
	}
}
