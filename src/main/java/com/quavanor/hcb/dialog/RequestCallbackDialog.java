/*
 * A loading dialog, in the app's dialog style with the request layout, shown while a request runs.
 * Its cancel listener passes a fixed message to the optional task, so the caller learns that the
 * user backed out. A plain dismiss() does not trigger the listener.
 */
package com.quavanor.hcb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quavanor.hcb.R;
import com.quavanor.hcb.task.Task;

/**
 * 请求时的加载框。用户取消（返回键）时，task 不为 null 则收到一条提示。
 */
public class RequestCallbackDialog extends Dialog {

	public RequestCallbackDialog(Context context, final Task<String> task) {
		super(context, R.style.dialog);
		// cancel() dismisses first, so the task runs once the dialog is already closed.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.run("已取消请求");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set in onCreate, which runs when the dialog is first shown, not in the
		// constructor.
		setContentView(R.layout.dialog_request);
	}

	public boolean isShow() {
		return isShowing();
	}
}
