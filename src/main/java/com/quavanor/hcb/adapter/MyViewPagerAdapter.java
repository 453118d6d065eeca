/*
 * A FragmentPagerAdapter whose page count and pages are read straight from a list it holds by
 * reference.
 */
package com.quavanor.hcb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages are the fragments of the given list, in list order. getItem hands back the very
 * instances, so callers may keep talking to them through the list.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public MyViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for an item only when its FragmentManager holds no fragment
		// for that position yet, so a later change to the list may not replace a page that was
		// already created.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
