/*
 * Shows a two-page pager of Fragment_FirstCharge children (created with 1 and 2) under a
 * horizontal tab strip and an action bar with a back button. Tab clicks and page swipes both go
 * through settab, which moves the strip highlight and the pager together so the two stay in step.
 * The starting page comes from the "index" argument that instance stores, and UPDATE_SIGN
 * navigation events are handed down to both children.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.adapter.MyViewPagerAdapter;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.litener.OnNavigationLitener;
import com.quavanor.hcb.utils.UtilsConstants;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.widget.ActionBar;
import com.quavanor.hcb.widget.ColumnHorizontalScrollView;
import com.quavanor.hcb.widget.MyViewPager;

import java.util.ArrayList;

public class Fragment_FirstCharge_Viewpage extends BaseFragment {

	@ViewInject(id = R.id.actionbar)
	private ActionBar actionBar;
	
	@ViewInject(id = R.id.mColumnHorizontalScrollView)
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;

	@ViewInject(id = R.id.mvp)
	private MyViewPager viewPager;

	private MyViewPagerAdapter adapter;

	private ArrayList<Fragment> lFragments;

	/**
	 * Stores the starting page in the "index" argument, which onActivityCreated reads back; only 0
	 * and 1 match a page, since init adds two.
	 */
	public static Fragment_FirstCharge_Viewpage instance(int index) {
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		Fragment_FirstCharge_Viewpage fragment = new Fragment_FirstCharge_Viewpage();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_firstcharge_viewpage, container, false);
		// Fills the @ViewInject fields from the inflated layout, so every later method that
		// touches a view depends on this running first.
		ViewHelper.inject(this, contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before settab, because settab needs the pager adapter and the tabs that
		// init sets up.
		init();
		title();
		settab(getArguments().getInt("index"));
	}

	private  void title() {
		actionBar.setTitleText(R.string.home_title2);
		actionBar.addLeftImageView(R.drawable.back);
		actionBar.setLeftViewListener(this);
	}
	
	private void init() {

		mColumnHorizontalScrollView.setbg(R.color.c_ffffff);
		mColumnHorizontalScrollView.set_view((int) App.widthPixels, 1,
				UtilsConstants.getData(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tab carries its page position as its tag, so a tag of "1" selects
						// the second page.
						int index = Integer.parseInt(v.getTag().toString());
						settab(index);
					}
				});

		lFragments = new ArrayList<Fragment>();

		lFragments.add(Fragment_FirstCharge.instance(1));
		lFragments.add(Fragment_FirstCharge.instance(2));

		adapter = new MyViewPagerAdapter(getChildFragmentManager(), lFragments);
		viewPager.setAdapter(adapter);
		// With a limit of 2, both pages stay alive, so neither child is rebuilt on a swipe.
		viewPager.setOffscreenPageLimit(2);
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

	private void settab(int index) {
		mColumnHorizontalScrollView.selectTab(index);
		viewPager.setCurrentItem(index);
	}

	@Override
	protected void lazyLoad(boolean isVisible) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.actionbar_left_view_click:
			// The back arrow was wired to this listener in title, and pressing it removes this
			// fragment from the activity.
			UtilsFragment.newInstance().removeFragment(getActivity());
			break;
		
		default:
			break;
		}
	}

	@Override
	public void OnNavigation(int kind, Bundle data) {
		// UPDATE_SIGN goes to both child pages. The casts require each child to implement
		// OnNavigationLitener, and lFragments is still null before init runs.
		if (kind == UPDATE_SIGN) {
			((OnNavigationLitener) lFragments.get(0)).OnNavigation(kind, data);
			((OnNavigationLitener) lFragments.get(1)).OnNavigation(kind, data);
		}

	}

}
