/*
 * Shows a screen whose text comes from UtilsShared.getShouRed and whose buttons follow sign-in
 * state: signed-in users get a row of two buttons that open Fragment_MyFriend or
 * Fragment_ViewPage, others get one button that calls App.sign. setbt switches between these
 * layouts and runs again on UPDATE_SIGN, so signing in elsewhere updates the screen; the back
 * button removes the fragment.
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
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsShared;

public class Fragment_Red extends BaseFragment {

    @ViewInject(click = true, id = R.id.red_back)
    private View red_back;

    @ViewInject(id = R.id.red_pic)
    private TextView red_pic;
    @ViewInject(id = R.id.red_iv)
    private View red_iv;

    @ViewInject(click = true, id = R.id.red_bt)
    private TextView red_bt;
    @ViewInject(click = true, id = R.id.red_bt1)
    private TextView red_bt1;
    @ViewInject(click = true, id = R.id.red_bt2)
    private TextView red_bt2;

    @ViewInject(id = R.id.red_ll)
    private View red_ll;

    public static Fragment_Red instance() {
        Fragment_Red f = new Fragment_Red();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_red, container, false);
        ViewHelper.inject(this, v);

        red_pic.setText(UtilsShared.getShouRed(getActivity()));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // red_iv is made square at the intrinsic width of the hb_c drawable, e.g. 200 wide gives
        // 200 by 200.
        ViewGroup.LayoutParams lp = red_iv.getLayoutParams();
        int width = App.getResourcesDrawable(R.drawable.hb_c)
                .getIntrinsicWidth();
        lp.width = width;
        lp.height = width;
        setbt();
    }

    private void setbt() {
        // Passes false here, while the button clicks pass true to App.isSign.
        if (App.isSign(getActivity(), false)) {
            red_ll.setVisibility(View.VISIBLE);
            red_bt.setVisibility(View.GONE);
        } else {
            red_ll.setVisibility(View.GONE);
            red_bt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_back:
                UtilsFragment.newInstance().removeFragment(getActivity());
                break;
            case R.id.red_bt1:
                // Each target fragment opens only when App.isSign returns true.
                if (App.isSign(getActivity(), true)) {
                    UtilsFragment.newInstance().addFragment(getActivity(),
                            Fragment_MyFriend.instance(0), true);
                }
                break;
            case R.id.red_bt2:
                if (App.isSign(getActivity(), true)) {
                    UtilsFragment.newInstance()
                            .addFragment(getActivity(),
                                    Fragment_ViewPage.instance(0, null), true);
                }
                break;
            case R.id.red_bt:
                App.sign(getActivity(), 1);
                break;
        }
    }

    @Override
    public void OnNavigation(int tag, Bundle bundle) {
        // UPDATE_SIGN reruns setbt so the buttons follow sign-in changes.
        if (tag == UPDATE_SIGN) {
            setbt();
        }
    }

    @Override
    protected void lazyLoad(boolean isVisible) {
    }
}
