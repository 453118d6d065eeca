// Stand-in for xUtils 2 HttpException: a failed request (an HTTP status outside 2xx, or an IO error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	/** code: the HTTP status code of the answer */
	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status code, or 0 when the request failed before an answer came. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
