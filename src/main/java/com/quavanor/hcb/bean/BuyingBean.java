/*
 * A holder for the offer-grab answer, with getters only; the nested BuyingInfo carries the grabbed
 * offer's details.
 */
package com.quavanor.hcb.bean;

/**
 * Answer of grabbing a first-charge offer: status, info (the reason on failure) and the offer grabbed.
 */
public class BuyingBean {

	private int status;
	private String info;
	private BuyingInfo data;

	public int getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}

	public BuyingInfo getData() {
		return data;
	}

	/**
	 * The offer grabbed: its value (original_price), name, stock left (num) and total.
	 */
	public static class BuyingInfo {
		/**
		 * Kept as text, as received, so any arithmetic on it needs parsing first.
		 */
		private String original_price;
		private String name;
		/**
		 * Counts of the offer's stock; they read as 0 if the answer leaves them out.
		 */
		private int num;
		private int total;

		public String getOriginal_price() {
			return original_price;
		}

		public String getName() {
			return name;
		}

		public int getNum() {
			return num;
		}

		public int getTotal() {
			return total;
		}
	}
}
