/*
 * Turns byte counts, large counts and progress ratios into short display strings, and formats
 * timestamps with a given pattern.
 */
package com.quavanor.hcb.utils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilsFormat {
	/**
	 * Picks the unit by range, e.g. 500 gives "500B", 1536 gives "1.5KB", 3145728 gives "3.0MB";
	 * the B case keeps whole numbers with no decimal.
	 */
	public static String bytetoKb(long bytes) {
		String flagString = "";
		DecimalFormat df = new DecimalFormat("##0.0");// 格式化小数，不足的补0
		if (bytes >= 1024L && bytes < 1024 * 1024L) {
			flagString = df.format(bytes / (1024 * 1.00)) + "KB";
		} else if (bytes >= 1024 * 1024L) {
			flagString = df.format(bytes / (1024 * 1024 * 1.00)) + "MB";
		} else {
			flagString = bytes + "B";
		}
		return flagString;
	}
	/**
	 * Below 10000 the plain number is shown; 12345 gives "1.23万" and 150000000 gives "1.50亿",
	 * always with two decimals from getFloatSize.
	 */
	public static String people(long people) {
		if (people < 10000L) {
			return people+"";
		} else if (people >= 10000L && people < 100000000L) {
			return getFloatSize(people/10000.0f)+"万";
		}else {
			return getFloatSize(people/100000000f)+"亿";
		}
	}
	public static String getFloatSize(Float f){
		DecimalFormat df = new DecimalFormat("##0.00");// 格式化小数，不足的补0
		return df.format(f);
	}
	public static String bytesize(long total, long current) {
		String flagString = "0.0%";
		DecimalFormat df = new DecimalFormat("##0.0");
		// Yields a percentage, e.g. total 200 and current 50 give 50000.0/200/10 = 25.0, shown as
		// "25.0%"; a result of zero or below keeps the default "0.0%".
		double size = current * 1000.0 / total / 10.0;
		if (size > 0) {
			flagString = df.format(size) + "%";
		}
		return flagString;
	}
	
	
	/**
	 * Same percentage as above but with a caller-given DecimalFormat pattern, e.g. "##0" turns
	 * 25.0 into "25%"; the default for zero or below is "0%".
	 */
	public static String bytesize(long total, long current,String format) {
		String flagString = "0%";
		DecimalFormat df = new DecimalFormat(format);
		double size = current * 1000.0 / total / 10.0;
		if (size > 0) {
			flagString = df.format(size) + "%";
		}
		return flagString;
	}
	
	public static String getDate(String pattern,long date){
		SimpleDateFormat sdf=new SimpleDateFormat(pattern);
		return sdf.format(new Date(date));
	}
}
