// Stand-in for the WeChat SDK's IWXAPI: the app's link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Reads WeChat's answer from the intent that started the app's WXEntryActivity. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean isWXAppInstalled();

	/** Hands the request to WeChat; false when WeChat is not installed. */
	boolean sendReq(BaseReq req);
}
