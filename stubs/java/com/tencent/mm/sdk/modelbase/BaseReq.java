// Stand-in for the WeChat SDK's BaseReq: a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** The app's own id of the request; WeChat's answer carries it back. */
	public String transaction;

	/** The command type (2: send a message). */
	public abstract int getType();
}
