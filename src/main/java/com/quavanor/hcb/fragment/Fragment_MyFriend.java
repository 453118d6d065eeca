/*
 * Holds three Fragment_MyFriendInfo pages (created with 1, 2 and 3) in a pager with three tab
 * labels above it. Label clicks and page swipes both go through settab, which marks the matching
 * label as selected and moves the pager, so labels and page stay in step. The first page shown
 * comes from the "index" argument.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.hcb.R;
import com.quavanor.hcb.adapter.MyViewPagerAdapter;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.widget.ActionBar;
import com.quavanor.hcb.widget.MyViewPager;

import java.util.ArrayList;

public class Fragment_MyFriend extends BaseFragment {

	@ViewInject(id = R.id.actionbar)
	private ActionBar actionBar;

	@ViewInject(id = R.id.mvp)
	private MyViewPager viewPager;

	private MyViewPagerAdapter adapter;

	private ArrayList<Fragment> lFragments;

	/**
	 * index is a pager position from 0 to 2, not the 1 to 3 values passed to the child pages.
	 */
	public static Fragment_MyFriend instance(int index) {
		Fragment_MyFriend friend = new Fragment_MyFriend();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		friend.setArguments(bundle);
		return friend;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_myfriend,
				container, false);
		ViewHelper.inject(this, contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		title();
		init();

		// Runs after init, so the pager already has its adapter; an index of 1 shows the page
		// built with instance(2).
		settab(getArguments().getInt("index"));
	}

	@Override
	protected void lazyLoad(boolean isVisible) {
	}

	private void init() {
		lFragments = new ArrayList<Fragment>();

		lFragments.add(Fragment_MyFriendInfo.instance(1));
		lFragments.add(Fragment_MyFriendInfo.instance(2));
		lFragments.add(Fragment_MyFriendInfo.instance(3));

		adapter = new MyViewPagerAdapter(getChildFragmentManager(), lFragments);
		viewPager.setAdapter(adapter);
		// A limit of 3 covers all pages, so none of the three lists is rebuilt and reloaded on a
		// swipe.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				settab(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	private void title() {
		actionBar.setTitleText(R.string.account_details);
		actionBar.addLeftImageView(R.drawable.back);
		actionBar.setLeftViewListener(this);
	}

	@ViewInject(click = true, id = R.id.friend_left)
	private TextView friend_left;

	@ViewInject(click = true, id = R.id.friend_center)
	private TextView friend_center;

	@ViewInject(click = true, id = R.id.friend_right)
	private TextView friend_right;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_view_click:
			UtilsFragment.newInstance().removeFragment(getActivity());
			break;
		case R.id.friend_left:
			settab(0);
			break;
		case R.id.friend_center:
			settab(1);
			break;
		case R.id.friend_right:
			settab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Exactly one label is selected for 0, 1 or 2; any other value clears all three labels.
	 */
	public void settab(int index) {
		friend_left.setSelected(index == 0);
		friend_center.setSelected(index == 1);
		friend_right.setSelected(index == 2);
		viewPager.setCurrentItem(index);
	}

	@Override
	public void OnNavigation(int kind, Bundle data) {

	}

}
