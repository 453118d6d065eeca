/*
 * A mutable pair of position and title; both have setters, so entries can be built locally.
 */
package com.quavanor.hcb.bean;

/**
 * A column of the first-charge strip: its position and title.
 */
public class NewsClassify {

	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
