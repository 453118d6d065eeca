/*
 * Shows three QQ contact numbers fetched from the server and copies one to the clipboard when its
 * row is tapped. Each time the fragment turns visible, lazyLoad waits 500 ms and then seturl posts
 * the about request. A reply with status 1 fills the shared data field, and setview writes the
 * numbers into the three rows. onClick reads that same data field, so taps before a good reply
 * copy nothing. The back button in the action bar removes the fragment.
 */
package com.quavanor.hcb.fragment;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.hcb.R;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.bean.AboutBean;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.widget.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

/**
 * 联系我们
 * 
 */
public class Fragment_ContactUs extends BaseFragment{

	@ViewInject(id = R.id.actionbar)
	private ActionBar actionBar;

	@ViewInject(id = R.id.about_edition)
	private TextView about_edition;
	//客服QQ
	@ViewInject(click = true, id = R.id.us1)
	private TextView us1;
	//商务QQ
	@ViewInject(click = true, id = R.id.us2)
	private TextView us2;
	//QQ群
	@ViewInject(click = true, id = R.id.us3)
	private TextView us3;
	
	// 全局参数
	private AboutBean.AboutInfo data;
	/**
	 * Set in onActivityCreated and used by each copy branch of onClick.
	 */
	private ClipboardManager clipboard;
	
	
	public static Fragment_ContactUs instance() {
		Fragment_ContactUs f = new Fragment_ContactUs();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contactus, container, false);
		ViewHelper.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		actionBar.setTitleText(R.string.contact_us);
		actionBar.addLeftImageView(R.drawable.back);
		actionBar.setLeftViewListener(this);

		clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**联网**/
	private void seturl() {
		
		// UtilsUrl.postAbout gives URL-to-parameters pairs and one POST goes out per entry, so
		// each successful reply overwrites data and redraws the rows.
		Map<String, RequestParams> params = UtilsUrl.postAbout();
		for (String url : params.keySet()) {
			HttpManager.post(params.get(url), url, new SimpleRequestCallback<String>(true, this) {
				// Failures are ignored: data keeps its last value and the rows keep their current
				// text.
				@Override
				public void onFailure(HttpException error, String msg) {}
	
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					super.onSuccess(responseInfo);
					Logout.log("postAbout:" + responseInfo.result);
					AboutBean bean = UtilsJson.getObject(responseInfo.result, AboutBean.class);
					// A reply that does not parse, or has any status other than 1, changes
					// nothing.
					if (bean != null) {
						if (bean.getStatus() == 1) {
							data = bean.getData();
							setview();
						}
					}
				}
			});
		}
	}
	
	/**设置界面**/
	private void setview(){
		// Each number sits inside u tags, so Html.fromHtml draws it underlined after the QQ:
		// prefix; a service number of 12345 reads QQ:12345 with the digits underlined.
		us1.setText(Html.fromHtml("QQ:<u>"+data.getService_qq()+"</u>"));
		us2.setText(Html.fromHtml("QQ:<u>"+data.getBusiness_qq()+"</u>"));
		us3.setText(Html.fromHtml("QQ:<u>"+data.getGroup_qq()+"</u>"));
	}
	
	
	/**点击事件**/
	@SuppressLint("NewApi")@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.actionbar_left_view_click:
			// 返回
			UtilsFragment.newInstance().removeFragment(getActivity());
			break;
		case R.id.us1:
			// Copying needs loaded data and a non-empty number, otherwise the tap does nothing and
			// shows no toast; the two branches below follow the same rule.
			if(data!=null){
				if(data.getService_qq()!=null&&!"".equals(data.getService_qq())){
					clipboard.setText(data.getService_qq());
					UtilsToast.toastShort("复制客服QQ成功~！");
				}
			}
			break;
		case R.id.us2:
			if(data!=null){
				if(data.getBusiness_qq()!=null&&!"".equals(data.getBusiness_qq())){
					clipboard.setText(data.getBusiness_qq());
					UtilsToast.toastShort("复制商务QQ成功~！");
				}
			}
			break;
		case R.id.us3:
			if(data!=null){
				if(data.getGroup_qq()!=null&&!"".equals(data.getGroup_qq())){
					clipboard.setText(data.getGroup_qq());
					UtilsToast.toastShort("复制QQ群成功~！");
				}
			}
			break;
		
		default:
			break;
		}
	}


	@Override
	public void OnNavigation(int func, Bundle bundle) {}

	@Override
	protected void lazyLoad(boolean isVisible) {
		if (isVisible) {
			// The Handler binds to the calling thread's looper, so seturl runs there 500 ms later,
			// and each time the fragment turns visible a fresh request is made.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					seturl();
				}
			}, 500);
		}
	}
}
