/*
 * Gives subclasses one lazyLoad hook with the current visibility. onActivityCreated marks the
 * fragment as ready and reads the visibility hint, and setUserVisibleHint recomputes visibility;
 * both then go through onVisible, so lazyLoad can run several times.
 */
package com.quavanor.hcb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quavanor.hcb.litener.OnNavigationLitener;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, OnNavigationLitener {

    protected boolean isVisible;
    protected boolean isactivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isactivity = true;
        isVisible = getUserVisibleHint();
        onVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onActivityCreated, isactivity is false, so an early hint gives false and lazyLoad
        // never gets true before the views are injected.
        isVisible = isVisibleToUser && isactivity;
        onVisible();
    }

    /**
     * 当页面可见时调用 , 在这里实现的懒加载的需求 , 因为要依赖于调用了set.. 及 onactivitycreate 这个方法
     */
    protected void onVisible() {
        lazyLoad(isVisible);
    }

    // 懒加载
    protected abstract void lazyLoad(boolean isVisible);

}
