// Stand-in for the WeChat SDK's SendMessageToWX: the request that shares a message to a chat or the timeline.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	/** Command type of a send-message request (and of its answer). */
	public static final int COMMAND_TYPE = 2;

	public static class Req extends BaseReq {
		/** 会话 (a chat) */
		public static final int WXSceneSession = 0;
		/** 朋友圈 (the timeline) */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return COMMAND_TYPE;
		}
	}
}
