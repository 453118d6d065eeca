/*
 * About screen showing the app version, with rows for update check, feedback and contact. The
 * update row shows a dialog that can't be dismissed by an outside tap. It then turns off the Umeng
 * agent's auto popup and wifi-only mode, registers a listener and forces a check. The listener
 * closes the dialog and turns the status into an update dialog or a toast. Feedback needs sign-in
 * through App.isSign, while contact opens directly.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.dialog.RequestCallbackDialog;
import com.quavanor.hcb.utils.UtilsDeviceInfo;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.widget.ActionBar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class Fragment_About extends BaseFragment {

    @ViewInject(id = R.id.actionbar) private ActionBar actionBar;
    @ViewInject(id = R.id.about_edition) private TextView about_edition;
    @ViewInject(click = true, id = R.id.about_contact_us) private View about_contact_us;
    @ViewInject(click = true, id = R.id.about_feedback) private View about_feedback;
    @ViewInject(click = true, id = R.id.about_update) private View about_update; //检查更新

    public static Fragment_About instance() {
        Fragment_About fragment = new Fragment_About();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ViewHelper.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        actionBar.setTitleText(R.string.about);
        actionBar.addLeftImageView(R.drawable.back);
        actionBar.setLeftViewListener(this);
        // The version text comes from UtilsDeviceInfo when the screen is created and is not
        // refreshed later.
        about_edition.setText(UtilsDeviceInfo.getAppVersionName());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_view_click:
                UtilsFragment.newInstance().removeFragment(getActivity());
                break;
            case R.id.about_update:
                // The dialog stays until the update listener dismisses it; outside taps don't
                // close it.
                final RequestCallbackDialog requestDialog = new RequestCallbackDialog(getActivity(), null);
                requestDialog.setCanceledOnTouchOutside(false);
                requestDialog.show();
                UmengUpdateAgent.setUpdateAutoPopup(false);// Umeng更新，手动更新模式
                UmengUpdateAgent.setUpdateOnlyWifi(false);// 关闭只在WIFI下更新模式
                // The listener is registered before forceUpdate so the check's result reaches it.
                // Statuses 0 to 3 each get a response, and any other value only closes the dialog.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        requestDialog.dismiss();
                        switch (updateStatus) {
                            case 0: // has update
                                // Status 0 hands the returned UpdateResponse to Umeng's own update
                                // dialog.
                                UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                                break;
                            case 1: // has no update
                                UtilsToast.toastShort("已是最新版本 , 请继续保持~！");
                                break;
                            case 2: // none wifi
                                UtilsToast.toastShort("没有wifi连接， 只在wifi下更新~！");
                                break;
                            case 3: // time out
                                UtilsToast.toastShort(R.string.network_failure);
                                break;
                        }
                    }
                });
                UmengUpdateAgent.forceUpdate(getActivity());
                break;
            case R.id.about_feedback://产品意见反馈
                // Feedback opens only when App.isSign with true returns true; otherwise the tap
                // does nothing here.
                if (App.isSign(getActivity(),true)){
                    UtilsFragment.newInstance().addFragment(getActivity(), Fragment_Feedback.instance(), true);
                }
                break;
            case R.id.about_contact_us://联系我们
                // Contact us needs no sign-in check.
                UtilsFragment.newInstance().addFragment(getActivity(), Fragment_ContactUs.instance(), true);
                break;
            default:
                break;
        }
    }


    @Override
    public void OnNavigation(int location, Bundle bundle) {

    }

    @Override
    protected void lazyLoad(boolean isVisible) {

    }


}
