// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	private final int type;
	/** ErrCode.ERR_OK, ERR_USER_CANCEL, or another (negative) failure code. */
	public int errCode;
	public String transaction;

	/** type: the command type of the request answered (2: send a message) */
	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
