/*
 * Shows the current user's avatar, name, rebate amount and friends count from App.getUserInfo()
 * and sends taps on the menu rows to other fragments. setuser draws this state and runs when the
 * view is created, after a local sign-out, and when OnNavigation receives UPDATE_SIGN. Most rows
 * are gated on App.isSign(activity, true), and the sign-out button asks for confirmation in an
 * HcbDialog before signout clears local state and tells the server.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.dialog.HcbDialog;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.utils.ImageLoaderHelper;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsShared;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

public class Fragment_UserInfo extends BaseFragment {

    @ViewInject(id = R.id.user_img)
    private CircleImageView user_img;

    @ViewInject(id = R.id.user_name)
    private TextView user_name;

    @ViewInject(id = R.id.user_fb)
    private TextView user_fb;

    @ViewInject(id = R.id.user_hy)
    private TextView user_hy;

    @ViewInject(click = true, id = R.id.userinfo_bt)
    private TextView userinfo_bt;

    @ViewInject(click = true, id = R.id.userinfo_sign)
    private View userinfo_sign;

    @ViewInject(click = true, id = R.id.userinfo_item1)
    private View userinfo_item1;

    @ViewInject(click = true, id = R.id.userinfo_item2)
    private View userinfo_item2;

    @ViewInject(click = true, id = R.id.userinfo_item3)
    private View userinfo_item3;

    @ViewInject(click = true, id = R.id.userinfo_item4)
    private View userinfo_item4;

    @ViewInject(click = true, id = R.id.userinfo_item5)
    private View userinfo_item5;

    @ViewInject(click = true, id = R.id.userinfo_item6)
    private View userinfo_item6;

    @ViewInject(click = true, id = R.id.userinfo_item7)
    private View userinfo_item7;

    public static Fragment_UserInfo instance() {
        Fragment_UserInfo fragment = new Fragment_UserInfo();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_userinfo, container, false);
        ViewHelper.inject(this, rootView);
        // Runs right after injection, so setuser finds its views bound.
        setuser();
        return rootView;
    }

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userinfo_sign:
                // The boolean result is ignored here; only the call itself matters.
                App.isSign(getActivity(), true);
                break;
            case R.id.userinfo_item1:
                // Items 1 and 6 open without the sign-in check that the other rows use.
                UtilsFragment.newInstance().addFragment(getActivity(), Fragment_MyGame.instance(), true);
                break;
            case R.id.userinfo_item2:
                if (App.isSign(getActivity(), true))
                    UtilsFragment.newInstance().addFragment(getActivity(), Fragment_MyFriend.instance(0), true);
                break;
            case R.id.userinfo_item3:
                if (App.isSign(getActivity(), true))
                    UtilsFragment.newInstance().addFragment(getActivity(), Fragment_MyMessage.instance(), true);
                break;
            case R.id.userinfo_item7:
                if (App.isSign(getActivity(), true))
                    UtilsFragment.newInstance().addFragment(getActivity(), Fragment_MyFriend.instance(2), true);
                break;
            case R.id.userinfo_item4:
                if (App.isSign(getActivity(), true))
                    UtilsFragment.newInstance().addFragment(getActivity(), Fragment_MyFriend.instance(1), true);
                break;
            case R.id.userinfo_item5:
                // Passes 3 to App.sign, the same value Fragment_Sign uses for change mode.
                if (App.isSign(getActivity(), true))
                    App.sign(getActivity(), 3);
                break;
            case R.id.userinfo_item6:
                UtilsFragment.newInstance().addFragment(getActivity(), Fragment_About.instance(), true);
                break;
            case R.id.userinfo_bt:
                // The dialog's button callbacks are set after show(), on the same instance.
                HcbDialog dialog = new HcbDialog(getActivity(), "退出登录", "确认退出当前帐号？", 0, "取消", "确定");
                dialog.show();
                dialog.setOnDialogClick(new HcbDialog.OnDialogClick() {
                    @Override
                    public void setOnqueding() {

                    }

                    // setOnquxiao is the callback that triggers sign-out; setOnqueding does
                    // nothing.
                    @Override
                    public void setOnquxiao() {
                        signout();
                    }

                    @Override
                    public boolean onKeyDown(int keyCode, KeyEvent event) {
                        return false;
                    }
                });
                break;
        }
    }

    /**
     * Local sign-out comes first, so the screen updates right away whatever the server replies.
     */
    private void signout() {
        Map<String, RequestParams> map = UtilsUrl.postSign_out();
        // The request map is built before this call clears the local sign-in.
        UtilsShared.setSign_out(getActivity());
        setuser();

        for (String key : map.keySet()) {
            HttpManager.post(map.get(key), key, new SimpleRequestCallback<String>(true, getActivity()) {

                @Override
                public void onFailure(HttpException error, String msg) {
                    super.onFailure(error, msg);
                }

                // The server reply is only logged; local state is already cleared and is not
                // rolled back.
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    Logout.log(responseInfo.result);

                }
            });
        }
    }

    @Override
    public void OnNavigation(int type, Bundle bundle) {
        // Other screens send UPDATE_SIGN here to redraw the header after the sign-in state
        // changes.
        if (type == UPDATE_SIGN) {
            setuser();
        }
    }

    /**
     * Renders the user header from App.getUserInfo() and shows the sign-out button only while
     * signed in.
     */
    public void setuser() {
        // OnNavigation can call this before onCreateView has injected the views, so a null
        // user_img means nothing is drawn.
        if (user_img != null) {
            ImageLoaderHelper.get().disPlayCover(user_img, App.getUserInfo().getAvatar());
            if (App.isSign(getActivity(), false)) {
                userinfo_bt.setVisibility(View.VISIBLE);
                // The mobile number is preferred; the username is shown only when the mobile is
                // empty.
                if (TextUtils.isEmpty(App.getUserInfo().getMobile()))
                    user_name.setText(App.getUserInfo().getUsername());
                else
                    user_name.setText(App.getUserInfo().getMobile());
            } else {
                user_name.setText(R.string.signck);
                userinfo_bt.setVisibility(View.GONE);
            }

            // Rebate and friends are set whether or not the user is signed in.
            user_fb.setText(App.getUserInfo().getRebate_amount());
            user_hy.setText(App.getUserInfo().getFriends());
        }
    }
}
