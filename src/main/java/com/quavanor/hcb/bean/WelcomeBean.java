/*
 * A holder for the splash settings answer, with all values as strings and getters only.
 */
package com.quavanor.hcb.bean;

/**
 * Answer of the splash settings: status and the settings.
 */
public class WelcomeBean {

	private int status;
	private WelcomeData data;

	public int getStatus() {
		return status;
	}

	public WelcomeData getData() {
		return data;
	}

	/**
	 * Splash image, red-packet switch (reg_gift "1" on) and amount, service QQ.
	 */
	public static class WelcomeData {
		private String img;
		/**
		 * A string flag: compare it with "1" as text, not as a boolean.
		 */
		private String reg_gift;
		/**
		 * The amount as text, shown as received.
		 */
		private String reg_gift_amount;
		private String service_qq;

		public String getImg() {
			return img;
		}

		public String getReg_gift() {
			return reg_gift;
		}

		public String getReg_gift_amount() {
			return reg_gift_amount;
		}

		public String getService_qq() {
			return service_qq;
		}
	}
}
