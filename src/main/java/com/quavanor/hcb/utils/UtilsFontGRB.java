/*
 * Wraps a piece of text in an HTML font tag of a given colour and sets it into a TextView through
 * a format string.
 */
package com.quavanor.hcb.utils;

import android.text.Html;
import android.widget.TextView;

public class UtilsFontGRB {
	public static void setFontColorRED(TextView textView,String format,String text,String color){
		// The format must hold a %s slot, e.g. format "共%s件", text "3", color "#ff0000" gives
		// "共<font color=#ff0000>3</font>件", which Html.fromHtml renders with only the 3 coloured.
		textView.setText(Html.fromHtml(String.format(format, setFontColorRED(text, color))));
	}
	public static String setFontColorRED(String text,String color){
		return "<font color="+color+">"+text+"</font>";
	}
}
