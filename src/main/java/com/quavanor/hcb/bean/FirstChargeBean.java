/*
 * A holder for the first-charge offers answer: the paging fields come from PageData, and each row
 * is a FirstChargeInfo. Rows have setters for total, num and buying, so a row can be updated in
 * place after a grab without reloading the page.
 */
package com.quavanor.hcb.bean;

/**
 * Answer of the first-charge offers: status and one page of offers.
 */
public class FirstChargeBean {

	private int status;
	private FirstChargedata data;

	public int getStatus() {
		return status;
	}

	public FirstChargedata getData() {
		return data;
	}

	/**
	 * One page of 20 offers at most.
	 */
	public static class FirstChargedata extends PageData<FirstChargedata.FirstChargeInfo> {
		/**
		 * An offer: num is the stock left of total; buying is "1" when the user has grabbed it.
		 */
		public static class FirstChargeInfo {
			private String id;
			private String cover;
			private String name;
			private String description;
			/**
			 * Both prices are kept as the server's text, not as numbers.
			 */
			private String price;
			private String original_price;
			/**
			 * These are ints that default to 0 when not filled.
			 */
			private int total;
			private int num;
			private String buying;

			public String getId() {
				return id;
			}

			public String getCover() {
				return cover;
			}

			public String getName() {
				return name;
			}

			public String getDescription() {
				return description;
			}

			public String getPrice() {
				return price;
			}

			public String getOriginal_price() {
				return original_price;
			}

			public int getTotal() {
				return total;
			}

			public void setTotal(int total) {
				this.total = total;
			}

			public int getNum() {
				return num;
			}

			public void setNum(int num) {
				this.num = num;
			}

			public String getBuying() {
				return buying;
			}

			/**
			 * buying is compared as text against "1"; null means it was never set.
			 */
			public void setBuying(String buying) {
				this.buying = buying;
			}
		}
	}
}
