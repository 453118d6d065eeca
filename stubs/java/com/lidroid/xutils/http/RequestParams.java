// Stand-in for xUtils 2 RequestParams: the form and query fields of a request.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Body fields go as an application/x-www-form-urlencoded form with POST and into the query with GET;
 * query fields always go into the query. Fields with a null value are skipped.
 */
public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final List<String[]> queryParams = new ArrayList<String[]>();

	public RequestParams() {
	}

	public void addBodyParameter(String name, String value) {
		if (value != null) {
			bodyParams.add(new String[] { name, value });
		}
	}

	public void addQueryStringParameter(String name, String value) {
		if (value != null) {
			queryParams.add(new String[] { name, value });
		}
	}

	/** The body fields, UTF-8 form-encoded ("a=1&b=2"), "" when none. */
	public String getBodyString() {
		return encode(bodyParams);
	}

	/** The query fields, UTF-8 form-encoded, "" when none. */
	public String getQueryString() {
		return encode(queryParams);
	}

	private static String encode(List<String[]> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
