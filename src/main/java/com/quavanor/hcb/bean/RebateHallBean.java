/*
 * A holder for the game hall answer: paging from PageData, with one RebateHallInfo per game and
 * getters only.
 */
package com.quavanor.hcb.bean;

/**
 * Answer of the hall list: status and one page of games.
 */
public class RebateHallBean {

	private int status;
	private RebateHallData data;

	public int getStatus() {
		return status;
	}

	public RebateHallData getData() {
		return data;
	}

	/**
	 * One page: count is the number of matching games, page the page returned, 20 games a page.
	 */
	public static class RebateHallData extends PageData<RebateHallData.RebateHallInfo> {
		/**
		 * A game. The id is a string (DownloadManager looks records up by it); sale is the rebate
		 * percentage, filesize in bytes.
		 */
		public static class RebateHallInfo {
			private String id;
			private String name;
			private String cover;
			private String package_name;
			private String down_url;
			private String description;
			private String sale;
			/**
			 * These are longs. For example, a filesize of 52428800 bytes is 50 MB (52428800 /
			 * 1048576).
			 */
			private long down_count;
			private long filesize;

			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getCover() {
				return cover;
			}

			public String getPackage_name() {
				return package_name;
			}

			public String getDown_url() {
				return down_url;
			}

			public String getDescription() {
				return description;
			}

			public String getSale() {
				return sale;
			}

			public long getDown_count() {
				return down_count;
			}

			public long getFilesize() {
				return filesize;
			}
		}
	}
}
