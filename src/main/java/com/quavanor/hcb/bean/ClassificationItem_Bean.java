/*
 * A read-only item used by the popup adapters, which show it as "name (count)".
 */
package com.quavanor.hcb.bean;

/**
 * A letter or a game category of the hall: its id (sent as en or game), label and number of games.
 */
public class ClassificationItem_Bean {

	private String id;
	private String name;
	private int count;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}
}
