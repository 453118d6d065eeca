/*
 * A holder shared by three record lists: one row type, MyFriendInfo, serves invite rebates, pay
 * rebates and first-charge records, and the paging comes from PageData.
 */
package com.quavanor.hcb.bean;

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
	public static class MyFriendInfoData extends PageData<MyFriendInfoData.MyFriendInfo> {
		/**
		 * A record: create_time in epoch milliseconds, name (friend or game), status and amount as
		 * shown.
		 */
		public static class MyFriendInfo {
			/**
			 * A long, because milliseconds since the epoch are far beyond the int limit of about
			 * 2.1 billion.
			 */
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
