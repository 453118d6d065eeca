/*
 * Shows a centered image button whose width matches the hb_bg drawable. The first tap swaps its
 * image to hb_c2 and flips it 180 degrees about the Y axis over 1000 ms, using the nineoldandroids
 * ObjectAnimator. When the animation ends, the dialog dismisses itself and calls
 * onDialogClick.setOnSuccess if a listener is set. The animator field doubles as a "started" flag,
 * so taps after the first are ignored. A tap outside closes the dialog with no callback.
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

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class Dialog_Red extends Dialog implements android.view.View.OnClickListener {
    /**
     * Stays null until the first tap and is never cleared, which is what blocks repeat flips.
     */
    private ObjectAnimator animator;

    private ImageView dialog_red_bt;

    public Dialog_Red(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_red);
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        Drawable drawable = App.getResourcesDrawable(R.drawable.hb_bg);
        // Only the width follows the drawable; the height wraps the layout.
        p.width = drawable.getIntrinsicWidth();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
        dialog_red_bt = (ImageView) findViewById(R.id.dialog_red_bt);
        dialog_red_bt.setClickable(true);
        dialog_red_bt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_red_bt:
                // The null check lets exactly one flip start per dialog instance; later taps fall
                // through to the break.
                if (animator == null) {
                    dialog_red_bt.setImageResource(R.drawable.hb_c2);
                    rotateyAnimRun(dialog_red_bt);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Public and unguarded, so a direct call starts a new flip and replaces animator even while
     * one is running. Each run that completes triggers its own dismiss and callback.
     */
    public void rotateyAnimRun(View view) {
        animator = ObjectAnimator.ofFloat(view, "rotationY", 0.0F, 180.0F);
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached after the 1000 ms flip. The dialog is dismissed first and the listener
                // is notified after.
                dismiss();
                if (onDialogClick != null) {
                    onDialogClick.setOnSuccess();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }

    public interface OnDialogClick {
        void setOnSuccess();
    }

    public OnDialogClick onDialogClick;

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }
}
