/*
 * A general prompt dialog with a title, message and two buttons. The constructor only stores its
 * arguments; initView applies them once the dialog is created. A null title, confirm text (qd) or
 * cancel text (qx) falls back to a string resource, and type 1 hides the cancel button. Either
 * button dismisses the dialog and then calls the matching listener method. Touching outside does
 * nothing, while any key-down dismisses the dialog and forwards the key. setContent and setTitle
 * update the views only once they exist. setDelete_quxiao and setDelete_queding use the views
 * directly, so they need the dialog to have been created first.
 */
package com.quavanor.hcb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavanor.hcb.R;

public class HcbDialog extends Dialog implements
        android.view.View.OnClickListener {
    private TextView delete_quxiao;
    private TextView delete_queding;
    private TextView dialog_content;
    private TextView dialog_title;
    private String content;
    private String title;
    private String qd;
    private String qx;
    private int type;

    public HcbDialog(Context context, String title, String content, int type, String qd, String qx) {
        super(context, R.style.dialog);
        this.content = content;
        this.title = title;
        this.type = type;
        this.qd = qd;
        this.qx = qx;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_system);
        initView();
    }

    private void initView() {
        // Outside touches are ignored, so only the two buttons or a key press close this dialog.
        setCanceledOnTouchOutside(false);
        dialog_content = (TextView) findViewById(R.id.dialog_content);
        delete_quxiao = (TextView) findViewById(R.id.delete_quxiao);
        delete_queding = (TextView) findViewById(R.id.delete_queding);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        delete_quxiao.setOnClickListener(this);
        delete_queding.setOnClickListener(this);
        dialog_content.setText(content);
        // Only type 1 hides cancel; any other value, such as 0 or 2, shows it.
        if (type == 1) {
            delete_quxiao.setVisibility(View.GONE);
        } else {
            delete_quxiao.setVisibility(View.VISIBLE);
        }
        // Only null selects the system_prompt resource; an empty title is shown as blank.
        if (title == null) {
            dialog_title.setText(R.string.system_prompt);
        } else {
            dialog_title.setText(title);
        }
        if (qd != null) {
            delete_queding.setText(qd);
        } else {
            delete_queding.setText(R.string.determine);
        }
        if (qx != null) {
            delete_quxiao.setText(qx);
        } else {
            delete_quxiao.setText(R.string.cancel);
        }
    }

    public void show() {
        super.show();
    }

    @Override
    protected void onStart() {
    }

    public TextView getDelete_quxiao() {
        return delete_quxiao;
    }

    /**
     * Dereferences the view directly, so a call before onCreate (before show) throws a
     * NullPointerException. setDelete_queding below behaves the same way.
     */
    public void setDelete_quxiao(String str) {
        this.delete_quxiao.setText(str);
    }

    public TextView getDelete_queding() {
        return delete_queding;
    }

    public void setDelete_queding(String str) {
        this.delete_queding.setText(str);
    }

    public TextView getDialog_content() {
        return dialog_content;
    }

    /**
     * Replaces only the field's reference. The TextView on screen is not updated, and later
     * setContent calls write to the new view.
     */
    public void setDialog_content(TextView dialog_content) {
        this.dialog_content = dialog_content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Before onCreate, only the field changes, and initView shows it later. After onCreate, the
     * visible text updates at once. setTitle follows the same pattern.
     */
    public void setContent(String content) {
        this.content = content;
        if (dialog_content != null) {
            dialog_content.setText(this.content);
        }
    }

    public String getTitle() { return title; }
    public void setTitle(String title) {
        this.title = title;
        if (dialog_title != null) {
            dialog_title.setText(this.title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_quxiao:
                // Both buttons dismiss before notifying, so the listener runs with the dialog
                // already closed.
                dismiss();
                if (onDialogClick != null) {
                    onDialogClick.setOnquxiao();
                }
                break;
            case R.id.delete_queding:
                dismiss();
                if (onDialogClick != null) {
                    onDialogClick.setOnqueding();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key-down closes the dialog and forwards to the listener. The listener's return
        // value is ignored and false is always returned.
        dismiss();
        if (onDialogClick != null) {
            onDialogClick.onKeyDown(keyCode, event);
        }
        return false;
    }


    public interface OnDialogClick {
        void setOnquxiao();
        void setOnqueding();
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    public OnDialogClick onDialogClick;
    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }
}
