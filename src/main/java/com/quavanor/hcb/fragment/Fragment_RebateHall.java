/*
 * Shows a paged list of rebate entries from the server, filtered by one mode held in index: letter
 * category, game category, newest, most downloaded, keyword search, or the fixed id passed at
 * creation. Tab clicks, the two popup menus and the search button set index and its filter string,
 * reset page to 1 and call seturl, whose callback replaces or extends the shared list. Category
 * lists for the popups are fetched by set_classification and cached in en_category and
 * game_category. lazyLoad starts the first load when the fragment becomes visible, while pull-up,
 * footer retry and onScrollToLast ask for page + 1. Tapping an entry that is neither queued nor
 * installed opens a download dialog.
 */
package com.quavanor.hcb.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.quavanor.hcb.App;
import com.quavanor.hcb.R;
import com.quavanor.hcb.adapter.AdapterPopup_GridView;
import com.quavanor.hcb.adapter.AdapterPopup_ListView;
import com.quavanor.hcb.adapter.Adapter_RebateHall;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.bean.CategoryBean;
import com.quavanor.hcb.bean.ClassificationItem_Bean;
import com.quavanor.hcb.bean.RebateHallBean;
import com.quavanor.hcb.dialog.DownloadDialog;
import com.quavanor.hcb.download.DownloadInfo;
import com.quavanor.hcb.download.DownloadManager;
import com.quavanor.hcb.download.DownloadService;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.litener.ScrollToLastCallBack;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsInputMethod;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsToast;
import com.quavanor.hcb.utils.UtilsUrl;
import com.quavanor.hcb.widget.FrameView;
import com.quavanor.hcb.widget.MyGridView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fragment_RebateHall extends BaseFragment implements ScrollToLastCallBack {

    /**
     * 字母
     */
    @ViewInject(click = true, id = R.id.rebate_letter)
    private View rebate_letter;
    /**
     * Id of the picked letter category, sent as the en filter while index is 1.
     */
    private String rebate_letter_tv;

    /**
     * 搜索
     */
    @ViewInject(click = true, id = R.id.rebate_search)
    private View rebate_search;

    @ViewInject(click = true, id = R.id.rebate_main)
    private View rebate_main;
    @ViewInject(id = R.id.rebate_et)
    private EditText rebate_et;
    /**
     * Keyword copied from the search box when search is pressed with text; sent as key while index
     * is 5.
     */
    private String rebate_search_tv;

    /**
     * 分类
     */
    @ViewInject(click = true, id = R.id.rebate_type)
    private View rebate_type;
    /**
     * Id of the picked game category, sent as the game filter while index is 2.
     */
    private String rebate_type_tv;

    /**
     * 最新
     */
    @ViewInject(click = true, id = R.id.rebate_newest)
    private View rebate_newest;
    /**
     * 下载排行
     */
    @ViewInject(click = true, id = R.id.rebate_download)
    private View rebate_download;

    /**
     * 布局
     */
    @ViewInject(id = R.id.listview2)
    private PullToRefreshListView2 listview;

    /**
     * Created in lazyLoad, so it is null before the first visible load, which update guards
     * against.
     */
    private Adapter_RebateHall adapter;
    /**
     * Reassigned on refresh and on server page 1 and appended to on later pages, so the adapter is
     * handed the current reference each time through notifyDataSetChanged(list).
     */
    private List<RebateHallBean.RebateHallData.RebateHallInfo> list;
    /**
     * page is the last page number the server returned, not the one requested; index is the filter
     * mode: 0 none, 1 letter, 2 game category, 3 newest, 4 downloads, 5 search, 6 fixed id.
     */
    private int page, index;

    @ViewInject(id = R.id.fv_frame)
    private FrameView mFrameView;
    /**
     * Built by setpop; both stay null until then, which is why show and dismiss check for null.
     */
    private PopupWindow grid_popupWindow, list_popupWindow;

    /**
     * Set only from a non-empty server list; while null or empty, clicking its tab fetches
     * categories instead of opening the menu.
     */
    private List<ClassificationItem_Bean> en_category;
    private List<ClassificationItem_Bean> game_category;

    /**
     * True once the last page or an empty result arrived; it blocks auto-loading in onScrollToLast
     * and is reset to false at the start of every seturl.
     */
    private boolean isDown;
    private AdapterPopup_GridView adapterPopup_GridView;
    private AdapterPopup_ListView adapterPopup_ListView;
    private MyGridView popu_gridview;
    private ListView popu_listview;

    /**
     * Read from the arguments; when present it puts the fragment in mode 6 and is sent as
     * gameGiftId.
     */
    private String id;

    private DownloadManager downloadManager;

    /**
     * Stores id in the arguments bundle, which onCreateView reads back, so the fragment must be
     * built through this method.
     */
    public static Fragment_RebateHall instance(String id) {
        Fragment_RebateHall f = new Fragment_RebateHall();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_rebatehall, container,
                false);
        ViewHelper.inject(this, v);
        // Starts empty so lazyLoad sees no rows and triggers the first request.
        list = new ArrayList<RebateHallBean.RebateHallData.RebateHallInfo>();
        mFrameView.setProgressShown(true);

        id = getArguments().getString("id");
        if (id != null) {
            // Mode 6 makes the first load filter by this id; settab highlights no tab for it.
            index = 6;
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Used by item clicks to check whether an entry is already in the download queue.
        downloadManager = DownloadService.getDownloadManager(getActivity());

        // 上拉加载下拉刷新
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page stays until the answer comes, so a failed pull-down adds no page twice.
                seturl(1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The footer shows only with at least 20 rows; with fewer there is nothing more to
                // page into visually.
                listview.setFooterShown(list.size() >= 20);
                listview.setLoadText(R.string.loading);
                // page only moves when a response arrives, so repeated failed pulls keep asking
                // for the same next page.
                seturl(page + 1, false);

            }

        });

        // The footer's retry action repeats the pull-up request for the next page.
        listview.setFooterTryListener(new Runnable() {
            @Override
            public void run() {
                listview.setFooterShown(list.size() >= 20);
                listview.setLoadText(R.string.loading);
                seturl(page + 1, false);
            }
        });

        // 点击item
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, final long arg3) {
                // List view positions are one ahead of list indices here, so position 1 maps to
                // row 0.
                final RebateHallBean.RebateHallData.RebateHallInfo info = list.get(arg2 - 1);

                DownloadInfo downloadInfo = downloadManager.getDownloadInfo(info.getId());
                boolean isanzhuang = DownloadManager.isanzhuang(getActivity(), info.getPackage_name());
                // The dialog opens only when the entry is neither in the download manager nor
                // installed; otherwise the click does nothing.
                if (downloadInfo == null && !isanzhuang) {
                    DownloadDialog dialog = new DownloadDialog(getActivity(), info.getCover(), info.getName(), info.getSale());
                    dialog.show();
                    dialog.setOnDialogClick(new DownloadDialog.OnDialogClick() {
                        @Override
                        @SuppressWarnings("deprecation")
                        public void setOnqueding() {
                            // The download is queued only when App.isSign returns true.
                            if (App.isSign(getActivity(), true)) {
                                try {
                                    downloadManager.addNewDownload(
                                            getActivity(),
                                            info.getDown_url(),
                                            info.getId(),
                                            info.getPackage_name(),
                                            info.getCover(),
                                            info.getName(),
                                            info.getDown_count(),
                                            true, false, null);
                                } catch (DbException e) {
                                    LogUtils.e(e.getMessage(), e);
                                }
                                // A full adapter refresh so the tapped row reflects its new
                                // download.
                                update(true);
                            }

                        }

                        @Override
                        public boolean onKeyDown(int keyCode, KeyEvent event) {
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any button handling.
        UtilsInputMethod.hideSoftInput(getActivity());
        // 点击虚拟按钮 加载网络 请求数据
        switch (v.getId()) {
            // 搜索
            case R.id.rebate_search:
                // Each case first ignores clicks that come too fast after the previous one.
                if (UtilsToast.isFastClick())
                    break;
                // An empty box switches to mode 0, which sends no filter at all, and settab(0)
                // then highlights no tab.
                if (TextUtils.isEmpty(rebate_et.getText())) {
                    index = 0;
                } else {
                    index = 5;
                    rebate_search_tv = rebate_et.getText().toString();
                }
                // settab(5) is the only call that keeps the typed text in the box.
                settab(index);
                page = 1;
                seturl(page, true);
                break;
            // 字母排序
            case R.id.rebate_letter:
                if (UtilsToast.isFastClick())
                    break;
                // With no cached letters, categories are fetched with show true and tab 1, so the
                // callback selects the tab and opens the grid once data arrives.
                if (en_category == null || en_category.size() <= 0) {
                    set_classification(true, 1);
                } else {
                    // Opening the grid leaves index unchanged; only picking an item switches mode,
                    // and closing without a pick restores the previous highlight.
                    settab(1);
                    showGrid();
                }
                break;
            // 分类排序
            case R.id.rebate_type:
                if (UtilsToast.isFastClick())
                    break;
                if (game_category == null || game_category.size() <= 0) {
                    set_classification(true, 2);
                } else {
                    settab(2);
                    showList();
                }
                break;
            // 最新排序
            case R.id.rebate_newest:
                if (UtilsToast.isFastClick())
                    break;
                index = 3;
                settab(index);
                page = 1;
                seturl(page, true);
                break;
            // 下载排序
            case R.id.rebate_download:
                if (UtilsToast.isFastClick())
                    break;
                index = 4;
                settab(index);
                page = 1;
                seturl(page, true);
                break;
        }
    }

    /**
     * Highlights only the tab whose number matches; 0, 5 and 6 highlight none. Any tab but 5
     * clears the search box.
     */
    public void settab(int tab) {
        if (tab != 5) {
            rebate_et.setText("");
        }
        rebate_letter.setSelected(tab == 1);
        rebate_type.setSelected(tab == 2);
        rebate_newest.setSelected(tab == 3);
        rebate_download.setSelected(tab == 4);
    }

    @Override
    public void OnNavigation(int tag, Bundle bundle) {
        // An OPEN_APP message refreshes the adapter, fully only when the bundle carries update set
        // to true.
        if (tag == OPEN_APP) {
            if (bundle != null && bundle.getBoolean("update"))
                update(bundle.getBoolean("update"));
            else
                update(false);
        }
    }

    /**
     * Runs on each visibility change; the popups, category fetch and first page are each loaded
     * only when still missing, while the adapter is refreshed every time the fragment becomes
     * visible.
     */
    @Override
    protected void lazyLoad(boolean isVisible) {
        if (isVisible) {
            if (popu_gridview == null || popu_listview == null) {
                setpop();
            }
            if (en_category == null || game_category == null) {
                // The background fetch passes show false, so failures stay silent and no menu
                // opens.
                set_classification(false, 0);
            }
            if (list == null || list.size() <= 0) {
                // Pulling is disabled during the first load; the response handler turns Mode.BOTH
                // back on once rows exist.
                listview.setMode(PullToRefreshBase.Mode.DISABLED);
                listview.setFooterShown(false);
                mFrameView.setProgressShown(true);
                adapter = new Adapter_RebateHall(getActivity(), this);
                listview.setAdapter(adapter);
                page = 1;
                list = new ArrayList<RebateHallBean.RebateHallData.RebateHallInfo>();
                seturl(page, false);
            }
            update(false);
        }
    }

    /**
     * 排序菜单
     */
    public void setpop() {
        // Both popups are built once; picking an item sets index and the filter id, closes the
        // popup and reloads from page 1.
        View popu_grid = View.inflate(getActivity(), R.layout.gridview_popu, null);
        popu_gridview = (MyGridView) popu_grid.findViewById(R.id.popu_gridview);
        adapterPopup_GridView = new AdapterPopup_GridView(getActivity());
        popu_gridview.setAdapter(adapterPopup_GridView);
        popu_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A position equal to the category count lies past the end of en_category and is
                // ignored.
                if (arg2 == en_category.size()) {
                    return;
                }
                ClassificationItem_Bean temp = en_category.get(arg2);
                // A category with a count of 0 only shows a toast and leaves the current mode as
                // it was.
                if (temp.getCount() > 0) {
                    index = 1;
                    // index is set before dismissing because the dismiss listener calls
                    // settab(index), which must highlight the new tab.
                    dismissGrid();
                    rebate_letter_tv = temp.getId();
                    page = 1;
                    seturl(page, true);
                } else {
                    UtilsToast.toastShort(R.string.class_no_data);
                }
            }
        });

        View popu_list = View.inflate(getActivity(), R.layout.listview_popu, null);
        popu_listview = (ListView) popu_list.findViewById(R.id.popu_listview);
        popu_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ClassificationItem_Bean temp = game_category.get(arg2);
                if (temp.getCount() > 0) {
                    index = 2;
                    // As with the grid, index is updated first so the dismiss listener highlights
                    // the game category tab.
                    dismissList();
                    rebate_type_tv = temp.getId();
                    page = 1;
                    seturl(page, true);
                } else {
                    UtilsToast.toastShort(R.string.class_no_data);
                }
            }
        });
        adapterPopup_ListView = new AdapterPopup_ListView(getActivity());
        popu_listview.setAdapter(adapterPopup_ListView);

        grid_popupWindow = new PopupWindow(popu_grid, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        grid_popupWindow.setBackgroundDrawable(new ColorDrawable());
        grid_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal re-highlights the tab of the active mode, undoing the highlight
                // set when the menu opened.
                settab(index);
            }
        });


        list_popupWindow = new PopupWindow(popu_list, ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (App.heightPixels / 3.0f), true);
        list_popupWindow.setBackgroundDrawable(new ColorDrawable());
        list_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                settab(index);
            }
        });
    }

    /**
     * 显示排序菜单
     */
    public void showGrid() {
        // Shown below its tab only when it is not already showing.
        if (grid_popupWindow != null && !grid_popupWindow.isShowing()) {
            grid_popupWindow.showAsDropDown(rebate_letter);
        }
    }

    /**
     * 关闭排序菜单
     */
    private void dismissGrid() {
        if (grid_popupWindow != null && grid_popupWindow.isShowing()) {
            grid_popupWindow.dismiss();
        }
    }

    /**
     * 显示排序菜单
     */
    public void showList() {
        if (list_popupWindow != null && !list_popupWindow.isShowing()) {
            list_popupWindow.showAsDropDown(rebate_type);
        }
    }

    /**
     * 关闭排序菜单
     */
    private void dismissList() {
        if (list_popupWindow != null && list_popupWindow.isShowing()) {
            list_popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Open popups are dismissed so none outlives the fragment.
        dismissList();
        dismissGrid();
        super.onDestroy();
    }

    /**
     * 获取数据
     * 検索タイプリスト
     *
     * @param show    whether errors are shown to the user
     * @param shuaxin the tab whose menu opens after loading
     */
    private void set_classification(final boolean show, final int shuaxin) {
        // One request is posted per map entry, with the key passed along with its parameters.
        Map<String, RequestParams> map = UtilsUrl.postCategory();
        for (final String k : map.keySet()) {
            HttpManager.post(map.get(k), k, new SimpleRequestCallback<String>(show, this) {

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Errors reach the user only for fetches the user started.
                    if (show) {
                        super.onFailure(error, msg);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    Logout.log("classification:" + responseInfo.result);
                    CategoryBean bean = UtilsJson.getObject(responseInfo.result, CategoryBean.class);

                    if (bean != null) {
                        if (bean.getStatus() == 1 && bean.getData() != null) {
                            // Each cache is replaced only by a non-empty list, so an empty answer
                            // keeps the old data, and a cache still null makes lazyLoad fetch
                            // again.
                            if (bean.getData().getEn_category() != null && bean.getData().getEn_category().size() > 0) {
                                en_category = bean.getData().getEn_category();
                                adapterPopup_GridView.notifyDataSetChanged(en_category);
                                // The menu opens only for the tab the user clicked, and only in a
                                // user-started fetch.
                                if (show && shuaxin == 1) {
                                    index = 1;
                                    settab(shuaxin);
                                    showGrid();
                                }
                            }
                            if (bean.getData().getGame_category() != null && bean.getData().getGame_category().size() > 0) {
                                game_category = bean.getData().getGame_category();
                                adapterPopup_ListView.notifyDataSetChanged(game_category);
                                if (show && shuaxin == 2) {
                                    index = 2;
                                    settab(shuaxin);
                                    showList();
                                }
                            }
                        } else {
                            if (show)
                                UtilsToast.toastShort(R.string.network_failure);
                        }
                    } else {
                        if (show)
                            UtilsToast.toastShort(R.string.network_failure);
                    }
                }
            });
        }

    }

    /**
     * 获取数据
     * 列表リスト
     *
     * @param p       page to load
     * @param shuaxin whether the list is cleared first
     */
    public void seturl(int p, final boolean shuaxin) {
        // Page numbers below 1 are raised to 1.
        if (p < 1)
            p = 1;
        String order = null;
        String orderby = null;
        String en = null;
        String game = null;
        String key = null;
        String gameGiftId = null;

        // Exactly one filter is set from index and the rest stay null; mode 0 sends none.
        if (index == 1) {
            en = rebate_letter_tv;
        } else if (index == 2) {
            game = rebate_type_tv;
        } else if (index == 3) {
            order = "time";
            orderby = "1";
        } else if (index == 4) {
            order = "hot";
            orderby = "1";
        } else if (index == 5) {
            key = rebate_search_tv;
        } else if (index == 6) {
            gameGiftId = id;
        }

        // Reset before each request so the end reached under one filter does not block loading
        // under the next.
        isDown = false;
        // A refresh empties the list at once so the old filter's rows vanish while loading; with 0
        // rows the footer is hidden.
        if (shuaxin) {
            list = new ArrayList<RebateHallBean.RebateHallData.RebateHallInfo>();
            // 设置阻止自动加载更多
            listview.setFooterShown(list.size() >= 20);
            listview.setLoadText(R.string.loading);
            adapter.notifyDataSetChanged(list);
        }
        Map<String, RequestParams> map = UtilsUrl.postLists(p, order, orderby,
                en, game, key, gameGiftId);
        for (String k : map.keySet()) {
            HttpManager.post(map.get(k), k, new SimpleRequestCallback<String>(shuaxin, this) {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // With rows on screen a failure keeps them and re-enables pulling; with none,
                    // the frame offers a retry that reloads page 1.
                    super.onFailure(error, msg);
                    listview.setFooterShown(false);
                    listview.onRefreshComplete();
                    if (list.size() > 0) {
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                        listview.setFooterShown(list.size() >= 20);
                        mFrameView.delayShowContainer(true);
                    } else {
                        mFrameView.setRepeatRunnable(new Runnable() {
                            @Override
                            public void run() {
                                mFrameView.setProgressShown(true);
                                page = 1;
                                seturl(page, false);
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    Logout.log("postLists:" + responseInfo.result);
                    RebateHallBean bean = UtilsJson.getObject(responseInfo.result, RebateHallBean.class);

                    if (bean != null) {
                        if (bean.getStatus() == 1) {
                            if (bean.getData().getCount() > 0) {
                                // Server page 1 replaces the list and later pages append, so the
                                // answer decides this, not the page that was asked for.
                                if (bean.getData().getPage() == 1) {
                                    list = bean.getData().getData();
                                } else {
                                    list.addAll(bean.getData().getData());
                                }
                                adapter.notifyDataSetChanged(list);
                                // The next pull asks for this plus one: requesting 3 and receiving
                                // 3 makes the next request 4.
                                page = bean.getData().getPage();
                                // On the last page isDown stops auto-loading and the footer, shown
                                // only with 20 or more rows, reads no_more.
                                if (bean.getData().getPage() >= bean
                                        .getData().getTotal_pages()) {
                                    isDown = true;
                                    listview.setLoadText(R.string.no_more);
                                    listview.setFooterShown(list.size() >= 20);
                                }
                            } else {
                                // A count of 0 means no matches, so the empty view shows, not the
                                // retry view. An empty first page drops the old rows too.
                                isDown = true;
                                if (bean.getData().getPage() == 1) {
                                    list.clear();
                                    adapter.notifyDataSetChanged(list);
                                }
                            }
                        } else {
                            // A bad status or an unparsable answer shows a toast and leaves the
                            // list untouched.
                            listview.setFooterShown(false);
                            UtilsToast.toastShort(R.string.network_failure);
                        }
                    } else {
                        listview.setFooterShown(false);
                        UtilsToast.toastShort(R.string.network_failure);
                    }
                    listview.onRefreshComplete();

                    // With rows, content shows; with none and the end reached, the empty view
                    // reloads page 1 on tap; otherwise the retry view appears.
                    if (list.size() > 0) {
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                        mFrameView.delayShowContainer(true);
                    } else if (isDown) {
                        mFrameView.setEmptyShown(true);
                        mFrameView.setEmptyListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                page = 1;
                                seturl(page, false);
                            }
                        });
                    } else {
                        mFrameView.setRepeatRunnable(new Runnable() {
                            @Override
                            public void run() {
                                mFrameView.setProgressShown(true);
                                page = 1;
                                seturl(page, false);
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * 刷新适配器
     *
     * @param tongzhi true for a full refresh
     */
    public void update(boolean tongzhi) {
        // Does nothing before lazyLoad creates the adapter; true calls its notifyDataSetChanged,
        // false its notifyDataSetChanged2.
        if (adapter != null) {
            if (tongzhi) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged2();
            }
        }
    }

    @Override
    public void onScrollToLast(int lastViewPosition) {
        // 自动加载更多
        if (!(list.size() < 20) && !isDown && lastViewPosition >= list.size() - 3 && !listview.isRefreshing()) {
            listview.setRefreshing(3, false);
        }
    }
}
