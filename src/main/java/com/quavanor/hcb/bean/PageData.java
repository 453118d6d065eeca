/*
 * A generic page wrapper that the answer classes extend with their own row type, so count, page,
 * total_pages and data share one shape.
 */
package com.quavanor.hcb.bean;

import java.util.List;

/**
 * One page of a paged answer: count is the number of matching rows, page the page returned,
 * total_pages the last page, 20 rows a page.
 */
public class PageData<T> {
	private int count;
	private int page;
	private int total_pages;
	/**
	 * Example: a count of 45 gives total_pages 3, with the last page holding 5 rows.
	 */
	private List<T> data;

	public int getCount() {
		return count;
	}

	public int getPage() {
		return page;
	}

	public int getTotal_pages() {
		return total_pages;
	}

	public List<T> getData() {
		return data;
	}
}
