// Stand-in for the WeChat SDK's WXMediaMessage: a message to share, holding its media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String title;
	public String description;
	/** 缩略图 (JPEG/PNG bytes) */
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
