/*
 * Shows a centered result card. Its text, colors, icon and background are chosen once in initView
 * from the success flag given to the constructor. On success, pc is shown as given. On failure, a
 * fixed "0.00" is shown in a grey color. A null content falls back to a built-in message for each
 * outcome. Any click on the background closes the dialog, and the callback is reached only through
 * that view. It must be set through setOnDialogClick or the public field before the tap.
 */
package com.quavanor.hcb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;

/**
 * success true shows the success look and false the failure look. Only on success does a tap on the
 * background reach onDialogClick.
 */
public class Dialog_FirstCharge extends Dialog implements
        android.view.View.OnClickListener {

    private String content;
    private boolean success;
    private TextView dialog_charge_tv;
    private TextView dialog_charge_pc;
    private ImageView dialog_charge_iv;
    private View dialog_charge_bg;
    private String pc;
    public OnDialogClick onDialogClick;

    public Dialog_FirstCharge(Context context, String content,
                              String pc,boolean success) {
        super(context, R.style.dialog);
        this.content = content;
        this.success = success;
        this.pc = pc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge);
        initView();
    }

    private void initView() {
        // A tap outside closes the dialog without reaching onClick, so onDialogClick is not called
        // on that path.
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The width always comes from the success drawable's intrinsic width, even on failure,
        // where the fail background is stretched or fitted to that size. The height wraps the
        // content.
        Drawable drawable = App.getResourcesDrawable(R.drawable.dialog_firstcharge_success);
        p.width = drawable.getIntrinsicWidth();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
        dialog_charge_tv = (TextView) findViewById(R.id.dialog_charge_tv);
        dialog_charge_pc = (TextView) findViewById(R.id.dialog_charge_pc);
        dialog_charge_iv = (ImageView) findViewById(R.id.dialog_charge_iv);
        dialog_charge_bg = findViewById(R.id.dialog_charge_bg);
        dialog_charge_bg.setOnClickListener(this);

        if (success) {
            dialog_charge_pc.setText(pc);
            dialog_charge_pc.setTextColor(App.getResourcesColor(R.color.c_f44545));
            // Only a null content uses the fallback; an empty string is shown as empty.
            dialog_charge_tv.setText(content!=null?content:"运气真好");
            dialog_charge_iv.setImageResource(R.drawable.c_ico);
            dialog_charge_bg.setBackgroundResource(R.drawable.dialog_firstcharge_success);
        } else {
            // Failure ignores pc entirely.
            dialog_charge_pc.setText("0.00");
            dialog_charge_pc.setTextColor(App.getResourcesColor(R.color.c_cfcfcf));
            dialog_charge_iv.setImageResource(R.drawable.r_icon);
            dialog_charge_tv.setText(content!= null?content:"手气太差了,下次再努力啦");
            dialog_charge_bg.setBackgroundResource(R.drawable.dialog_firstcharge_fail);
        }
    }

    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Dismisses before checking the id, so the dialog closes on every click this listener
        // gets, whatever the outcome.
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_charge_bg:
                if (success) {
                    if (onDialogClick != null) {
                        onDialogClick.setOnSuccess();
                    }
                }

                break;
            default:
                break;
        }
    }

    public interface OnDialogClick {
        void setOnSuccess();
    }
    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }
}
