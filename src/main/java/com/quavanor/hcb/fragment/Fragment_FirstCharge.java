/*
 * Shows a paged, pull-to-refresh list of first-charge entries for the index passed at creation.
 * lazyLoad builds the adapter and loads page 1 the first time the fragment is visible with an
 * empty list. Pull-down reloads page 1, while pull-up, the footer retry and onScrollToLast fetch
 * page + 1. Each reply in seturl either replaces the shared list (server page 1) or appends to it,
 * then updates page, the isDown end flag and which FrameView state shows: list, empty view or
 * retry. OnNavigation resets the list on UPDATE_SIGN and patches one row on RECEIVESUCCESS.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.adapter.Adapter_FirstCharge;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.bean.FirstChargeBean;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.litener.ScrollToLastCallBack;
import com.quavanor.hcb.utils.Logout;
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

public class Fragment_FirstCharge extends BaseFragment implements ScrollToLastCallBack {

	// 控件
	@ViewInject(id = R.id.fv_frame)
	private FrameView mFrameView;

	@ViewInject(id = R.id.listview2)
	private PullToRefreshListView2 listview;

	// 适配器
	private Adapter_FirstCharge adapter;
	// 全局参数
	private int index;
	/**
	 * Last page number the server reported; only a successful reply with records advances it.
	 */
	private int page;
	/**
	 * True once the server reports the last page or an empty page; it blocks scroll-triggered
	 * loading and picks the empty view over the retry view. Cleared at the start of every request.
	 */
	private boolean isDown;
	// 全局集合
	private List<FirstChargeBean.FirstChargedata.FirstChargeInfo> list;

	/**
	 * The index travels in the arguments, and lazyLoad reads it back from there.
	 */
	public static Fragment_FirstCharge instance(int index) {
		Fragment_FirstCharge f = new Fragment_FirstCharge();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_firstcharge, container, false);
		ViewHelper.inject(this, view);
		
		// new 集合
		list = new ArrayList<FirstChargeBean.FirstChargedata.FirstChargeInfo>();
		// 加载
		mFrameView.setProgressShown(true);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/** 列表 **/
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page stays until the answer comes, so a failed pull-down adds no page twice.
				seturl(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The footer shows only once at least 20 rows are loaded, the same threshold used
				// in seturl and onScrollToLast.
				listview.setFooterShown(list.size() >= 20);
				listview.setLoadText(R.string.loading);
				seturl(page + 1);
			}
		});
		// Retrying from the footer repeats the pull-up load.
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
	public void onClick(View view) {}


	@Override
	public void OnNavigation(int func, Bundle bundle) {
		switch (func) {
		case UPDATE_SIGN:
			// Clears the rows and shows the progress view before requesting page 1 again, so
			// seturl reads the current sign-in state for a fresh list.
			if (isVisible) {
				listview.setMode(PullToRefreshBase.Mode.DISABLED);
				listview.setFooterShown(false);
				mFrameView.setProgressShown(true);

				list = new ArrayList<FirstChargeBean.FirstChargedata.FirstChargeInfo>();
				adapter.notifyDataSetChanged(list);

				page = 1;
				seturl(page);
			}
			break;
		case RECEIVESUCCESS:
			if (isVisible && list != null && list.size() > 0) {
				// The bundle's position indexes list directly, so it must lie within 0 to size-1;
				// that row's buying becomes "1" and its num and total take the passed sum and
				// total.
				FirstChargeBean.FirstChargedata.FirstChargeInfo info = list.get(bundle.getInt("position"));
				info.setBuying("1");
				info.setNum(bundle.getInt("sum"));
				info.setTotal(bundle.getInt("total"));
				adapter.notifyDataSetChanged(list);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void lazyLoad(boolean isVisible) {
		if (isVisible) {
			// 0 is also the unset value, so the argument is reread while index is 0; a real index
			// of 0 simply rereads 0 each time.
			if (index == 0) {
				index = getArguments().getInt("index");
			}
			// Only a visible pass with no rows builds the adapter and loads; later visits keep the
			// current list.
			if (list == null || list.size() <= 0) {

				listview.setMode(PullToRefreshBase.Mode.DISABLED);
				listview.setFooterShown(false);
				mFrameView.setProgressShown(true);

				adapter = new Adapter_FirstCharge(this, this, index);
				listview.setAdapter(adapter);

				page = 1;

				list = new ArrayList<FirstChargeBean.FirstChargedata.FirstChargeInfo>();
				seturl(page);
			}
		}
	}

	/** 请求列表 **/
	private void seturl(int pageNo) {
		// Values below 1 are clamped, so page 0 or a negative page requests page 1.
		if (pageNo < 1) {
			pageNo = 1;
		}
		isDown = false;
		// The token is sent only when App reports a signed-in user; otherwise null goes in.
		Map<String, RequestParams> params = UtilsUrl.postToday(index, pageNo, App.isSign(getActivity(), false) ? App.getUserInfo().getToken() : null);
		for (String url : params.keySet()) {
			HttpManager.post(params.get(url), url, new SimpleRequestCallback<String>(false, this) {

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					listview.setFooterShown(false);
					listview.onRefreshComplete();
					// A failure with rows already shown keeps them and re-enables both pull
					// directions; with none, the FrameView offers a retry that restarts from page
					// 1.
					if (list.size() > 0) {
						listview.setMode(PullToRefreshBase.Mode.BOTH);
						listview.setFooterShown(list.size() >= 20);
						mFrameView.delayShowContainer(true);
					} else {
						mFrameView.setRepeatRunnable(new Runnable() {
							@Override
							public void run() {
								mFrameView.setProgressShown(true);
								page = 1;
								seturl(page);
							}
						});
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Logout.log("postToday:" + responseInfo.result);
					FirstChargeBean bean = UtilsJson.getObject(responseInfo.result, FirstChargeBean.class);
					if (bean != null) {
						if (bean.getStatus() == 1) {
							if (bean.getData().getCount()>0) {
								// The server's page, not the requested one, decides replace or
								// append: page 1 replaces the list, later pages add to it, so
								// pages 1 and 2 of 20 records each give 40 rows.
								if(bean.getData().getPage()==1){
									list = bean.getData().getData();
								}else{
									list.addAll(bean.getData().getData());
								}
								adapter.notifyDataSetChanged(list);
								
								page = bean.getData().getPage();
								
								// Reaching total_pages ends paging: with page 3 of 3, isDown turns
								// true and the footer shows the no-more text if at least 20 rows
								// exist.
								if(bean.getData().getPage()>=bean.getData().getTotal_pages()){
									isDown = true;
									listview.setLoadText(R.string.no_more);
									listview.setFooterShown(list.size() >= 20);
								}
							}else{
								isDown = true;
								// An empty first page leaves no records, so the old ones go too.
								if(bean.getData().getPage()==1){
									list.clear();
									adapter.notifyDataSetChanged(list);
								}
							}
						}else{
							listview.setFooterShown(false);
							UtilsToast.toastShort(R.string.network_failure);
						}
					}else{
						listview.setFooterShown(false);
						UtilsToast.toastShort(R.string.network_failure);
					}
					listview.onRefreshComplete();
					// With rows, the list shows with both pulls enabled; with none and isDown set,
					// the empty view shows and a tap reloads page 1; with none after a bad reply,
					// the retry view shows.
					if (list.size() > 0) {
						listview.setMode(PullToRefreshBase.Mode.BOTH);
						mFrameView.delayShowContainer(true);
					} else if(isDown){
						mFrameView.setEmptyShown(true);
						mFrameView.setEmptyListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								page = 1;
								seturl(page);
							}
						});
					}else{
						mFrameView.setRepeatRunnable(new Runnable() {
							@Override
							public void run() {
								mFrameView.setProgressShown(true);
								page = 1;
								seturl(page);
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void onScrollToLast(int position) {
		// Auto-loads only with at least 20 rows and more pages left, once position is within the
		// last three rows: with 20 rows, positions 17 and up trigger it, unless a refresh is
		// already running.
		if(list.size() >=20&&!isDown){
			if(position >= list.size() - 3){
				if(!listview.isRefreshing()){
					listview.setRefreshing(3, false);
				}
			}
		}
	}
}
