/*
 * Shows a paged list of messages loaded by POST requests, with four ways to load more: pull-down
 * reloads page 1, while pull-up, the footer retry and scrolling near the end ask for the next
 * page. seturl sends one request for each entry that UtilsUrl.postNotes returns. Each response
 * replaces the list when it reports page 1 and appends to it otherwise, records that page, and
 * sets isDown once no further page exists. lazyLoad starts loading only while the list is empty.
 * The fields list, page and isDown are shared between the callbacks, the refresh listeners and
 * onScrollToLast.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.quavanor.hcb.R;
import com.quavanor.hcb.adapter.Adapter_MyMessage;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.bean.MyMessageBean;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.litener.ScrollToLastCallBack;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.widget.ActionBar;
import com.quavanor.hcb.widget.FrameView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Fragment_MyMessage extends BaseFragment implements ScrollToLastCallBack{
	
	public static Fragment_MyMessage instance()
	{
		Fragment_MyMessage fragment = new Fragment_MyMessage();
		
		return fragment;
	}
	
	@ViewInject(id=R.id.actionbar)
	private ActionBar actionBar;
	
	@ViewInject(id=R.id.listview2)
	private PullToRefreshListView2 listview;
	private Adapter_MyMessage adapter;
	
	@ViewInject(id=R.id.fv_frame)
	private FrameView mFrameView;

	/**
	 * The page number from the last successful response. lazyLoad and the retry actions reset it
	 * to 1, and next-page requests ask for page+1.
	 */
	private int page;
	/**
	 * Replaced by the response's own list when page 1 arrives, which is why the adapter is handed
	 * the list on every change.
	 */
	private List<MyMessageBean.MyMessageData.MyMessageInfo> list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mymessage, container, false);
		ViewHelper.inject(this, view);
		
		list = new ArrayList<MyMessageBean.MyMessageData.MyMessageInfo>();
		mFrameView.setProgressShown(true);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		title();
		
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always asks for page 1, and the response then replaces the list. page
				// keeps the last page loaded until then, so a failed pull-down adds no page twice.
				seturl(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The footer is shown only once at least 20 messages are loaded.
				listview.setFooterShown(list.size() >= 20);
				listview.setLoadText(R.string.loading);
				seturl((page+1));
			}
		});
		
		// The footer retry repeats the same next-page request as pull-up.
		listview.setFooterTryListener(new Runnable() {
			
			@Override
			public void run() {
				listview.setFooterShown(list.size() >= 20);
				listview.setLoadText(R.string.loading);
				seturl((page+1));
			}
		});
	}

	private void title()
	{
		actionBar.setTitleText(R.string.home_title6);
		actionBar.addLeftImageView(R.drawable.back);
		actionBar.setLeftViewListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_view_click:
			UtilsFragment.newInstance().removeFragment(getActivity());
			break;

		default:
			break;
		}
	}

	@Override
	public void OnNavigation(int type, Bundle data) {
		
	}
	
	@Override
	protected void lazyLoad(boolean isVisibleToUser) {
		if(isVisibleToUser)
		{
			// Loads only while no messages are held, so coming back to a fragment that already has
			// messages keeps them without a new request.
			if(list == null || list.size() <= 0)
			{
				// Pulls stay disabled until a response arrives with messages, which sets the mode
				// back to BOTH.
				listview.setMode(PullToRefreshBase.Mode.DISABLED);
				listview.setFooterShown(false);
				mFrameView.setProgressShown(true);
				adapter = new Adapter_MyMessage(this, this);
				listview.setAdapter(adapter);
				page = 1;
				list = new ArrayList<MyMessageBean.MyMessageData.MyMessageInfo>();
				seturl(page);
			}
		}
	}
	
	/**
	 * True when there are no more pages to load. It blocks the automatic load in onScrollToLast
	 * and is cleared at the start of each seturl call.
	 */
	private boolean isDown;
	
	public void seturl(int page)
	{
		// Clamps the page number, so 0 or a negative value requests page 1.
		if(page < 1)
			page = 1;
		isDown = false;
		Map<String, RequestParams> params = UtilsUrl.postNotes(page);
		Iterator<String> iter = params.keySet().iterator();
		while (iter.hasNext()) {
		    String key = iter.next();

		    // Each map key is passed as the second argument of its own request, and each response
		    // is handled in the same way.
		    HttpManager.post(params.get(key), key,new SimpleRequestCallback<String>(false, getActivity()) {
				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					listview.setFooterShown(false);
					listview.onRefreshComplete();
					// If messages are already shown, the list stays and pulls are enabled again.
					// If not, the frame's retry action reloads page 1.
					if(list.size() > 0)
					{
						listview.setMode(PullToRefreshBase.Mode.BOTH);
						listview.setFooterShown(list.size() >= 20);
						mFrameView.delayShowContainer(true);
					}else
						mFrameView.setRepeatRunnable(new Runnable() {
							
							@Override
							public void run() {
								mFrameView.setProgressShown(true);
								Fragment_MyMessage.this.page = 1;
								seturl(Fragment_MyMessage.this.page);
							}
						});
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Logout.log(responseInfo.result);
					MyMessageBean myMessageBean = UtilsJson.getObject(responseInfo.result, MyMessageBean.class);
					if(myMessageBean != null)
					{
						if(myMessageBean.getStatus() == 1)
						{
							if(myMessageBean.getData().getCount() > 0)
							{
								// Whether to replace or append is decided by the page number in
								// the response, not by the page that was requested.
								if(myMessageBean.getData().getPage() == 1)
									list = myMessageBean.getData().getData();
								else
									list.addAll(myMessageBean.getData().getData());
								adapter.notifyDataSetChanged(list);
								
								Fragment_MyMessage.this.page = myMessageBean.getData().getPage();
								
								// For example, page 3 of 3 total pages sets isDown and changes the
								// footer text to no_more.
								if(myMessageBean.getData().getPage() >= myMessageBean.getData().getTotal_pages())
								{
									isDown = true;
									listview.setLoadText(R.string.no_more);
									listview.setFooterShown(list.size() >= 20);
								}
							}else
							{
								// A count of 0 means there is nothing more to fetch, on any page.
								isDown = true;
								// An empty first page leaves no messages, so the old ones go too.
								if(myMessageBean.getData().getPage() == 1)
								{
									list.clear();
									adapter.notifyDataSetChanged(list);
								}
							}
						}else
						{
							listview.setFooterShown(false);
							UtilsToast.toastShort(R.string.network_failure);
						}
					}else
					{
						listview.setFooterShown(false);
						UtilsToast.toastShort(R.string.network_failure);
					}
					
					listview.onRefreshComplete();
					// A non-empty list shows the list. An empty list shows the empty view when
					// isDown is set, and tapping that view reloads page 1. Otherwise, as after a
					// bad status or a response that cannot be parsed, the frame gets a retry
					// action instead.
					if(list.size() > 0)
					{
						listview.setMode(PullToRefreshBase.Mode.BOTH);
						mFrameView.delayShowContainer(true);
					}else
					{
						if(isDown)
						{
							mFrameView.setEmptyShown(true);
							mFrameView.setEmptyListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Fragment_MyMessage.this.page = 1;
									seturl(Fragment_MyMessage.this.page);
								}
							});
						}else
						{
							mFrameView.setRepeatRunnable(new Runnable() {
								
								@Override
								public void run() {
									mFrameView.setProgressShown(true);
									Fragment_MyMessage.this.page = 1;
									seturl(Fragment_MyMessage.this.page);
								}
							});
						}
					}
				}
			});
		}
	}

	@Override
	public void onScrollToLast(int position) {
		// With 20 messages, position 17 meets 17 >= 20-3 and starts loading, while position 16
		// does not. Nothing starts when isDown is set or a refresh is already running.
		if(list.size()>=20&&!isDown&&position>=list.size()-3&&!listview.isRefreshing())
			listview.setRefreshing(3, false);
	}
}
