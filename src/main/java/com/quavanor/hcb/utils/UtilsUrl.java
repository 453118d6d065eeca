/*
 * Builds every server address the app uses. Plain page and image URLs are returned as strings, and
 * API calls as a one-entry map from the full URL to xUtils RequestParams holding the form fields.
 * All addresses start from a base read lazily from the manifest meta-data and cached in a static
 * field. Calls made for the signed-in user add a token field read from App's user info when the
 * map is built, so the token in a request is the one current at that moment.
 */
package com.quavanor.hcb.utils;

import android.text.TextUtils;

import com.quavanor.hcb.App;
import com.lidroid.xutils.http.RequestParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口地址
 * Every request the app sends to its server. The server's address is the manifest meta-data
 * HCB_SERVER (ends with "/"), read once. Each post* gives one url with its form fields; a null
 * value is left out of the form.
 */
public class UtilsUrl {

	/**
	 * Stays null until the first server() call, then keeps the same value for the life of the
	 * process.
	 */
	private static String server;

	private static String server() {
		if (server == null) {
			// Only a null result leaves the cache empty, so the read is repeated on later calls
			// until the meta-data yields a value.
			server = App.getAppInfo().metaData.getString("HCB_SERVER");
		}
		return server;
	}

	/** The signed-in user's token, "" or null when no one is signed in. */
	private static String token() {
		return App.getUserInfo().getToken();
	}

	/**
	 * @param path     the path under the server address
	 * @param keyValue field names and values in turn
	 */
	private static Map<String, RequestParams> post(String path, String... keyValue) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < keyValue.length; i += 2) {
			// Keys are read at even positions and values at odd ones, so keyValue must have an
			// even length. For example, post("api/notes", "page", "2", "token", t) gives the
			// fields page=2 and token=t.
			params.addBodyParameter(keyValue[i], keyValue[i + 1]);
		}
		// The key is the full URL, the server address plus path, and its value is the form built
		// above.
		Map<String, RequestParams> map = new LinkedHashMap<String, RequestParams>();
		map.put(server() + path, params);
		return map;
	}

	/** 分享页（邀请链接，二维码内容） */
	public static String getShares() {
		String code = App.getUserInfo().getUidcode();
		// An empty or null code gives the bare page URL. Otherwise the code is appended as the
		// only query parameter.
		return server() + "page/share" + (TextUtils.isEmpty(code) ? "" : "?code=" + code);
	}

	/** 分享图片 */
	public static String getImages() {
		return server() + "img/share.png";
	}

	/** 攻略 */
	public static String getStrate() {
		return server() + "page/strategy";
	}

	/** 邀请规则 */
	public static String getRule() {
		return server() + "page/rules";
	}

	/** 用户协议 */
	public static String getAgree() {
		return server() + "page/agreement";
	}

	/** 登录状态 */
	public static Map<String, RequestParams> postLogin_status(String token) {
		// Sends the token passed in, not the signed-in user's token from token().
		return post("api/login_status", "token", token);
	}

	/** 绑定推送 client id */
	public static Map<String, RequestParams> postClient_alias_bind(String cid) {
		return post("api/client_alias_bind", "token", token(), "cid", cid);
	}

	/** 启动页设置 */
	public static Map<String, RequestParams> postWelcome() {
		return post("api/welcome");
	}

	/** 首页轮播 */
	public static Map<String, RequestParams> postHome_slides() {
		return post("api/home_slides");
	}

	/** 字母和分类 */
	public static Map<String, RequestParams> postCategory() {
		return post("api/category");
	}

	/**
	 * 返利大厅列表
	 *
	 * @param order      "time" or "hot"
	 * @param orderby    "1" newest or most first
	 * @param en         letter id
	 * @param game       category id
	 * @param key        search word
	 * @param gameGiftId gift id
	 */
	public static Map<String, RequestParams> postLists(int page, String order, String orderby, String en,
			String game, String key, String gameGiftId) {
		// The page number is sent as text, and gameGiftId goes out under the field name gift_id.
		return post("api/lists", "page", String.valueOf(page), "order", order, "orderby", orderby, "en", en,
				"game", game, "key", key, "gift_id", gameGiftId);
	}

	/**
	 * 首充号
	 *
	 * @param index 1 today, 2 tomorrow
	 * @param token the user's token, null when signed out
	 */
	public static Map<String, RequestParams> postToday(int index, int page, String token) {
		// index is sent under the field name type.
		return post("api/today", "type", String.valueOf(index), "page", String.valueOf(page), "token", token);
	}

	/** 抢首充号 */
	public static Map<String, RequestParams> postBuying(String id) {
		return post("api/buying", "id", id, "token", token());
	}

	/** 联系我们 */
	public static Map<String, RequestParams> postAbout() {
		return post("api/about");
	}

	/** 邀请收益 */
	public static Map<String, RequestParams> postInvite_rebate_stat() {
		return post("api/invite_rebate_stat", "token", token());
	}

	/** 充值返利 */
	public static Map<String, RequestParams> postPay_rebate(int page) {
		return post("api/pay_rebate", "page", String.valueOf(page), "token", token());
	}

	/** 首充记录 */
	public static Map<String, RequestParams> postFirstpay(int page) {
		return post("api/firstpay", "page", String.valueOf(page), "token", token());
	}

	/** 邀请奖励 */
	public static Map<String, RequestParams> postInvite_rebate(int page) {
		return post("api/invite_rebate", "page", String.valueOf(page), "token", token());
	}

	/** 消息 */
	public static Map<String, RequestParams> postNotes(int page) {
		return post("api/notes", "page", String.valueOf(page), "token", token());
	}

	/** 意见反馈 */
	public static Map<String, RequestParams> postFeedback(String content) {
		return post("api/feedback", "content", content, "token", token());
	}

	/** 退出登录 */
	public static Map<String, RequestParams> postSign_out() {
		return post("api/sign_out", "token", token());
	}

	/**
	 * 短信验证码
	 *
	 * @param type "reg", "getpass" or null
	 */
	public static Map<String, RequestParams> postMobile_code(String phone, String type) {
		// phone goes out under the field name mobile, as in the account calls below.
		return post("api/mobile_code", "mobile", phone, "type", type);
	}

	/** 修改密码 */
	public static Map<String, RequestParams> postPassword(String phone, String smsToken, String userToken,
			String code, String password) {
		// Both the SMS token and the user token are passed in by the caller; neither is read from
		// token().
		return post("api/password", "mobile", phone, "sms_token", smsToken, "token", userToken, "code", code,
				"password", password);
	}

	/** 找回密码 */
	public static Map<String, RequestParams> postGetpass(String phone, String smsToken, String code,
			String password) {
		return post("api/getpass", "mobile", phone, "sms_token", smsToken, "code", code, "password", password);
	}

	/** 注册 */
	public static Map<String, RequestParams> postReg(String phone, String smsToken, String code, String password) {
		return post("api/reg", "mobile", phone, "sms_token", smsToken, "code", code, "password", password);
	}

	/** 登录 */
	public static Map<String, RequestParams> postLogin(String phone, String password) {
		// Sends only mobile and password, with no token field.
		return post("api/login", "mobile", phone, "password", password);
	}
}
