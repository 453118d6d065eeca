/*
 * A push payload holder: title and message can be set, while page and data are read-only.
 */
package com.quavanor.hcb.bean;

/**
 * A push payload: notification title and message, the page to open (MainActivity's launch type) and
 * its data.
 */
public class PushBean {

	private String title;
	private String message;
	private String page;
	/**
	 * Kept as raw text; what it holds depends on page.
	 */
	private String data;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPage() {
		return page;
	}

	public String getData() {
		return data;
	}
}
