/*
 * Shows a web page in a BridgeWebView with a back button and a loading bar. instance stores the
 * URL and title as arguments, and onActivityCreated reads them, sets up the action bar and calls
 * initWeb. initWeb sets the default handler and progress listener, loads the URL, and registers
 * two page-callable handlers. "js_back" closes this fragment. "download" parses a game record,
 * adds it to the download manager unless its id is already there, and tells Fragment_ViewPage and
 * Fragment_MyGame to refresh.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.bean.RebateHallBean;
import com.quavanor.hcb.download.DownloadInfo;
import com.quavanor.hcb.download.DownloadManager;
import com.quavanor.hcb.download.DownloadService;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.widget.ActionBar;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

public class FragmentWeb extends BaseFragment {

    @ViewInject(click = true, id = R.id.actionbar)
    private ActionBar actionbar;
    @ViewInject(id = R.id.wap_web)
    private BridgeWebView webview;
    @ViewInject(id = R.id.progress_bar)
    private ProgressBar progressBar;

    private String webUrl;
    private String titleName;
    /**
     * Obtained in onActivityCreated and used only by the "download" handler.
     */
    private DownloadManager downloadManager;

    public static FragmentWeb instance(String url, String title) {
        FragmentWeb fragment = new FragmentWeb();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragment.setArguments(bundle);// 参数
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        ViewHelper.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        downloadManager = DownloadService.getDownloadManager(getActivity());
        Bundle bundle = getArguments();
        // Without arguments, both URL and title stay empty, and an empty title falls back to the
        // app name.
        webUrl = bundle != null ? bundle.getString("url") : "";
        titleName = bundle != null ? bundle.getString("title") : "";
        actionbar.setTitleText(TextUtils.isEmpty(titleName) ? getString(R.string.app_name) : titleName);
        actionbar.addLeftImageView(R.drawable.back);
        actionbar.setLeftViewListener(this);

        initWeb();

    }

    private void initWeb() {

        webview.setDefaultHandler(new DefaultHandler());

        setListener();

        webview.loadUrl(TextUtils.isEmpty(webUrl) ? "" : webUrl);

        webview.registerHandler("js_back", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Logout.log("js_back:" + data);

                // The page's back request closes this fragment, the same as the action-bar back
                // button.
                UtilsFragment.newInstance().removeFragment(getActivity());

            }

        });

        webview.registerHandler("download", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Logout.log("download:" + data);

                // The bridge data is parsed as one RebateHallInfo JSON object. Only when
                // App.isSign with true returns true is anything added.
                RebateHallBean.RebateHallData.RebateHallInfo info = UtilsJson.getObject(data, RebateHallBean.RebateHallData.RebateHallInfo.class);
                if (App.isSign(getActivity(), true)) {
                    // Records are matched by the info id. An existing record only gives a toast,
                    // so the same game is never queued twice from here.
                    DownloadInfo downloadInfo = downloadManager.getDownloadInfo(info.getId());

                    if (downloadInfo != null) {//存在
                        UtilsToast.toastShort(info.getName() + "已在下载列表~！");
                    } else {

                        try {
                            // A DbException is only logged; the success toast and both refresh
                            // notifications still follow.
                            downloadManager.addNewDownload(getActivity(), info.getDown_url(), info.getId(), info.getPackage_name(), info.getCover(), info
                                    .getName(), info.getDown_count(), true, false, null);
                        } catch (DbException e) {
                            LogUtils.e(e.getMessage(), e);
                        }

                        UtilsToast.toastShort(info.getName() + "添加下载成功~！");

                        // A new record needs the full refresh, which rebinds the rows.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("update", true);
                        // The same bundle, with "update" set to true, goes to both fragments under
                        // the OPEN_APP action.
                        UtilsFragment.newInstance().notifyAction(getActivity(), Fragment_ViewPage.class, OPEN_APP, bundle);
                        UtilsFragment.newInstance().notifyAction(getActivity(), Fragment_MyGame.class, OPEN_APP, bundle);


                    }

                }

            }

        });

    }

    private void setListener() {

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 100 hides the bar. Any lower value shows it again, so a later load after a
                // finished one brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The action-bar back view closes this fragment.
            case R.id.actionbar_left_view_click:
                UtilsFragment.newInstance().removeFragment(getActivity());
                break;
        }
    }

    @Override
    public void OnNavigation(int location, Bundle bundle) {

    }

    /**
     * Nothing waits for visibility here; the page loads in onActivityCreated.
     */
    @Override
    protected void lazyLoad(boolean isVisible) {

    }

}
