/*
 * Shows one paged list of friend records, chosen by the page's index: 2 reads pay rebates, 3 first
 * payments, and any other value invite rebates, with the column labels and the bottom button set
 * to match. The first load happens once, in lazyLoad, when the page first becomes visible. Later
 * pages come from pull-up, the footer retry or scrolling near the end, each calling seturl with
 * page + 1. seturl's answer either replaces the list (server page 1) or appends to it, updates
 * page and isDown, and decides whether FrameView shows the list, an empty view or a retry prompt.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.adapter.Adapter_MyFriendInfo;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.bean.MyFriendInfoBean;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.litener.ScrollToLastCallBack;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.widget.FrameView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fragment_MyFriendInfo extends BaseFragment implements
		ScrollToLastCallBack {

	@ViewInject(id = R.id.listview2)
	private PullToRefreshListView2 listview;

	@ViewInject(click = true, id = R.id.myfriend_bt)
	private TextView myfriend_bt;

	@ViewInject(id = R.id.fv_frame)
	private FrameView mFrameView;

	@ViewInject(id = R.id.myfriend_item1)
	private TextView myfriend_item1;

	@ViewInject(id = R.id.myfriend_item2)
	private TextView myfriend_item2;

	@ViewInject(id = R.id.myfriend_item3)
	private TextView myfriend_item3;

	@ViewInject(id = R.id.myfriend_item4)
	private TextView myfriend_item4;

	private Adapter_MyFriendInfo adapter;

	private int index;

	public static Fragment_MyFriendInfo instance(int index) {
		Fragment_MyFriendInfo friendinfo = new Fragment_MyFriendInfo();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		friendinfo.setArguments(bundle);
		return friendinfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_myfriendinfo,
				container, false);
		ViewHelper.inject(this, contentView);

		// The list exists from the start, so the listeners and onScrollToLast can read its size
		// before lazyLoad runs.
		list = new ArrayList<MyFriendInfoBean.MyFriendInfoData.MyFriendInfo>();

		mFrameView.setProgressShown(true);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// index keeps any value already set and reads the argument only while it is still 0.
		if (index == 0)
			index = getArguments().getInt("index");

		myfriend_item1.setText(R.string.date);
		myfriend_item3.setText(R.string.state);

		if (index == 2) {
			myfriend_item2.setText(R.string.game);
			myfriend_bt.setText(R.string.return_hall);
			myfriend_item4.setText(R.string.rebate);
		} else if (index == 3) {
			myfriend_item2.setText(R.string.game);
			myfriend_bt.setText(R.string.return_hall);
			myfriend_item4.setText(R.string.first_charge);
		} else {
			myfriend_item2.setText(R.string.buddy);
			myfriend_bt.setText(R.string.make_fortune1);
			myfriend_item4.setText(R.string.rebate);
		}

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page stays until the answer comes, so a failed pull-down adds no page twice.
				seturl(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The footer appears only once the list holds at least 20 records; shorter lists
				// are treated as complete.
				listview.setFooterShown(list.size() >= 20);
				listview.setLoadText(R.string.loading);
				seturl(page + 1);
			}
		});

		listview.setFooterTryListener(new Runnable() {
			@Override
			public void run() {
				listview.setFooterShown(list.size() >= 20);
				listview.setLoadText(R.string.loading);
				seturl(page + 1);
			}
		});

	}

	@Override
	protected void lazyLoad(boolean isVisible) {
		if (!isVisible)
			return;

		if (index == 0)
			index = getArguments().getInt("index");

		// Loads only the first time: a list that has records, or a finished list (isDown), skips
		// the reload when the page is shown again.
		if (isDown || (list != null && list.size() > 0))
			return;

		// Pulling is disabled until the first answer; a response with records switches the mode to
		// BOTH.
		listview.setMode(PullToRefreshBase.Mode.DISABLED);
		listview.setFooterShown(false);

		mFrameView.setProgressShown(true);
		adapter = new Adapter_MyFriendInfo(this, this);
		listview.setAdapter(adapter);
		page = 1;
		list = new ArrayList<MyFriendInfoBean.MyFriendInfoData.MyFriendInfo>();
		seturl(page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myfriend_bt:
			// For the game lists, the button goes back and opens Fragment_ViewPage at position 0;
			// for the invite list, it opens the invite screen if App.isSign passes.
			if (index == 2 || index == 3) {
				UtilsFragment.newInstance().back(getActivity());
				UtilsFragment.newInstance().addFragment(getActivity(),
						Fragment_ViewPage.instance(0, null), true);

			} else {
				if (App.isSign(getActivity(), true))
					UtilsFragment.newInstance().addFragment(getActivity(),
							Fragment_InviteFriends.instance(), true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The last page number the server confirmed; seturl's parameter shadows it, and it changes
	 * only on a successful response.
	 */
	private int page;

	private List<MyFriendInfoBean.MyFriendInfoData.MyFriendInfo> list;

	/**
	 * Becomes true once the server reports the last page or an empty page, which stops
	 * onScrollToLast and lazyLoad from asking for more.
	 */
	private boolean isDown;

	private void seturl(int page) {
		// Any page number below 1 is sent as page 1.
		if (page < 1)
			page = 1;
		// Cleared before each request so that a fresh load can page again; only the answer can set
		// it back.
		isDown = false;
		Map<String, RequestParams> map;

		if (index == 2) {
			map = UtilsUrl.postPay_rebate(page);
		} else if (index == 3) {
			map = UtilsUrl.postFirstpay(page);
		} else {
			map = UtilsUrl.postInvite_rebate(page);
		}

		for (String url : map.keySet()) {
			HttpManager.post(map.get(url), url,
					new SimpleRequestCallback<String>(false, this) {

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
							listview.setFooterShown(false);
							listview.onRefreshComplete();
							// A failed request keeps any records already shown; only with an empty
							// list does the frame get a retry that starts over at page 1.
							if (list.size() > 0) {
								listview.setMode(PullToRefreshBase.Mode.BOTH);
								listview.setFooterShown(list.size() >= 20);
								mFrameView.delayShowContainer(true);
							} else {
								mFrameView.setRepeatRunnable(new Runnable() {
									@Override
									public void run() {
										mFrameView.setProgressShown(true);
										Fragment_MyFriendInfo.this.page = 1;
										seturl(Fragment_MyFriendInfo.this.page);
									}
								});
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);

							Logout.log("postToday:" + responseInfo.result);
							MyFriendInfoBean bean = UtilsJson.getObject(
									responseInfo.result, MyFriendInfoBean.class);
							if (bean != null) {
								if (bean.getStatus() == 1) {
									if (bean.getData().getCount() > 0) {

										// Server page 1 replaces the list and later pages append
										// to it; for example, with 20 records and page 1 held,
										// pull-up requests page 2, and its records bring the list
										// to 40.
										if (bean.getData().getPage() == 1) {
											list = bean.getData().getData();
										} else {
											list.addAll(bean.getData()
													.getData());
										}
										adapter.notifyDataSetChanged(list);

										Fragment_MyFriendInfo.this.page = bean
												.getData().getPage();
										// When the page number reaches total_pages, for example
										// page 3 of 3, the list is marked complete and the footer
										// reads no more.
										if (bean.getData().getPage() >= bean
												.getData().getTotal_pages()) {
											isDown = true;
											listview.setLoadText(R.string.no_more);
											listview.setFooterShown(list.size() >= 20);
										}
									} else {
										isDown = true;
										// An empty first page leaves no records, so the old
										// ones go too.
										if (bean.getData().getPage() == 1) {
											list.clear();
											adapter.notifyDataSetChanged(list);
										}
									}
								} else {
									listview.setFooterShown(false);
									UtilsToast
											.toastShort(R.string.network_failure);
								}
							} else {
								listview.setFooterShown(false);
								UtilsToast
										.toastShort(R.string.network_failure);
							}
							listview.onRefreshComplete();
							// With records present, the list is shown. An empty finished list
							// shows the empty view, whose click reloads page 1. Otherwise, as
							// after a rejected status, a retry prompt starts over at page 1.
							if (list.size() > 0) {
								listview.setMode(PullToRefreshBase.Mode.BOTH);
								mFrameView.delayShowContainer(true);
							} else if (isDown) {
								mFrameView.setEmptyShown(true);
								mFrameView
										.setEmptyListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Fragment_MyFriendInfo.this.page = 1;
												seturl(Fragment_MyFriendInfo.this.page);
											}
										});
							} else {
								mFrameView.setRepeatRunnable(new Runnable() {
									@Override
									public void run() {
										mFrameView.setProgressShown(true);
										Fragment_MyFriendInfo.this.page = 1;
										seturl(Fragment_MyFriendInfo.this.page);
									}
								});
							}
						}
					});
		}

	}

	@Override
	public void OnNavigation(int kind, Bundle data) {
	}

	@Override
	public void onScrollToLast(int position) {
		// No automatic load happens for lists under 20 records or once isDown is set.
		if (list.size() < 20 || isDown) {
			return;
		}
		// Loads the next page when the visible position is within the last three records; with 20
		// records, that is position 17 or later.
		if (position >= list.size() - 3) {
			if (!listview.isRefreshing())
				listview.setRefreshing(3, false);
		}

	}
}
