// Stand-in for xUtils 2 HttpRequest: only the request method names the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/** 请求方式 */
	public enum HttpMethod {
		GET, POST
	}
}
