/*
 * Home screen with the action bar, a slide banner, seven entry items and a first-use guide
 * overlay. onActivityCreated sets the banner height and, on first use, starts the overlay. Taps on
 * the overlay step setimg through hint images 1 to 7, and closing it may show a red-packet dialog.
 * The first visible lazyLoad with no banner data posts a request, and the parsed slides fill the
 * banner. Banner taps and item clicks open other fragments through UtilsFragment.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.bean.ViewpagerBean;
import com.quavanor.hcb.dialog.Dialog_Red;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsDisplayMetrics;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsShared;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.widget.ActionBar;
import com.quavanor.hcb.widget.AdsShowView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentHome extends BaseFragment {

    @ViewInject(id = R.id.actionbar) private ActionBar actionBar;
    @ViewInject(click = true, id = R.id.home_item01) private View home_item01;
    @ViewInject(click = true, id = R.id.home_item02) private View home_item02;
    @ViewInject(click = true, id = R.id.home_item03) private View home_item03;
    @ViewInject(click = true, id = R.id.home_item04) private View home_item04;
    @ViewInject(click = true, id = R.id.home_item05) private View home_item05;
    @ViewInject(click = true, id = R.id.home_item06) private View home_item06;
    @ViewInject(click = true, id = R.id.home_item07) private View home_item07;
    @ViewInject(id = R.id.adsshouview) private AdsShowView adsShowView;
    @ViewInject(click = true, id = R.id.home_ll) private View home_ll;
    @ViewInject(id = R.id.home_iv) private ImageView home_iv;
    @ViewInject(click = true, id = R.id.home_iv2) private ImageView home_iv2;


    /**
     * Image strings taken from list in the same order, so a banner position indexes straight into
     * list. While it is null or empty, lazyLoad requests the slides again.
     */
    private List<String> data;
    private List<ViewpagerBean.ViewpagerInfo> list;
    /**
     * Banner height in pixels, set once in onActivityCreated and reused by setimg to place the
     * hints below the banner.
     */
    private int height;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ViewHelper.inject(this, view);
        return view;
    }

    public static FragmentHome instance() {
        FragmentHome fragment = new FragmentHome();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title();

        // The result for 144 and 59 sizes the banner before any slides arrive.
        height = UtilsDisplayMetrics.getProportionHeight(144, 59);
        adsShowView.getLayoutParams().height = height;

        //第一次使用时，显示引导
        if (!UtilsShared.getShared(getActivity(), "hcb")) {
            home_ll.setVisibility(View.VISIBLE);
            // The overlay is visible at once but stays without background or hint image for 1000
            // ms, and then starts at step 1.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    UtilsShared.setShared(getActivity(), "hcb");
                    home_ll.setBackgroundColor(App.getResourcesColor(R.color.c_bb000000));
                    setimg(1);
                }
            }, 1000);
        }

    }

    /**
     * 设置图片提示
     *
     * @param tag
     */
    private void setimg(int tag) {
        // The step is kept as home_ll's tag because the click handlers read it back: a tap on the
        // overlay moves to tag + 1, and home_iv2 reads it to choose 8 or 0. Steps 1 to 7 show a
        // hint, and 0 or 8 closes the overlay.
        home_ll.setTag(tag);
        if (tag != 0 && tag != 8) {
            home_ll.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Top offset of the area below the banner: action bar height plus banner height,
            // pulled up by 15dp.
            float h = (App.getAppResource().getDimension(R.dimen.actionbar_height) + height - UtilsDisplayMetrics.dip2px(15f));

            if (tag == 1) {
                params.gravity = Gravity.RIGHT;
                // Hints sit at h (steps 2 and 3), one third down the rest of the screen (steps 1
                // and 4) or two thirds down (steps 5 to 7). Example: heightPixels 1920, h 600 and
                // status bar 60 leave 1260. One third gives topMargin 600 + 420 = 1020, and two
                // thirds gives 600 + 840 = 1440.
                params.topMargin = (int) (h + (App.heightPixels - h - UtilsDisplayMetrics.getStatusBarHeight(getActivity())) / 3);
                home_iv.setImageResource(R.drawable.home1);

            } else if (tag == 2) {
                params.gravity = Gravity.LEFT;
                params.topMargin = (int) h;
                home_iv.setImageResource(R.drawable.home2);
            } else if (tag == 3) {
                params.gravity = Gravity.RIGHT;
                params.topMargin = (int) h;
                home_iv.setImageResource(R.drawable.home3);
            } else if (tag == 4) {
                params.gravity = Gravity.LEFT;
                params.topMargin = (int) (h + (App.heightPixels - h - UtilsDisplayMetrics.getStatusBarHeight(getActivity())) / 3);
                home_iv.setImageResource(R.drawable.home4);
            } else if (tag == 5) {
                params.gravity = Gravity.RIGHT;
                params.topMargin = (int) (h + (App.heightPixels - h - UtilsDisplayMetrics.getStatusBarHeight(getActivity())) * 2 / 3);
                home_iv.setImageResource(R.drawable.home5);
            } else if (tag == 6) {
                params.gravity = Gravity.LEFT;
                params.topMargin = (int) (h + (App.heightPixels - h - UtilsDisplayMetrics.getStatusBarHeight(getActivity())) * 2 / 3);
                home_iv.setImageResource(R.drawable.home6);
            } else if (tag == 7) {
                params.gravity = Gravity.LEFT;
                params.topMargin = (int) (h + (App.heightPixels - h - UtilsDisplayMetrics.getStatusBarHeight(getActivity())) * 2 / 3);
                home_iv.setImageResource(R.drawable.home7);
                // Only step 7 gives home_iv2 an image, the control that ends the guide.
                home_iv2.setImageResource(R.drawable.open);
            }

            home_iv.setLayoutParams(params);
        } else {
            // Both ways out of the guide (step 8 or 0) pass through here. After 500 ms, Dialog_Red
            // is shown only when App.isSign with false returns false and getShowRed returns true.
            home_ll.setVisibility(View.GONE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!App.isSign(getActivity(), false) && UtilsShared.getShowRed(getActivity())) {
                        Dialog_Red dialog_red = new Dialog_Red(getActivity());
                        dialog_red.show();
                        dialog_red.setOnDialogClick(new Dialog_Red.OnDialogClick() {
                            @Override
                            public void setOnSuccess() {
                                // Confirming the dialog opens Fragment_Red on top of the current
                                // screen.
                                UtilsFragment.newInstance().addFragment(getActivity(), Fragment_Red.instance(), true);
                            }
                        });
                    }
                }
            }, 500);
        }
    }

    /**
     * 是否显示了说明层
     */
    public boolean isHome_ll(){
        // This is already true during the one-second wait before the first hint, because
        // onActivityCreated makes home_ll visible before posting.
        return home_ll.getVisibility() == View.VISIBLE;
    }

    /**
     * 获取滚动的图片
     */
    private void set_viewpager() {
        // Each map entry is posted on its own, and every successful reply replaces list and data
        // and refills the banner, so the last reply wins.
        Map<String, RequestParams> post = UtilsUrl.postHome_slides();
        for (String key : post.keySet()) {
            HttpManager.post(post.get(key), key, new SimpleRequestCallback<String>(false, this) {
                @Override
                public void onFailure(HttpException error, String msg) {
                    Logout.log("set_viewpager:" + msg);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    Logout.log("set_viewpager:" + responseInfo.result);
                    ViewpagerBean viewpagerBean = UtilsJson.getObject(responseInfo.result, ViewpagerBean.class);
                    // Only status 1 is used. Any other reply, or a failure, leaves data as it was,
                    // so the next visible lazyLoad tries again if nothing has loaded yet.
                    if (viewpagerBean != null && viewpagerBean.getStatus() == 1) {
                        list = viewpagerBean.getData();
                        data = new ArrayList<String>();
                        for (int i = 0; i < list.size(); i++) {
                            data.add(list.get(i).getImg());
                        }
                        viewpager();
                    }
                }
            });
        }
    }

    /**
     * 设置滚动的view
     */
    private void viewpager() {

        // With no images the banner is left untouched, and no click listener is set.
        if (data != null && data.size() > 0) {

            adsShowView.setData(data, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner view's tag holds its position. list.get works because data was
                    // built from list in the same order.
                    int tag = Integer.parseInt(v.getTag().toString());//点击的是第几个

                    ViewpagerBean.ViewpagerInfo viewpagerInfo = list.get(tag);
                    // Types are compared as strings. Any type other than "1" or "2" ignores the
                    // tap.
                    if ("1".equals(viewpagerInfo.getType())) {
                        //type 1 打开网页
                        UtilsFragment.newInstance().addFragment(getActivity(), FragmentWeb.instance(viewpagerInfo.getUrl(), viewpagerInfo.getTitle()), true);
                    } else if ("2".equals(viewpagerInfo.getType())) {
                        //type 2 打开图文页面
                        UtilsFragment.newInstance().addFragment(getActivity(), Fragment_ViewPage.instance(0, viewpagerInfo.getData()), true);
                    }
                }
            });
        }
    }

    private void title() {
        actionBar.addLeftImageView(R.drawable.home_left);
        actionBar.addRightImageView(R.drawable.home_right);
        // Only the right action-bar view gets a listener, so its clicks come back to onClick as
        // actionbar_right_view_click.
        actionBar.setRightViewListener(this);
        actionBar.setTitleViewVisibility(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right action-bar view and home_item04 open the same strategy page.
            case R.id.actionbar_right_view_click://战略
                UtilsFragment.newInstance().addFragment(getActivity(), FragmentWeb.instance(UtilsUrl.getStrate(), App.getAppResource().getString(R.string.home_title4)), true);
                break;
            case R.id.home_item01:
                UtilsFragment.newInstance().addFragment(getActivity(), Fragment_ViewPage.instance(0, null), true);
                break;
            case R.id.home_item02://首充
                UtilsFragment.newInstance().addFragment(getActivity(), Fragment_FirstCharge_Viewpage.instance(0), true);
                break;
            case R.id.home_item03://邀请
                // Items 03, 05 and 06 open only when App.isSign with true returns true; otherwise
                // the click does nothing here.
                if (App.isSign(getActivity(), true)) {
                    UtilsFragment.newInstance().addFragment(getActivity(), Fragment_InviteFriends.instance(), true);
                }
                break;
            case R.id.home_item04://战略
                UtilsFragment.newInstance().addFragment(getActivity(), FragmentWeb.instance(UtilsUrl.getStrate(), App.getAppResource().getString(R.string.home_title4)), true);
                break;
            case R.id.home_item05://好友
                if (App.isSign(getActivity(), true)){
                    UtilsFragment.newInstance().addFragment(getActivity(), Fragment_MyFriend.instance(0), true);
                }
                break;
            case R.id.home_item06://消息
                if (App.isSign(getActivity(), true)){
                    UtilsFragment.newInstance().addFragment(getActivity(), Fragment_MyMessage.instance(), true);
                }
                break;
            case R.id.home_item07:
                UtilsFragment.newInstance().addFragment(getActivity(), Fragment_ViewPage.instance(1, null), true);
                break;
            case R.id.home_ll:
                // Tapping the overlay moves to the next step. From step 7 this gives 8, which
                // closes it.
                setimg(Integer.parseInt(v.getTag().toString()) + 1);
                break;
            case R.id.home_iv2:
                int tag = Integer.parseInt(home_ll.getTag().toString());
                // At step 7 this finishes with 8; at an earlier step it gives 0. Both close the
                // overlay and run the delayed red-packet check.
                setimg(tag >= 7 ? 8 : 0);
                break;
        }
    }

    @Override
    public void OnNavigation(int location, Bundle bundle) {

    }

    @Override
    protected void lazyLoad(boolean isVisible) {
        // Once banner data exists, later visibility changes fetch nothing more.
        if (isVisible && (data == null || data.size() <= 0)) {
            set_viewpager();
        }
    }


}
