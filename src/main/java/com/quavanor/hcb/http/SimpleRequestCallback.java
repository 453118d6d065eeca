/*
 * Wraps an HTTP request callback so it can show a progress dialog while the request runs, and
 * closes that dialog on success, failure or cancel. It is built with either a Fragment or an
 * Activity. Subclasses that override these callbacks need to call super, or the dialog stays open.
 */
package com.quavanor.hcb.http;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.quavanor.hcb.R;
import com.quavanor.hcb.dialog.RequestCallbackDialog;
import com.quavanor.hcb.task.Task;
import com.quavanor.hcb.utils.UtilsToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 设置请求回调封装类
 */
public class SimpleRequestCallback<T> extends RequestCallBack<T> {

	private Fragment fragment;
	private Activity activity;
	private RequestCallbackDialog requestDialog;

	public SimpleRequestCallback() {
	}
	
	/**
	 * When show is true the fragment must already be attached, since its activity hosts the
	 * dialog. Touches outside the dialog do not close it.
	 */
	public SimpleRequestCallback(boolean show,Fragment fragment) {
		this.fragment = fragment;
		if (show) {
			requestDialog = new RequestCallbackDialog(this.fragment.getActivity(), task());
			requestDialog.setCanceledOnTouchOutside(false);
			requestDialog.show();
		}
	}
	
	public SimpleRequestCallback(boolean show,Activity activity) {
		this.activity = activity;
		if (show) {
			requestDialog = new RequestCallbackDialog(this.activity, task());
			requestDialog.setCanceledOnTouchOutside(false);
			requestDialog.show();
		}
	}

	private Task<String> task() {
		return new Task<String>() {
			@Override
			public void run(String t) {
				UtilsToast.toastShort(t);
				// Cancelling from the dialog goes through onCancelled, which closes the dialog.
				SimpleRequestCallback.this.onCancelled();
			}
		};
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		closeRequestDialog();
	}

	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		closeRequestDialog();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// The failure toast appears only while the owning fragment is visible and marked
		// user-visible, or while the owning activity is not finishing.
		if((fragment != null && fragment.isVisible() && fragment.getUserVisibleHint()) || (activity != null && !activity.isFinishing())){
			UtilsToast.toastShort(R.string.network_failure);
		}
		closeRequestDialog();
	}
	
	/**
	 * 关闭请求弹出框
	 */
	public void closeRequestDialog(){
		// The isShow check means a second close, such as a failure after a cancel, does nothing.
		if (requestDialog != null && requestDialog.isShow()) {
			requestDialog.dismiss();
		}
	}
	
}
