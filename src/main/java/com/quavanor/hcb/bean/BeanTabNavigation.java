/*
 * A mutable tab model: id, name and icon are fixed at construction, while the selected flag and
 * the navigation number can change afterwards.
 */
package com.quavanor.hcb.bean;

/**
 * A tab of TabNavigationBar: id (its 0-based position), name, icon (-1 for none), whether it is
 * selected, and its navigation number.
 */
public class BeanTabNavigation {

	private int id;
	private String name;
	private int img;
	private boolean select;
	private int navigation;

	public BeanTabNavigation(int id, String name, int img, boolean select, int navigation) {
		this.id = id;
		this.name = name;
		this.img = img;
		this.select = select;
		this.navigation = navigation;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getImg() {
		return img;
	}

	public boolean isSelect() {
		return select;
	}

	/**
	 * Changes only this object; keeping a single tab selected is up to the caller.
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setNavigation(int navigation) {
		this.navigation = navigation;
	}
}
