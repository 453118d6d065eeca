/*
 * A holder for the message list answer: paging from PageData, with each row a MyMessageInfo that
 * has getters only.
 */
package com.quavanor.hcb.bean;

/**
 * Answer of the messages: status and one page, newest first.
 */
public class MyMessageBean {

	private int status;
	private MyMessageData data;

	public int getStatus() {
		return status;
	}

	public MyMessageData getData() {
		return data;
	}

	/**
	 * One page of 20 messages at most.
	 */
	public static class MyMessageData extends PageData<MyMessageData.MyMessageInfo> {
		/**
		 * A message: notes_time in epoch milliseconds; img and url may be empty.
		 */
		public static class MyMessageInfo {
			/**
			 * Milliseconds, so the value goes straight into java.util.Date or
			 * Calendar.setTimeInMillis without scaling.
			 */
			private long notes_time;
			private String title;
			/**
			 * Check for the empty string as well as for null before loading an image or opening a
			 * link.
			 */
			private String img;
			private String content;
			private String url;

			public long getNotes_time() {
				return notes_time;
			}

			public String getTitle() {
				return title;
			}

			public String getImg() {
				return img;
			}

			public String getContent() {
				return content;
			}

			public String getUrl() {
				return url;
			}
		}
	}
}
