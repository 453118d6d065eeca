// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI (see WXApi for the intents it uses).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context.getApplicationContext(), appId);
	}
}
