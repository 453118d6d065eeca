/*
 * A holder filled from the contact-us answer, with getters only, so its values come only from
 * deserialisation.
 */
package com.quavanor.hcb.bean;

/**
 * Answer of contact us: status and the QQ numbers.
 */
public class AboutBean {

	private int status;
	/**
	 * Stays null if the answer carries no data object; check it before reading the QQ numbers.
	 */
	private AboutInfo data;

	public int getStatus() {
		return status;
	}

	public AboutInfo getData() {
		return data;
	}

	/**
	 * Service, business and group QQ numbers.
	 */
	public static class AboutInfo {
		private String service_qq;
		private String business_qq;
		private String group_qq;

		public String getService_qq() {
			return service_qq;
		}

		public String getBusiness_qq() {
			return business_qq;
		}

		public String getGroup_qq() {
			return group_qq;
		}
	}
}
