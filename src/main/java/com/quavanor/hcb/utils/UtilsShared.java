/*
 * Stores the signed-in user, a daily-limited red-packet display state and one-off boolean flags in
 * three private SharedPreferences files: "users", "red" and "hcb". All writes use commit, which
 * writes at once and blocks the calling thread.
 */
package com.quavanor.hcb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavanor.hcb.App;
import com.quavanor.hcb.bean.UserBean;

import java.util.Calendar;

public class UtilsShared {

	/**
	 * Builds a user from the "users" file; missing keys come back as "" or, for friends and
	 * rebate_amount, "0", so a signed-out user gives empty strings, not null.
	 */
	public static UserBean.UserInfo getUsers(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("users", Context.MODE_PRIVATE);
		UserBean.UserInfo userInfo = new UserBean.UserInfo();
		userInfo.setAvatar(sharedPreferences.getString("avatar", ""));
		userInfo.setFriends(sharedPreferences.getString("friends", "0"));
		userInfo.setMobile(sharedPreferences.getString("mobile", ""));
		userInfo.setRebate_amount(sharedPreferences.getString("rebate_amount", "0"));
		userInfo.setToken(sharedPreferences.getString("token", ""));
		userInfo.setUid(sharedPreferences.getString("uid", ""));
		userInfo.setUsername(sharedPreferences.getString("username", ""));
		userInfo.setUserpwd(sharedPreferences.getString("userpwd", ""));
		userInfo.setUidcode(sharedPreferences.getString("uidcode", ""));
		return userInfo;
	}

	/**
	 * 保存数据
	 * 
	 * @param context
	 * @param userInfo
	 */
	public static boolean setUser(Context context, UserBean.UserInfo userInfo) {
		if (userInfo != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("users", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString("avatar", userInfo.getAvatar());
			edit.putString("friends", userInfo.getFriends());
			edit.putString("mobile", userInfo.getMobile());
			edit.putString("rebate_amount", userInfo.getRebate_amount());
			edit.putString("token", userInfo.getToken());
			edit.putString("uid", userInfo.getUid());
			edit.putString("username", userInfo.getUsername());
			// An empty or null password keeps the one already stored, so saving a user without a
			// password does not erase it.
			if (userInfo.getUserpwd()!= null && !"".equals(userInfo.getUserpwd()))
				edit.putString("userpwd", userInfo.getUserpwd());
			edit.putString("uidcode", userInfo.getUidcode());
			// Returns true only when the write succeeded; a null user writes nothing and returns
			// false.
			return edit.commit();
		} else {
			return false;
		}
	}
	/**
	 * 退出
	 * @param context
	 */
	public static void setSign_out(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("users", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// Clears the whole "users" file, so every stored field goes, and then clears App's
		// in-memory user too.
		edit.clear();
		edit.commit();
		App.setUserInfo(null);
	}

	/**
	 * 获取红包状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getShowRed(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("red",Context.MODE_PRIVATE);
		long time = sharedPreferences.getLong("time", 0);
		int size = sharedPreferences.getInt("size", 0);
		boolean isred=sharedPreferences.getBoolean("isred", false);
		Calendar clendar1 = Calendar.getInstance();
		int c1year = clendar1.get(Calendar.YEAR);
		int c1month = clendar1.get(Calendar.MONTH);
		int c1day = clendar1.get(Calendar.DAY_OF_MONTH);

		Calendar clendar2 = Calendar.getInstance();
		clendar2.setTimeInMillis(time);
		int c2year = clendar2.get(Calendar.YEAR);
		int c2month = clendar2.get(Calendar.MONTH);
		int c2day = clendar2.get(Calendar.DAY_OF_MONTH);
		// Same day: counts 1 and 2 each go up and return true, and after count 3 the size>2 check
		// returns false for the rest of the day.
		if (isred&&c1year == c2year && c1month == c2month && c1day == c2day) {
			if(size>2){
				return false;
			}else{
				setShouRed(context, System.currentTimeMillis(), ++size);
				return true;
			}
		} else if(isred){
			// First call on a new day resets the count to 1 and returns true.
			setShouRed(context, System.currentTimeMillis(), 1);
		}
		// Reached with false whenever the switch is off, without writing anything.
		return isred;
	}

	/**
	 * 保存红包状态
	 * 
	 * @param context
	 * @param time 需要展示的时间
	 * @param size 当天显示次數
	 */
	public static void setShouRed(Context context, long time, int size) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("red", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt("size", size);
		edit.putLong("time", time);
		edit.commit();
	}
	/**
	 * 保存红包状态
	 * @param context
	 * @param amount 红包展示的金额
	 * @param isred 红包开关
	 */
	public static void setShouRed(Context context, String amount,boolean isred,String qq){
		SharedPreferences sharedPreferences = context.getSharedPreferences("red", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("pic", amount);
		edit.putString("qq", qq);
		edit.putBoolean("isred", isred);
		edit.commit();
	}
	
	public static String getShouRed(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("red", Context.MODE_PRIVATE);
		// Defaults to "0.00" until an amount has been saved.
		return sharedPreferences.getString("pic", "0.00");
	}
	public static String getShouQq(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("red", Context.MODE_PRIVATE);
		return sharedPreferences.getString("qq", "");
	}
	/**
	 * Sets a named flag to true for good in the "hcb" file; there is no call here that sets it
	 * back to false.
	 */
	public static void setShared(Context context,String name){
		SharedPreferences sharedPreferences = context.getSharedPreferences("hcb", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(name, true);
		edit.commit();
	}
	public static boolean getShared(Context context,String name){
		SharedPreferences sharedPreferences = context.getSharedPreferences("hcb", Context.MODE_PRIVATE);
		// A flag never set reads as false.
		return sharedPreferences.getBoolean(name, false);
	}
}
