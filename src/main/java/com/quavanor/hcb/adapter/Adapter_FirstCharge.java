/*
 * Lists first-charge offers for a fragment and lets the user claim one with the row's grab button.
 * Each bind reports its position to scrollToLastCallBack, fills the row from the current list, and
 * sets the button from index and the entry's buying flag. A claim posts postBuying for the entry's
 * id and shows a Dialog_FirstCharge with the result. On status 1 it also passes the row's
 * position, new num and total to the fragment, which must implement OnNavigationLitener.
 */
package com.quavanor.hcb.adapter;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.bean.BuyingBean;
import com.quavanor.hcb.bean.FirstChargeBean;
import com.quavanor.hcb.dialog.Dialog_FirstCharge;
import com.quavanor.hcb.fragment.Fragment_MyFriend;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.litener.OnNavigationLitener;
import com.quavanor.hcb.litener.ScrollToLastCallBack;
import com.quavanor.hcb.utils.ImageLoaderHelper;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsFormat;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.utils.UtilsUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Adapter_FirstCharge extends BaseAdapter {
	private Fragment fragment;
	private List<FirstChargeBean.FirstChargedata.FirstChargeInfo> list;
	private ScrollToLastCallBack scrollToLastCallBack;
	/**
	 * When this is 2, every row's button is disabled, whatever the entry's buying flag says.
	 */
	private int index;

	public Adapter_FirstCharge(Fragment fragment,
			ScrollToLastCallBack scrollToLastCallBack, int index) {
		this.fragment = fragment;
		this.list = new ArrayList<FirstChargeBean.FirstChargedata.FirstChargeInfo>();
		this.scrollToLastCallBack = scrollToLastCallBack;
		this.index = index;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(fragment.getActivity(),
							R.layout.fragment_firstcharge_item, null);
			holder.firstcharge_iv = (ImageView) convertView
					.findViewById(R.id.firstcharge_iv);
			holder.firstcharge_name = (TextView) convertView
					.findViewById(R.id.firstcharge_name);
			holder.firstcharge_info = (TextView) convertView
					.findViewById(R.id.firstcharge_info);
			holder.firstcharge_price = (TextView) convertView
					.findViewById(R.id.firstcharge_price);
			holder.firstcharge_original_price = (TextView) convertView
					.findViewById(R.id.firstcharge_original_price);
			holder.firstcharge_pb = (ProgressBar) convertView
					.findViewById(R.id.firstcharge_pb);
			holder.firstcharge_surplus = (TextView) convertView
					.findViewById(R.id.firstcharge_surplus);
			holder.firstcharge_bt = (TextView) convertView
					.findViewById(R.id.firstcharge_bt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Called for every bound position before binding, so the owner can see when the last row
		// comes into view.
		scrollToLastCallBack.onScrollToLast(position);
		FirstChargeBean.FirstChargedata.FirstChargeInfo info = list.get(position);
		ImageLoaderHelper.get().disPlayImage(holder.firstcharge_iv,
				info.getCover());
		holder.firstcharge_name.setText(info.getName());
		holder.firstcharge_info.setText(info.getDescription());
		holder.firstcharge_price.setText("￥" + info.getPrice());
		holder.firstcharge_original_price.setText("￥"
				+ info.getOriginal_price());
		// setFlags sets the paint's whole flag set to strike-through, the same value on every bind
		// of a recycled row.
		holder.firstcharge_original_price.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		// Max is set first because setProgress clamps to the current max. With total 50 and num
		// 20, the bar fills two fifths.
		holder.firstcharge_pb.setMax(info.getTotal());
		holder.firstcharge_pb.setProgress(info.getNum());
		holder.firstcharge_surplus.setText(String.format(App.getAppResource()
				.getString(R.string.surplus),
				UtilsFormat.bytesize(info.getTotal(), info.getNum(), "#0")));
		if (index == 2) {
			holder.firstcharge_bt.setEnabled(false);
		} else {
			// A buying value of "1" marks the offer as already taken: the button shows grab2 and
			// is disabled. Any other value, or null, enables it.
			if (list.get(position).getBuying() != null
					&& "1".equals(list.get(position).getBuying())) {
				holder.firstcharge_bt.setText(R.string.grab2);
				holder.firstcharge_bt.setEnabled(false);
			} else {
				holder.firstcharge_bt.setEnabled(true);
				holder.firstcharge_bt.setText(R.string.grab);
				// A new listener is set on each bind, because a recycled row would otherwise claim
				// the position it showed before.
				holder.firstcharge_bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A claim needs a signed-in user and is dropped when isFastClick reports a
						// repeated tap.
						if (App.isSign(fragment.getActivity(), true)) {
							if (!UtilsToast.isFastClick()) {
								seturl(position);
							}
						}
					}
				});
			}
		}
		return convertView;
	}

	private void seturl(final int position) {
		// Sends one request per URL key returned for this entry's id. position is captured so the
		// response can be reported against this row.
		Map<String, RequestParams> postBuying = UtilsUrl.postBuying(list.get(
				position).getId());
		for (String url : postBuying.keySet()) {
			HttpManager.post(postBuying.get(url), url,
					new SimpleRequestCallback<String>(true, fragment) {

						@Override
						public void onFailure(HttpException error, String msg) {
							super.onFailure(error, msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							Logout.log(responseInfo.result);
							BuyingBean bean = UtilsJson.getObject(responseInfo.result,
									BuyingBean.class);
							// The response is dropped when the fragment is detached or hidden from
							// the user, so no dialog opens on a fragment without an activity.
							if (!fragment.isAdded()
									|| !fragment.getUserVisibleHint())
								return;
							if (bean != null) {
								// Status 1 shows the congratulations dialog, formatted with the
								// original price and the name. Its confirm action opens
								// Fragment_MyFriend.instance(2) for a signed-in user.
								if (bean.getStatus() == 1) {
									Dialog_FirstCharge dialog = new Dialog_FirstCharge(
											fragment.getActivity(),
											String.format(
													App.getAppResource()
															.getString(
																	R.string.congratulations),
													bean.getData()
															.getOriginal_price(),
													bean.getData().getName()),
											bean.getData().getOriginal_price(),
											true);
									dialog.show();
									dialog.setOnDialogClick(new Dialog_FirstCharge.OnDialogClick() {

										@Override
										public void setOnSuccess() {
											if (App.isSign(
													fragment.getActivity(), true)) {
												UtilsFragment
														.newInstance()
														.addFragment(
																fragment.getActivity(),
																Fragment_MyFriend
																		.instance(2),
																true);
											}
										}
									});
									// position, sum and total let the fragment update just this
									// row from the server's new num and total.
									Bundle bundle = new Bundle();
									bundle.putInt("position", position);
									bundle.putInt("sum", bean.getData()
											.getNum());
									bundle.putInt("total", bean.getData()
											.getTotal());
									Logout.log("position:" + position);
									((OnNavigationLitener) fragment)
											.OnNavigation(OnNavigationLitener.RECEIVESUCCESS, bundle);
								} else {
									// Any other status shows the server's info text in a failure
									// dialog.
									Dialog_FirstCharge dialog = new Dialog_FirstCharge(
											fragment.getActivity(),
											bean.getInfo(), null, false);
									dialog.show();
								}
							} else {
								// An unparsable response still shows a failure dialog, with null
								// text.
								Dialog_FirstCharge dialog = new Dialog_FirstCharge(
										fragment.getActivity(), null, null,
										false);
								dialog.show();
							}
						}

					});
		}

	}

	/**
	 * Keeps the caller's list object itself, so later changes to it appear on the next refresh. A
	 * null list would fail in getCount.
	 */
	public void notifyDataSetChanged(List<FirstChargeBean.FirstChargedata.FirstChargeInfo> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView firstcharge_iv;
		TextView firstcharge_name, firstcharge_info, firstcharge_price,
				firstcharge_original_price, firstcharge_surplus;
		ProgressBar firstcharge_pb;
		TextView firstcharge_bt;

	}

}
