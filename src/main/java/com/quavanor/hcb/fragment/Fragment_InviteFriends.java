/*
 * Shows the invite-friends screen: three invite statistics loaded from the server, plus buttons
 * for the invitation rules page, a share dialog and the user's friend list. seturl fetches the
 * statistics only when lazyLoad reports the fragment visible and nothing has loaded yet. A
 * successful answer is kept in data and written to the three text views by setview. The back arrow
 * in the action bar removes this fragment.
 */
package com.quavanor.hcb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.bean.InviteFriendsBean;
import com.quavanor.hcb.dialog.ShareDialog;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsDisplayMetrics;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.widget.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

public class Fragment_InviteFriends extends BaseFragment {

	public static Fragment_InviteFriends instance() {
		Fragment_InviteFriends fragment = new Fragment_InviteFriends();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_invitefriends,
				container, false);
		ViewHelper.inject(this, contentView);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		title();
		init();
	}

	@Override
	protected void lazyLoad(boolean isVisible) {
		// data stays null after a failed or rejected request, so each later time the fragment
		// becomes visible another fetch is tried; once data is set, lazyLoad starts no more
		// fetches.
		if (isVisible && data == null) {
			// The fetch starts 500 ms later, posted to a Handler on the calling thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					seturl();
				}
			}, 500);

		}
	}

	private void init() {
		// The header view's height comes from UtilsDisplayMetrics.getProportionHeight with 72 and
		// 59, and it is set before the view is first laid out.
		int height = UtilsDisplayMetrics.getProportionHeight(72.0F, 59.0F);
		invite_fl.getLayoutParams().height = height;
	}

	@ViewInject(id = R.id.actionbar)
	private ActionBar actionBar;

	private void title() {
		actionBar.setTitleText(R.string.home_title3);
		actionBar.addLeftImageView(R.drawable.back);
		actionBar.setLeftViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_view_click:
			UtilsFragment.newInstance().removeFragment(getActivity());
			break;
		case R.id.invite_gz:
			UtilsFragment
					.newInstance()
					.addFragment(
							getActivity(),
							FragmentWeb.instance(
									UtilsUrl.getRule(),
									App.getAppResource().getString(
											R.string.invitation_rules)),
							true);
			break;

		case R.id.invite_btyq:
			Intent intent = new Intent(getActivity(), ShareDialog.class);
			startActivity(intent);
			
			break;
		case R.id.invite_btck:
			// The friend list opens only when App.isSign passes for this activity, with its first
			// tab selected.
			if (App.isSign(getActivity(), true))
				UtilsFragment.newInstance().addFragment(getActivity(),
						Fragment_MyFriend.instance(0), true);
			break;

		default:
			break;
		}
	}

	@ViewInject(id = R.id.invite_fl)
	private View invite_fl;

	@ViewInject(id = R.id.invite_todays)
	private TextView invite_todays;

	@ViewInject(id = R.id.invite_friends)
	private TextView invite_friends;

	@ViewInject(id = R.id.invite_accumulated)
	private TextView invite_accumulated;

	private InviteFriendsBean.InviteFriends data;

	private void seturl() {
		// Each map key is a request URL and its value holds that URL's parameters; every entry is
		// posted.
		Map<String, RequestParams> map = UtilsUrl.postInvite_rebate_stat();
		for (String url : map.keySet()) {
			HttpManager.post(map.get(url), url, new SimpleRequestCallback<String>(
					true, this) {
				
				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Logout.log("postInvite_rebate_stat:" + responseInfo.result);

					InviteFriendsBean bean = UtilsJson.getObject(responseInfo.result,
							InviteFriendsBean.class);
					if (bean != null) {

						// Only status 1 counts as success; any other status, or a body that does
						// not parse to a bean, shows the network failure toast and leaves data
						// unchanged.
						if (bean.getStatus() == 1) {
							data = bean.getData();
							setview();
						} else {
							UtilsToast.toastShort(R.string.network_failure);
						}
					} else {
						UtilsToast.toastShort(R.string.network_failure);
					}
				}

			});
		}
	}

	@ViewInject(click = true, id = R.id.invite_gz)
	private View invite_gz;

	@ViewInject(click = true, id = R.id.invite_btyq)
	private View invite_btyq;

	@ViewInject(click = true, id = R.id.invite_btck)
	private View invite_btck;

	private void setview() {
		// Reached only after data has been set from a status 1 response, so the fields read here
		// come from the latest successful answer.
		invite_todays.setText(data.getToday_amount());
		invite_friends.setText(data.getFriends());
		invite_accumulated.setText(data.getAmount());
	}

	@Override
	public void OnNavigation(int kind, Bundle data) {
	}

}
