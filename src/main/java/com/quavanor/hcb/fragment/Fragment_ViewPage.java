/*
 * Hosts a two-page pager (a rebate hall page and a user info page) under a three-tab bar whose
 * first tab works as a back button, and keeps the selected tab, the pager page and the action bar
 * title in step. onCreateView injects the views and reads the arguments, then onActivityCreated
 * builds the action bar, the tabs and the pager before it selects the starting page. The public
 * static downladtext field holds the action bar's badge view, so setDownladtext can update the
 * download count without a reference to the fragment. Navigation events reaching this fragment are
 * passed on to the child pages.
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
import com.quavanor.hcb.bean.BeanTabNavigation;
import com.quavanor.hcb.download.DownloadService;
import com.quavanor.hcb.litener.OnNavigationLitener;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsInputMethod;
import com.quavanor.hcb.utils.UtilsShared;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.widget.ActionBar;
import com.quavanor.hcb.widget.MyViewPager;
import com.quavanor.hcb.widget.TabNavigationBar;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 主页ViewPage
 */
public class Fragment_ViewPage extends BaseFragment {

	@ViewInject(id = R.id.tb_main)
	private TabNavigationBar tabNavigationBar;
	@ViewInject(id = R.id.mvp)
	private MyViewPager viewPager;
	private int index;

	@ViewInject(id = R.id.actionbar)
	private ActionBar actionBar;
	private String id;

	private ArrayList<BeanTabNavigation> list;
	private ArrayList<Fragment> lFragments;
	private MyViewPagerAdapter adapter;

	@ViewInject(click = true, id = R.id.pager_iv)
	private View pager_iv;
	/**
	 * index is a pager page (0 or 1), not a tab index, and id is passed on to the rebate hall
	 * page; both are read back in onCreateView.
	 */
	public static Fragment_ViewPage instance(int index,String id) {
		Fragment_ViewPage fragment = new Fragment_ViewPage();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putString("id", id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_viewpage, container,
				false);
		ViewHelper.inject(this, view);
		index = getArguments().getInt("index");
		id = getArguments().getString("id");
		// The chat button is hidden when the stored QQ number is null or empty, because onClick
		// uses that same value as the chat target.
		if(UtilsShared.getShouQq(getActivity())==null||"".equals(UtilsShared.getShouQq(getActivity()))){
			pager_iv.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init has to run before settab, because settab moves the pager and the tab bar that init
		// sets up.
		title();
		init();
		settab(index);
	}

	private void title() {
		actionBar.addLeftImageView(R.drawable.back);
		actionBar.setLeftViewListener(this);
		actionBar.setTitleViewVisibility(false);
		actionBar.addRightImageView(R.drawable.ico_dl);
		actionBar.addRightTextView2(R.string.app_name);
		actionBar.setRightTextListener(this);
		actionBar.setRightViewListener(this);
		// The right text view becomes the shared download badge. It is cleared first, then shown
		// or hidden from the current download list count.
		downladtext=actionBar.getRightTextView();
		downladtext.setBackgroundResource(R.drawable.count_bg);
		downladtext.setText("");
		setDownladtext(DownloadService.getDownloadManager(getActivity()).getDownloadListCount());
	}

	private void init() {
		String[] tabname = getResources().getStringArray(R.array.rebatehall);
		list = new ArrayList<BeanTabNavigation>();
		list.add(new BeanTabNavigation(0, tabname[0], R.drawable.tab_item_1,
				false, 0));
		list.add(new BeanTabNavigation(1, tabname[1], R.drawable.tab_item_2,
				true, 0));
		list.add(new BeanTabNavigation(2, tabname[2], R.drawable.tab_item_3,
				false, 0));
		tabNavigationBar.setTabNavigationBar(list);
		tabNavigationBar
				.setOnSelectedListener(new TabNavigationBar.OnSelectedListener() {
					@Override
					public void onSelected(int tab) {

						// Tab 0 closes this screen instead of paging, and tab n shows page n - 1,
						// so tab 2 shows page 1.
						if (tab == 0) {
							UtilsFragment.newInstance().removeFragment(getActivity());
						}else {
							settab(tab - 1);
						}
					}

				});

		lFragments = new ArrayList<Fragment>();
		lFragments.add(Fragment_RebateHall.instance(id));
		lFragments.add(Fragment_UserInfo.instance());
		adapter = new MyViewPagerAdapter(getChildFragmentManager(), lFragments);
		viewPager.setAdapter(adapter);
		// With only two pages, this limit keeps both child fragments attached rather than
		// recreating them on a swipe.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Swipes go through settab as well, so the tab bar and the title follow the page
				// the user swiped to.
				settab(arg0);
			}
		});
	}

	/**
	 * page is a pager page index. The tab bar index is one higher because tab 0 is the back tab.
	 */
	private void settab(int page) {
		UtilsInputMethod.hideSoftInput(getActivity());
		viewPager.setCurrentItem(page);
		tabNavigationBar.setIndex(page + 1);
		if (actionBar != null) {
			// Page 0 shows the home title and the back arrow, and any other page clears the title
			// and hides the arrow.
			if (page == 0) {
				actionBar.setTitleText(R.string.home_title1);
				actionBar.setLeftImageVisibility(true);
			} else  {
				actionBar.setTitleText(null);
				actionBar.setLeftImageVisibility(false);
			}
		}
	}
	/**
	 * Points at the badge of the most recently created view, and is null after that view is
	 * destroyed.
	 */
	public static TextView downladtext;
	@Override
	public void onClick(View v) {
		UtilsInputMethod.hideSoftInput(getActivity());
		switch (v.getId()) {
		case R.id.actionbar_left_view_click:
			UtilsFragment.newInstance().removeFragment(getActivity());
			break;
		// The download icon and the badge text both open the my-games screen.
		case R.id.actionbar_right_view_click:
			UtilsFragment.newInstance()
			.addFragment(getActivity(), Fragment_MyGame.instance(), true);
			break;
		case R.id.actionbar_right_text_click:
			UtilsFragment.newInstance()
			.addFragment(getActivity(), Fragment_MyGame.instance(), true);
			break;
		case R.id.pager_iv:
			// A nonzero result from starting the conversation counts as failure and is reported
			// with a short toast.
			Tencent tencent =  Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
			int result=tencent.startWPAConversation(getActivity(), UtilsShared.getShouQq(getActivity()), "");
			if(result!=0){
				UtilsToast.toastShort("打开QQ失败~！");
			}
			break;
		default:
			break;
		}

	}
	

	@Override
	protected void lazyLoad(boolean isVisible) {
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The badge goes with this view, so the static field keeps no closed screen alive.
		if (downladtext == actionBar.getRightTextView())
			downladtext = null;
	}
	/**
	 * Each cast assumes the page implements OnNavigationLitener, so a page that does not would
	 * throw ClassCastException here.
	 */
	@Override
	public void OnNavigation(int type, Bundle bundle) {
		// OPEN_APP goes only to the first page, and UPDATE_SIGN goes to both. Other types are ignored.
		if(type==OPEN_APP){
			((OnNavigationLitener) lFragments.get(0)).OnNavigation(type, bundle);
		}else if(type==UPDATE_SIGN){
			((OnNavigationLitener) lFragments.get(0)).OnNavigation(type, bundle);
			((OnNavigationLitener) lFragments.get(1)).OnNavigation(type, bundle);
		}
		
	}
	//初始化下载数量
	public static void setDownladtext(int count){
		// When downladtext is null no view is alive and the update is dropped. Otherwise a count
		// of 5 shows "5", 150 shows "99+", and 0 or a negative count hides the badge.
		if(downladtext!=null){
			if(count>0&&count<=99){
				downladtext.setVisibility(View.VISIBLE);
				downladtext.setText(count+"");
			}else if(count>99){
				downladtext.setVisibility(View.VISIBLE);
				downladtext.setText("99+");
			}else{
				downladtext.setVisibility(View.GONE);
			}
		}
	}
}
