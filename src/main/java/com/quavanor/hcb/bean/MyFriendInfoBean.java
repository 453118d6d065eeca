package com.quavanor.hcb.bean;

import java.util.List;

/**
 * Answer of the invite rebates, pay rebates and first-charge records: status and one page.
 */
public class MyFriendInfoBean {

	private int status;
	private MyFriendInfoData data;

	public int getStatus() {
		return status;
	}

	public MyFriendInfoData getData() {
		return data;
	}

	/**
	 * One page of 20 records at most.
	 */
	public static class MyFriendInfoData {
		private int count;
		private int page;
		private int total_pages;
		private List<MyFriendInfo> data;

		public int getCount() {
			return count;
		}

		public int getPage() {
			return page;
		}

		public int getTotal_pages() {
			return total_pages;
		}

		public List<MyFriendInfo> getData() {
			return data;
		}

		/**
		 * A record: create_time in epoch milliseconds, name (friend or game), status and amount as
		 * shown.
		 */
		public static class MyFriendInfo {
			private long create_time;
			private String name;
			private String status;
			private String amount;

			public long getCreate_time() {
				return create_time;
			}

			public String getName() {
				return name;
			}

			public String getStatus() {
				return status;
			}

			public String getAmount() {
				return amount;
			}
		}
	}
}
