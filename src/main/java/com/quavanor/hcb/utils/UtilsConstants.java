/*
 * Builds the fixed list of two news-classify tabs, with ids 0 and 1, in display order.
 */
package com.quavanor.hcb.utils;

import com.quavanor.hcb.bean.NewsClassify;

import java.util.ArrayList;

public class UtilsConstants {
	/**
	 * Each call returns a new list with new beans, so callers may change it without affecting
	 * others.
	 */
	public static ArrayList<NewsClassify> getData(){
		ArrayList<NewsClassify> newsClassify=new ArrayList<NewsClassify>();
		NewsClassify todayNews=new NewsClassify();
		todayNews.setId(0);
		todayNews.setTitle("今日疯抢");
		newsClassify.add(todayNews);
		NewsClassify toMorrowNews=new NewsClassify();
		toMorrowNews.setId(1);
		toMorrowNews.setTitle("明日预告");
		newsClassify.add(toMorrowNews);
		return newsClassify;
	}
}
