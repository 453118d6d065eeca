/*
 * A holder for the home slide list; each ViewpagerInfo decides what a tap on that slide opens.
 */
package com.quavanor.hcb.bean;

import java.util.List;

/**
 * Answer of the home slides: status and the slides in order.
 */
public class ViewpagerBean {

	private int status;
	/**
	 * Null until filled; check it before calling size().
	 */
	private List<ViewpagerInfo> data;

	public int getStatus() {
		return status;
	}

	public List<ViewpagerInfo> getData() {
		return data;
	}

	/**
	 * A slide: type "1" opens url with title, type "2" opens the hall for the gift id in data.
	 */
	public static class ViewpagerInfo {
		private String img;
		/**
		 * Compared as text: for "1" the url and title are used, for "2" the data is used.
		 */
		private String type;
		private String url;
		private String title;
		private String data;

		public String getImg() {
			return img;
		}

		public String getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}

		public String getData() {
			return data;
		}
	}
}
