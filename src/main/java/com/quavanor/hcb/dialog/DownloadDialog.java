/*
 * Shows an item's icon (loaded from img through ImageLoaderHelper), its name and a rebate line
 * formatted from rebate and a literal "%". Tapping dialog_download_xiazai dismisses the dialog and
 * then calls setOnqueding. Any key-down also dismisses it and forwards the key to the listener.
 * onStart is overridden empty, so Dialog's own onStart is not run.
 */
package com.quavanor.hcb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.utils.ImageLoaderHelper;

public class DownloadDialog extends Dialog implements
        android.view.View.OnClickListener {
    private ImageView dialog_download_iv;
    private TextView dialog_download_name;
    private TextView dialog_download_rebate;
    private TextView dialog_download_xiazai;
    private String img;
    private String name;
    private String rebate;
    public OnDialogClick onDialogClick;

    public DownloadDialog(Context context, String img, String name,String rebate) {
        super(context, R.style.dialog);
        this.img=img;
        this.name=name;
        this.rebate=rebate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(true);
        dialog_download_iv = (ImageView) findViewById(R.id.dialog_download_iv);
        dialog_download_name = (TextView) findViewById(R.id.dialog_download_name);
        dialog_download_xiazai = (TextView) findViewById(R.id.dialog_download_xiazai);
        dialog_download_rebate = (TextView) findViewById(R.id.dialog_download_rebate);
        dialog_download_xiazai.setOnClickListener(this);
        dialog_download_name.setText(name);
        // rebate is passed as already-formatted text; the "%" goes in as a separate argument.
        dialog_download_rebate.setText(String.format(App.getAppResource().getString(R.string.anzhuangrebate100),rebate,"%"));
        ImageLoaderHelper.get().disPlayImage(dialog_download_iv,img);
    }

    public void show() {
        super.show();
    }

    /**
     * The empty body replaces Dialog.onStart without calling super.
     */
    @Override
    protected void onStart() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_download_xiazai:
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
        // Every key-down that reaches the dialog closes it, not only Back. The listener's boolean
        // result is ignored, and false is always returned, so the event is reported as unhandled.
        dismiss();
        if (onDialogClick != null) {
            onDialogClick.onKeyDown(keyCode, event);
        }
        return false;
    }


    public interface OnDialogClick {
        void setOnqueding();

        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }
}
