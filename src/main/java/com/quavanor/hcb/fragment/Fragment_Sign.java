/*
 * Drives one phone-and-password screen with four modes chosen by the index argument: 0 logs in, 1
 * registers, 2 resets a forgotten password and 3 changes the password. instance stores index in
 * the arguments, onCreateView reads it back, and init and title then reshape the views and action
 * bar for that mode. Modes 1–3 first need a verification code: set_huoqu() posts the request,
 * keeps the returned token and starts a one-second Handler countdown that keeps the code button
 * disabled. onClick checks the form, and sign() posts the request for the mode and reports success
 * through the activity result or by popping the fragment.
 */
package com.quavanor.hcb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.bean.UserBean;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsInputMethod;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsShared;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.widget.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Sign extends BaseFragment {
    @ViewInject(id = R.id.actionbar)
    private ActionBar action_bar;

    @ViewInject(id = R.id.sign_main)
    private View sign_main;

    @ViewInject(id = R.id.sign_l)
    private View sign_l;

    @ViewInject(id = R.id.sign_phone_tv)
    private EditText sign_phone_tv;

    @ViewInject(id = R.id.sign_code_tv)
    private EditText sign_code_tv;

    @ViewInject(id = R.id.sign_password_tv)
    private EditText sign_password_tv;

    @ViewInject(id = R.id.sign_forget_ll)
    private View sign_forget_ll;

    @ViewInject(id = R.id.sign_info1)
    private View sign_info1;

    @ViewInject(click = true, id = R.id.sign_info2)
    private TextView sign_info2;

    @ViewInject(click = true, id = R.id.sign_password_bt)
    private TextView sign_password_bt;

    @ViewInject(click = true, id = R.id.sign_coed)
    private TextView sign_coed;

    @ViewInject(click = true, id = R.id.sign_bt)
    private TextView sign_bt;

    @ViewInject(click = true, id = R.id.sign_bt2)
    private TextView sign_bt2;

    @ViewInject(click = true, id = R.id.sign_forget_tv)
    private TextView sign_forget_tv;

    /**
     * Mode selector read from the arguments; every branch in init, title, set_huoqu(), onClick and
     * sign() switches on it, and any value other than 1, 2 or 3 is handled as login.
     */
    private int index;
    /**
     * Seconds left in the code-request cooldown; set_huoqu(true) puts it back to 60 and the
     * runnable lowers it by one per tick.
     */
    private int time = 60;

    /**
     * The only shown way to build this fragment; onCreateView reads "index" from these arguments.
     */
    public static Fragment_Sign instance(int index) {
        Fragment_Sign fragment = new Fragment_Sign();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sign, container, false);
        ViewHelper.inject(this, rootView);
        // index must be set here, before onActivityCreated runs init and title, which both branch
        // on it.
        index = getArguments().getInt("index");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any touch on the background hides the keyboard; returning true consumes the event so it
        // goes no further.
        sign_main.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                UtilsInputMethod.hideSoftInput(getActivity());
                return true;
            }
        });

        // Runs after onCreateView, so every injected view is already bound when init and title use
        // it.
        init();
        title();
    }

    private void title() {

        // Title per mode: 3 uses change_password, 2 uses retrieve_password, 1 uses registeredbt,
        // and anything else uses sign.
        if (index == 3) {
            action_bar.setTitleText(R.string.change_password);
        } else {
            if (index == 2) {
                action_bar.setTitleText(R.string.retrieve_password);
            } else {
                if (index == 1)
                    action_bar.setTitleText(R.string.registeredbt);
                else
                    action_bar.setTitleText(R.string.sign);
            }
        }

        action_bar.addLeftImageView(R.drawable.back);
        // The left back image reports to this fragment's onClick under actionbar_left_view_click.
        action_bar.setLeftViewListener(this);
    }

    private void init() {
        sign_forget_tv.setText(Html.fromHtml("<u>忘记密码？</u>"));
        // Reset and change modes share one layout with register: the code row (sign_l) and the
        // info lines are shown, and the register link and forgot-password row are hidden.
        if (index == 2 || index == 3) {
            sign_info2.setText(R.string.sign_info2);
            sign_l.setVisibility(View.VISIBLE);
            sign_bt2.setVisibility(View.GONE);
            sign_forget_ll.setVisibility(View.GONE);
            sign_bt.setText(R.string.reset_password);
            sign_password_tv.setHint(R.string.input_password);

            sign_info1.setVisibility(View.VISIBLE);
            sign_info2.setVisibility(View.VISIBLE);
        } else {
            if (index == 1) {
                // Register mode shows agreement text with an underlined grey part; onClick opens
                // the agreement page only when index is 1.
                sign_info2.setText(Html.fromHtml("注册视为已阅读并同意" +
                        "<u><font color='#999999'>好充宝用户协议</font></u>"));
                sign_bt2.setVisibility(View.GONE);
                sign_l.setVisibility(View.VISIBLE);
                sign_bt.setText(R.string.registered);
                sign_password_tv.setHint(R.string.input_password);
                sign_forget_ll.setVisibility(View.GONE);
                sign_info1.setVisibility(View.VISIBLE);
                sign_info2.setVisibility(View.VISIBLE);
            } else {
                // Login mode is the reverse: sign_bt2 and the forgot-password row are shown, while
                // the code row and the info lines are hidden.
                sign_bt2.setVisibility(View.VISIBLE);
                sign_l.setVisibility(View.GONE);
                sign_bt.setText(R.string.sign2);
                sign_password_tv.setHint(R.string.input_password2);
                sign_forget_ll.setVisibility(View.VISIBLE);
                sign_info1.setVisibility(View.GONE);
                sign_info2.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Schedules one countdown tick; each tick calls set_huoqu(Boolean), which schedules the next
     * one while the button is still disabled.
     */
    private void set_time() {
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Switches the code button between ready (true) and counting down (false) and keeps the
     * countdown going.
     */
    private void set_huoqu(Boolean b) {
        sign_coed.setEnabled(b);
        // getResources needs an attached fragment, so the label is only updated while isAdded() is
        // true; the enabled state is still set.
        if (isAdded())
            sign_coed.setText(b ? (getResources().getString(R.string.obtain_verification_code1)) : String.format(getResources().getString(R.string.obtain_verification_code2), time + ""));
        // Example: after a successful send, time is 60 and that value is shown; each tick lowers
        // it (59, 58, …), and on the sixtieth tick time reaches 0, the button is re-enabled and
        // time goes back to 60.
        if (b == false)
            set_time();
        else
            time = 60;
    }

    /**
     * Requests a verification code for the typed phone and keeps the returned token for sign().
     */
    private void set_huoqu() {

        // Register sends "reg" and both password modes send "getpass"; in any other mode type
        // stays null.
        String type = null;
        if (index == 1) {
            type = "reg";
        } else {
            if (index == 2 || index == 3) {
                type = "getpass";
            }
        }

        // Every entry of the returned map is posted, with the key and its RequestParams passed to
        // HttpManager.post.
        Map<String, RequestParams> map = UtilsUrl.postMobile_code(sign_phone_tv.getText().toString(), type);
        for (String key : map.keySet()) {
            HttpManager.post(map.get(key), key, new SimpleRequestCallback<String>(true, this) {
                @Override
                public void onFailure(HttpException error, String msg) {
                    super.onFailure(error, msg);
                    Logout.log(msg);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    Logout.log(responseInfo.result);
                    // A null body counts as a failed send.
                    if (responseInfo.result == null) {
                        UtilsToast.toastShort(R.string.send_failed);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            int status = jsonObject.getInt("status");
                            String info = jsonObject.getString("info");

                            // Only status 1 stores the token and starts the cooldown; any other
                            // status leaves the button enabled and the token as it was.
                            if (status == 1) {
                                token = jsonObject.getJSONObject("data").getString("token");
                                UtilsToast.toastShort(R.string.send_success);
                                set_huoqu(false);
                            } else {
                                // The server's info text is preferred and send_failed is the
                                // fallback when it is empty.
                                if (info != null && !"".equals(info))
                                    UtilsToast.toastShort(info);
                                else
                                    UtilsToast.toastShort(R.string.send_failed);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON, or a missing status, info, data or token field, ends
                            // up here as send_failed.
                            UtilsToast.toastShort(R.string.send_failed);
                            e.printStackTrace();
                        }

                    }

                }
            });
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, and the runnable
     * posted to it changes views.
     */
    private Handler handler = new Handler();
    // Counts the verification code cooldown down once per second
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Decrement happens before the check, so a tick that starts at 1 reaches 0 and
            // re-enables the button.
            time--;
            if (time < 1)
                set_huoqu(true);
            else
                set_huoqu(false);
        }
    };

    /**
     * Set only by a successful code request; onClick requires it in modes 1–3, and sign() sends it
     * in those modes.
     */
    private String token;

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {

    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first, whatever view was tapped.
        UtilsInputMethod.hideSoftInput(getActivity());

        switch (v.getId()) {
            case R.id.actionbar_left_view_click:
                // With an empty back stack this fragment is the activity's only screen, so the
                // activity finishes; otherwise only the top fragment is removed.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    UtilsFragment.newInstance().removeFragment(getActivity());
                }
                break;
            case R.id.sign_password_bt:
                // The button's own label holds the state: if it reads visible, the password is
                // revealed and the label becomes hidden, and the other way round.
                if (App.getAppResource().getString(R.string.visible).equals(sign_password_bt.getText().toString())) {
                    sign_password_tv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    sign_password_bt.setText(R.string.hidden);
                } else {
                    sign_password_tv.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    sign_password_bt.setText(R.string.visible);
                }
                break;
            case R.id.sign_coed:
                // A code is only requested once the phone field is non-empty; nothing else about
                // the number is checked here.
                String phone = sign_phone_tv.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    UtilsToast.toastShort(R.string.phone_isnull);
                } else {
                    set_huoqu();
                }

                break;
            case R.id.sign_bt:
                // Checks run in order and stop at the first failure: phone, password, length, then
                // the code and token for modes 1–3.
                phone = sign_phone_tv.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    UtilsToast.toastShort(R.string.phone_isnull);
                    break;
                }

                String password = sign_password_tv.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    UtilsToast.toastShort(R.string.password_isnull);
                    break;
                }

                // Passwords shorter than 6 characters are refused, for example "12345" gives
                // password_len.
                if (password.length() < 6) {
                    UtilsToast.toastShort(R.string.password_len);
                    break;
                }

                // Login (index 0) needs no verification code, so these checks are skipped there.
                if (index != 0) {
                    String yanzhengma = sign_code_tv.getText().toString();
                    if (TextUtils.isEmpty(yanzhengma)) {
                        UtilsToast.toastShort(R.string.verification_isnull);
                        break;
                    }

                    // A typed code without a token means no code request has succeeded yet, so
                    // sign() is not called.
                    if (TextUtils.isEmpty(token)) {
                        UtilsToast.toastShort(R.string.verification_no);
                        break;
                    }
                }

                sign();
                break;
            case R.id.sign_bt2:
                // The register button only acts in login mode and pushes a new instance in
                // register mode onto the back stack.
                if (index == 0) {
                    UtilsFragment.newInstance().addFragment(getActivity(), instance(1), true);
                }
                break;
            case R.id.sign_forget_tv:
                // Pushes a new instance in reset mode (index 2) on top of this one.
                UtilsFragment.newInstance().addFragment(getActivity(), instance(2), true);
                break;
            case R.id.sign_info2:
                if (index == 1) {
                    UtilsFragment.newInstance().addFragment(getActivity(), FragmentWeb.instance(UtilsUrl.getAgree(), "用户协议"), true);
                }
                break;
        }
    }

    /**
     * Picks the request for the mode, posts it and handles the parsed UserBean reply.
     */
    private void sign() {
        Map<String, RequestParams> map = null;
        // Change mode also sends the token of the signed-in user from App.getUserInfo(), next to
        // the code token.
        if (index == 3) {
            map = UtilsUrl.postPassword(sign_phone_tv.getText().toString(), token, App.getUserInfo().getToken(), sign_code_tv.getText().toString(), sign_password_tv.getText().toString());
        } else if (index == 2) {
            map = UtilsUrl.postGetpass(sign_phone_tv.getText().toString(), token, sign_code_tv.getText().toString(), sign_password_tv.getText().toString());
        } else if (index == 1) {
            map = UtilsUrl.postReg(sign_phone_tv.getText().toString(), token, sign_code_tv.getText().toString(), sign_password_tv.getText().toString());
        } else {
            map = UtilsUrl.postLogin(sign_phone_tv.getText().toString(), sign_password_tv.getText().toString());
        }
        for (String key : map.keySet()) {
            HttpManager.post(map.get(key), key, new SimpleRequestCallback<String>(true, getActivity()) {
                @Override
                public void onFailure(HttpException error, String msg) {
                    super.onFailure(error, msg);
                    Logout.log("msg:" + msg);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    Logout.log("msg:" + responseInfo.result);

                    // An unparseable reply yields null and drops to the per-mode fallback messages
                    // at the end.
                    UserBean userBean = UtilsJson.getObject(responseInfo.result, UserBean.class);
                    if (userBean != null) {
                        if (userBean.getStatus() == 1) {

                            // Registration keeps the typed password in the returned user data,
                            // stores it as the current user and closes the activity with result
                            // type 1.
                            if (index == 1) {
                                userBean.getData().setUserpwd(sign_password_tv.getText().toString());
                                App.setUserInfo(userBean.getData());
                                UtilsToast.toastShort(R.string.sign_rs);

                                // The push client id is bound only after registration.
                                setCid();

                                Intent intent = new Intent("inline-data");
                                intent.putExtra("type", 1);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else {
                                // Reset mode only pops this fragment, going back to the screen
                                // below it.
                                if (index == 2) {
                                    UtilsToast.toastShort(R.string.sign_cs);
                                    UtilsFragment.newInstance().removeFragment(getActivity());
                                } else {
                                    // Change mode clears the local sign-in through
                                    // UtilsShared.setSign_out and closes the activity with result
                                    // type 2.
                                    if (index == 3) {
                                        UtilsToast.toastShort(R.string.sign_xs);
                                        UtilsShared.setSign_out(getActivity());
                                        Intent intent = new Intent("inline-data");
                                        intent.putExtra("type", 2);
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    } else {
                                        // Login stores the user and typed password just as
                                        // registration does, but does not call setCid.
                                        userBean.getData().setUserpwd(sign_password_tv.getText().toString());
                                        App.setUserInfo(userBean.getData());
                                        UtilsToast.toastShort(R.string.sign_ds);
                                        Intent intent = new Intent("inline-data");
                                        intent.putExtra("type", 1);
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                }
                            }

                        } else {
                            // A non-empty server info text is shown; otherwise each mode shows its
                            // own failure string.
                            if (userBean.getInfo() != null && !"".equals(userBean.getInfo()))
                                UtilsToast.toastShort(userBean.getInfo());
                            else {
                                if (index == 1) {
                                    UtilsToast.toastShort(R.string.sign_rr);
                                } else {
                                    if (index == 2) {
                                        UtilsToast.toastShort(R.string.sign_cr);
                                    } else {
                                        if (index == 3) {
                                            UtilsToast.toastShort(R.string.sign_xr);
                                        } else {
                                            UtilsToast.toastShort(R.string.sign_dr);
                                        }
                                    }
                                }
                            }

                        }
                    } else {

                        // For an unparseable reply, modes 2 and 3 share sign_cr, while a refused
                        // status in mode 3 gives sign_xr.
                        if (index == 1) {
                            UtilsToast.toastShort(R.string.sign_rr);
                        } else {
                            if (index == 2 || index == 3) {
                                UtilsToast.toastShort(R.string.sign_cr);
                            } else {
                                UtilsToast.toastShort(R.string.sign_dr);
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Binds the push client id from PushManager to the account through a separate request.
     */
    public void setCid() {
        String cid = PushManager.getInstance().getClientid(getActivity());
        // A null or empty client id skips the bind entirely.
        if (cid != null && !"".equals(cid)) {
            Map<String, RequestParams> map = UtilsUrl.postClient_alias_bind(cid);
            for (String key : map.keySet()) {
                HttpManager.post(map.get(key), key, new SimpleRequestCallback<String>() {

                    // onFailure is empty and does not call super, so a failed bind is not handled
                    // in this class.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        super.onSuccess(responseInfo);
                        Logout.log("postClient_alias_bind:" + responseInfo.result);

                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown tick so the runnable stops once the fragment is destroyed.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void OnNavigation(int position, Bundle bundle) {

    }
}
