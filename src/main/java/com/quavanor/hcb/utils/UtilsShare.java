/*
 * Shares a web link to QQ, Qzone or WeChat. The two QQ methods pack title, summary, target link,
 * image and app name into a Bundle and hand it to the Tencent SDK with the caller's listener,
 * which receives the result. The WeChat method builds a webpage message with a small thumbnail
 * from a drawable and sends it through the app-wide App.wxapi, showing a toast when sending is not
 * possible.
 */
package com.quavanor.hcb.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class UtilsShare {

	/**
	 * QQ空间 分享
	 * @param activity
	 * @param mTencent
	 * @param title 分享标题
	 * @param text 分享内容
	 * @param imgurl 分享图片URL
	 * @param titleUrl 链接URL
	 * @param siteUrl 官网URL
	 * @param qqShareListener 回調
	 *
	 */
	@SuppressWarnings("unused")
	public static void setShareQqKongjian(Activity activity,Tencent mTencent,String title,String text, String imgurl, String titleUrl,String siteUrl,IUiListener qqShareListener){		
		// 分享类型
		final Bundle params = new Bundle();
		// Request type 1 is the same value setShareQq passes for its image-and-text share.
		params.putInt("req_type", 1);
		params.putString("title", title);// 标题
		params.putString("summary", text);// 摘要
		params.putString("targetUrl", titleUrl);// 内容地址
		params.putString("appName", activity.getResources().getString(R.string.app_name));// 应用名称

		// 图片地址
		ArrayList<String> imgpaths = new ArrayList<String>();
		imgpaths.add(imgurl);
		// Qzone takes its images as a string list under "imageUrl", so the single URL is wrapped
		// in a one-item list.
		params.putStringArrayList("imageUrl", imgpaths);

		mTencent.shareToQzone(activity, params, qqShareListener);
	}
	
	/**
	 * qq 分享
	 * @param activity
	 * @param mTencent
	 * @param title 分享标题
	 * @param text 分享内容
	 * @param imgurl 分享图片URL
	 * @param titleUrl 链接URL
	 * @param siteUrl 官网URL
	 * @param qqShareListener 回調
	 *
	 */
	@SuppressWarnings("unused")
	public static void setShareQq(Activity activity,Tencent mTencent,String title,String text, String imgurl, String titleUrl,String siteUrl,IUiListener qqShareListener){
			final Bundle params = new Bundle();
			params.putString("title", title);// 标题
			params.putString("summary" , text);// 摘要
			params.putString("targetUrl" , titleUrl);// 内容地址
			// QQ takes the image as one plain string under "imageUrl", unlike Qzone's list.
			params.putString("imageUrl", imgurl);// 网络图片地址　　　
			params.putInt("req_type", 1);// 分享的类型. 图文分享(普通分享)
			params.putString("appName", activity.getResources().getString(R.string.app_name));// 应用名称
			mTencent.shareToQQ(activity, params, qqShareListener);
	}
	
	/**
	 * 微信分享
	 * @param title 分享标题
	 * @param text 分享内容
	 * @param url 分享链接
	 * @param dr 缩略图 R.drawable
	 * @param ixwx true; 微信状态，false; 朋友状态
	 */
	public static void setShareWx(String title,String text,String url,int dr,boolean ixwx){
		// Each failure path shows its own toast: no API object or a refused request gives the
		// share-failed text, a missing app gives the not-installed text.
		if (App.wxapi != null) {
			if (App.wxapi.isWXAppInstalled()) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = text;
				Bitmap bmp;
				try {
					bmp = BitmapFactory.decodeResource(App.getAppResource(), dr);
					// The drawable is scaled to 100x100 for the thumbnail, and the full bitmap is
					// recycled as soon as the scaled copy exists.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
					bmp.recycle();
					msg.thumbData = UtilsImage.bitmapToBytes(thumbBmp, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the transaction id that the SDK's
				// reply carries back.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// True sends to a chat session, false to the timeline.
				req.scene = ixwx?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
				if (!App.wxapi.sendReq(req)) {
					UtilsToast.toastShort(R.string.fenxiangshibai);
				}
			} else {
				UtilsToast.toastShort(R.string.weianzhuangzuixinban);
			}
		} else {
			UtilsToast.toastShort(R.string.fenxiangshibai);
		}
	}
}
