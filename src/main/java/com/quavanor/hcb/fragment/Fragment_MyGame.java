/*
 * Lists the games held by the download manager in a swipe list where each row has a delete button.
 * The update method creates the adapter on its first call and afterwards refreshes it through one
 * of two notify methods. It then shows the list if the manager has entries, or the empty view if
 * not. Deleting a row removes that download by app id, refreshes the list, and sends OPEN_APP with
 * an "update" flag to Fragment_ViewPage. Pausing sends OPEN_APP with no bundle. The download
 * manager is fetched in onCreateView, so the menu listener, OnNavigation and lazyLoad all depend
 * on onCreateView having run first.
 */
package com.quavanor.hcb.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavanor.hcb.R;
import com.quavanor.hcb.adapter.Adapter_MyGame;
import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;
import com.quavanor.hcb.download.DownloadInfo;
import com.quavanor.hcb.download.DownloadManager;
import com.quavanor.hcb.download.DownloadService;
import com.quavanor.hcb.swipemenulistview.SwipeMenu;
import com.quavanor.hcb.swipemenulistview.SwipeMenuCreator;
import com.quavanor.hcb.swipemenulistview.SwipeMenuItem;
import com.quavanor.hcb.swipemenulistview.SwipeMenuListView;
import com.quavanor.hcb.utils.UtilsDisplayMetrics;
import com.quavanor.hcb.utils.UtilsFragment;
import com.quavanor.hcb.widget.ActionBar;
import com.quavanor.hcb.widget.FrameView;
import com.lidroid.xutils.exception.DbException;

public class Fragment_MyGame extends BaseFragment{

	/**
	 * Factory method that takes no arguments and puts nothing in the fragment's arguments.
	 */
	public static Fragment_MyGame instance()
	{
		Fragment_MyGame fragment = new Fragment_MyGame();
		
		return fragment;
	}
	
	/**
	 * Set in onCreateView and read by update and by the delete handler.
	 */
	private DownloadManager downloadManager;
	
	@ViewInject(id=R.id.actionbar)
	private ActionBar actionBar;
	
	@ViewInject(id=R.id.fv_frame)
	private FrameView mFrameView;
	
	@ViewInject(id=R.id.listview)
	private SwipeMenuListView listview;
	private Adapter_MyGame adapter_MyGame;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mygame, container, false);
		// Fills the @ViewInject fields from the inflated view, so mFrameView must not be used
		// before this call.
		ViewHelper.inject(this, view);
		
		// The progress view stays up until update switches to the list or to the empty view.
		mFrameView.setProgressShown(true);
		
		downloadManager = DownloadService.getDownloadManager(getActivity());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		title();
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(UtilsDisplayMetrics.dip2px(90f));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(15);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listview.setMenuCreator(creator);
		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The swipe position is used directly as an index into the download manager's
				// list, so the adapter must list rows in the manager's order.
				DownloadInfo downloadInfo = downloadManager.getDownloadInfo(position);
				try {
					// If removal throws a DbException, the trace is printed and the list is
					// refreshed anyway.
					downloadManager.removeDownload(downloadInfo.getAppid(), true);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// Passing true picks notifyDataSetChanged instead of notifyDataSetChanged2 once
				// the adapter exists.
				update(true);
				
				// notify Fragment_ViewPage of the change
				Bundle bundle = new Bundle();
				bundle.putBoolean("update", true);
				UtilsFragment.newInstance().notifyAction(getActivity(), Fragment_ViewPage.class, OPEN_APP, bundle);
			}
		});
	}

	private void title()
	{
		actionBar.setTitleText(R.string.mygame);
		actionBar.addLeftImageView(R.drawable.back);
		// Sends taps on the back image to onClick below.
		actionBar.setLeftViewListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_view_click:
			UtilsFragment.newInstance().removeFragment(getActivity());
			break;

		default:
			break;
		}
	}

	@Override
	public void OnNavigation(int type, Bundle data) {
		// Only OPEN_APP is handled. A null bundle or a missing "update" flag falls back to
		// update(false).
		if(type == OPEN_APP)
		{
			if(data != null && data.getBoolean("update"))
				update(true);
			else
				update(false);
		}
	}
	
	@Override
	protected void lazyLoad(boolean isVisibleToUser) {
		// Reloads each time the fragment becomes visible, and the first of these calls creates the
		// adapter.
		if(isVisibleToUser)
			update(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Sends OPEN_APP with no bundle, which OnNavigation treats as update(false).
		UtilsFragment.newInstance().notifyAction(getActivity(), Fragment_ViewPage.class, OPEN_APP, null);
	}
	
	private void update(boolean notifyDataSetChanged)
	{
		// The first call only attaches a new adapter and does not notify; the flag matters only on
		// later calls.
		if(adapter_MyGame == null)
		{
			adapter_MyGame = new Adapter_MyGame(getActivity());
			listview.setAdapter(adapter_MyGame);
		}else
		{
			if(notifyDataSetChanged)
				adapter_MyGame.notifyDataSetChanged();
			else
				adapter_MyGame.notifyDataSetChanged2();
		}
		
		// For example, after the last game is deleted the count is 0, so the empty view replaces
		// the list.
		if(downloadManager.getDownloadInfoListCount() > 0)
			mFrameView.delayShowContainer(true);
		else
			mFrameView.setEmptyShown(true);
	}
}
