package com.quavanor.hcb.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

/**
 * http管理类
 */
public class HttpManager {

	/** 通用连接超时时间设置10秒 */
	private static final int MAX_CONN_TIMEOUT = 10000;
	/** 共享的HttpUtils实例 */
	public static final HttpUtils httpUtils = new HttpUtils();

	static {
		// One instance serves every request, so these settings apply app-wide: 10000 ms is a
		// 10-second timeout, and at most 10 requests run at once.
		httpUtils.configTimeout(MAX_CONN_TIMEOUT);
		httpUtils.configHttpCacheSize(10);
		httpUtils.configRequestThreadPoolSize(10);
		httpUtils.configResponseTextCharset("UTF-8");
	}
	
	/**
	 * 实现网络请求操作Get，Post
	 * @param httpMethod 根据此请求方式判断实现什么网络请求操作
	 * @param params
	 * @param url
	 * @param callBack
	 * @return 返回的 HttpHandler 可实现对当前的网络操作，进行判断操作
	 */
	public static HttpHandler<String> requestAction(HttpMethod httpMethod, RequestParams params, String url, RequestCallBack<String> callBack) {
		HttpHandler<String> httpHandler = null;
		// A null params becomes an empty set, so callers may pass null.
		if(params == null){
			params = new RequestParams();
		}
		
		switch (httpMethod) {
		case GET:
			httpHandler = httpUtils.send(HttpMethod.GET, url, params, callBack);
			break;
		case POST:
			httpHandler = httpUtils.send(HttpMethod.POST, url, params, callBack);
			break;

		// Methods other than GET and POST send nothing and return null.
		default:
			break;
		}
		return httpHandler;
	}

	/**
	 * 实现网络GET请求操作
	 * @param params
	 * @param url
	 * @param callBack
	 * @return 返回的 HttpHandler 可实现对当前的网络操作，进行判断操作
	 */
	public static HttpHandler<String> get(RequestParams params, String url, RequestCallBack<String> callBack) {
		return requestAction(HttpMethod.GET, params, url, callBack);
	}
	
	/**
	 * 实现网络POST请求操作
	 * @param params
	 * @param url
	 * @param callBack
	 * @return 返回的 HttpHandler 可实现对当前的网络操作，进行判断操作
	 */
	public static HttpHandler<String> post(RequestParams params, String url, RequestCallBack<String> callBack) {
		return requestAction(HttpMethod.POST, params, url, callBack);
	}

	/**
	 * 下载文件
	 * @param url 请求的URL地址
	 * @param target 保存的文件路径
	 * @param autoResume 是否支持断点下载
	 * @param autoRename 是否自动重命名保存的文件
	 * @param callBack 回调函数
	 */
	public static HttpHandler<File> download(String url,String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		return requestDownloadAction(url, target, autoResume, autoRename, callBack);
	}
	
	/**
	 * 执行下载，url为空时返回null
	 * @param url
	 * @param target
	 */
	public static HttpHandler<File> requestDownloadAction(String url,	String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) {
		HttpHandler<File> httpHandler = null;
		// A null or empty url sends nothing and returns null, so callers must check the handler.
		if(!TextUtils.isEmpty(url)){
			httpHandler = httpUtils.download(url, target, autoResume, autoRename, callback);
		}
		return httpHandler;
	}
	
	/**
	 * 判断WIFI是否可用
	 * 
	 * @param context
	 * @return 可用true,不可用false；
	 */
	public static boolean isWIFI(Context context) {
		// getNetworkInfo returns null when the device has no network of that type, and this then
		// reports false. Only a connected network counts, not one that is merely available.
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean result = false;
		if (wifiNetworkInfo != null) {
			result = wifiNetworkInfo.isConnected();
		}
		return result;
	}

	/**
	 * 判断移动网络是否可用
	 * 
	 * @param context
	 * @return 可用true,不可用false；
	 */
	public static boolean isMoble(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same check as isWIFI, for the mobile network.
		NetworkInfo mobileNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean result = false;
		if (mobileNetworkInfo != null) {
			result = mobileNetworkInfo.isConnected();
		}
		return result;
	}
}
