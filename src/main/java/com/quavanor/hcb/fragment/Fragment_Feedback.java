/*
 * Lets the user type feedback of up to ten lines, with a 140-character counter, and posts it to
 * the server. The text watcher set up in onActivityCreated keeps a live n/140 counter and trims
 * input that runs past ten lines. onClick hides the keyboard, checks the trimmed text and sends
 * it. A reply with status 1 closes the fragment, while any other status shows the server's info
 * text or a fallback toast.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavanor.hcb.R;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsInputMethod;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.widget.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class Fragment_Feedback extends BaseFragment {

	@ViewInject(id = R.id.actionbar)
	private ActionBar actionBar;

	@ViewInject(id = R.id.feedback_tv)
	private TextView feedback_tv;


	@ViewInject(id = R.id.feedback_et)
	private EditText feedback_et;
	

	@ViewInject(click = true, id = R.id.feedback_bt)
	private TextView feedback_bt;
	
	public static Fragment_Feedback instance() {
		Fragment_Feedback f = new Fragment_Feedback();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, container, false);
		ViewHelper.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		title();
		
		feedback_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// start+count is the end of the changed range, so the warning shows whenever an
				// edit reaches position 140, e.g. typing at start 139 with count 1; the text
				// itself is not cut here.
				if((start+count)>=140){
					UtilsToast.toastShort("最多输入140个字符~！");
				}
				// Counts the whole current text, not just the change, so 12 characters show as
				// 12/140.
				feedback_tv.setText(feedback_et.getText().toString().length() + "/140");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// setText below fires this watcher again, so one character is dropped per pass
				// until the text fits in ten lines.
				if (feedback_et.getLineCount() > 10) {
					String content = s.toString();
					int selectionstart = feedback_et.getSelectionStart();
					int selectionEnd = feedback_et.getSelectionEnd();
					// With a plain caret strictly inside the text, the character just before it is
					// removed (a caret at 20 in a 50-character text drops index 19); with a
					// selection, or a caret at the start or end, the last character is dropped
					// instead.
					if (selectionstart == selectionEnd && selectionstart < content.length() && selectionstart >= 1) {
						content = content.substring(0, selectionstart - 1) + content.substring(selectionstart);
					} else {
						content = content.substring(0, s.length() - 1);
					}
					feedback_et.setText(content);
					// Moves the caret to the end of the shortened text after setText has replaced
					// it.
					feedback_et.setSelection(feedback_et.getText().length());
				}
			}
		});
	}
	

	/**标题栏**/
	private void title() {
		actionBar.setTitleText(R.string.feedback);
		actionBar.addLeftImageView(R.drawable.back);
		actionBar.setLeftViewListener(this);
	}

	
	/**点击事件**/
	@Override
	public void onClick(View view) {
		// Runs for every click, before the branch is chosen.
		UtilsInputMethod.hideSoftInput(getActivity());
		switch (view.getId()) {
		
		case R.id.actionbar_left_view_click:
			// 返回
			UtilsFragment.newInstance().removeFragment(getActivity());
			break;
		case R.id.feedback_bt:
			//提交
			if (TextUtils.isEmpty(feedback_et.getText().toString().trim())) {
				UtilsToast.toastShort("写点啥呗~！");
				return;
			}
			String content = feedback_et.getText().toString().trim();
			
			// One POST goes out per URL entry returned for the trimmed text.
			Map<String, RequestParams> params = UtilsUrl.postFeedback(content);
			for (String url : params.keySet()) {
				HttpManager.post(params.get(url), url, new SimpleRequestCallback<String>(true, this) {
	
					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
					}
	
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						Logout.log("postFeedback:" + responseInfo.result);
						
						try {
							// A reply missing status or info throws JSONException, which is only
							// printed, so no toast appears and the fragment stays open.
							JSONObject json = new JSONObject(responseInfo.result);
							int status = json.getInt("status");
							String info = json.getString("info");
							if(status==1){
								UtilsToast.toastShort("提交成功~！");
								UtilsFragment.newInstance().removeFragment(getActivity());
							}else{
								// An empty info falls back to the generic failure toast.
								if(info!=null&&!"".equals(info)){
									UtilsToast.toastShort(info);
								}else{
									UtilsToast.toastShort("提交失败~！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void OnNavigation(int func, Bundle bundle) {
	}

	@Override
	protected void lazyLoad(boolean isVisible) {}
}
