/*
 * A holder for the account answers, with the user in UserInfo. UserInfo also serves as the locally
 * stored user: getInstance reads it through UtilsShared, and savePwd writes only the password to
 * the "users" preferences while also updating this object. Every field has a setter, so any of
 * them can be changed after parsing.
 */
package com.quavanor.hcb.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavanor.hcb.utils.UtilsShared;

/**
 * Answer of login, reg, getpass, password and login_status: status (1 success), info and the user.
 */
public class UserBean {

	private int status;
	private String info;
	private UserInfo data;

	public int getStatus() {
		return status;
	}

	public String getInfo() {
		return info;
	}

	public UserInfo getData() {
		return data;
	}

	/**
	 * The user. Every value is a string; userpwd is never sent by the server, the app keeps it
	 * locally in the "users" preferences.
	 */
	public static class UserInfo {
		private String uid;
		private String token;
		private String mobile;
		private String username;
		private String userpwd;
		private String avatar;
		private String rebate_amount;
		private String friends;
		private String uidcode;

		/** The stored user (the "users" preferences); never null, empty when no one is stored. */
		public static UserInfo getInstance(Context context) {
			// Delegates entirely to UtilsShared; this class does not read the preferences itself.
			return UtilsShared.getUsers(context);
		}

		/** Stores a new password for the stored user; true when it was written. */
		public boolean savePwd(Context context, String pwd) {
			// Opens the same "users" preferences that the stored user is read from, so the next
			// getInstance sees the new password.
			SharedPreferences.Editor edit = context.getSharedPreferences("users", Context.MODE_PRIVATE).edit();
			edit.putString("userpwd", pwd);
			// The field is updated even if the commit fails, so this object and the stored value
			// can then differ.
			userpwd = pwd;
			// commit writes synchronously and reports the result, unlike apply; false means the
			// write did not succeed.
			return edit.commit();
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getUserpwd() {
			return userpwd;
		}

		public void setUserpwd(String userpwd) {
			this.userpwd = userpwd;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getRebate_amount() {
			return rebate_amount;
		}

		public void setRebate_amount(String rebate_amount) {
			this.rebate_amount = rebate_amount;
		}

		public String getFriends() {
			return friends;
		}

		public void setFriends(String friends) {
			this.friends = friends;
		}

		public String getUidcode() {
			return uidcode;
		}

		public void setUidcode(String uidcode) {
			this.uidcode = uidcode;
		}
	}
}
