/*
 * Builds a row of equally weighted tab views, one inflated item per bean in the supplied list. A
 * click parses the item's tag into an index and reports it to the registered listener. It then
 * marks only that bean selected and rebuilds every child. The list is shared state, so setIndex
 * and setIndexView need setTabNavigationBar to have run first.
 */
package com.quavanor.hcb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavanor.hcb.R;
import com.quavanor.hcb.bean.BeanTabNavigation;

import java.util.List;

public class TabNavigationBar extends LinearLayout implements View.OnClickListener{

	private List<BeanTabNavigation> list;
	
	public interface OnSelectedListener{
		void onSelected(int select);
	}
	
	private OnSelectedListener listener;
	
	public TabNavigationBar(Context context ,AttributeSet attrs){
		super(context ,attrs);
		init();
	}

	public TabNavigationBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundColor(this.getContext().getResources().getColor(R.color.c_f2f2f2));
	}
	
	public void setTabNavigationBar(List<BeanTabNavigation> list){
		this.list=list;
		myInvalidate();
	}
	
	private void myInvalidate() {
		// A null or empty list leaves the existing children untouched.
		if (list != null && list.size() > 0) {
			removeAllViews();
			
			for (int i = 0; i < list.size(); i++) {
				
				View view = View.inflate(getContext(), R.layout.tabnavigationbar_item, null);
				
				ImageView tab_item_iv = (ImageView) view.findViewById(R.id.tab_item_iv);
				TextView tab_item_tv = (TextView) view.findViewById(R.id.tab_item_tv);
				
				BeanTabNavigation bean = list.get(i);

				// An image of -1 means the item keeps the layout's default image.
				if(-1 != bean.getImg())
					tab_item_iv.setImageResource(bean.getImg());
				
				if(null != bean.getName())
					tab_item_tv.setText(bean.getName());

				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT ,
                                    LayoutParams.WRAP_CONTENT);
				lp.weight = 1f;
	            lp.gravity = Gravity.CENTER;
				
				view.setLayoutParams(lp);
				
				view.setSelected(bean.isSelect());
				
				// the tab id is read back in onClick and used as the selected index
				view.setTag(bean.getId());
				
				view.setOnClickListener(this);
				addView(view);
			}

			postInvalidate();
		}
	}

	public void setOnSelectedListener(OnSelectedListener listener){
		// Null is ignored, so this method cannot clear a listener once it is set.
		if(listener != null){
			this.listener = listener;
		}
	}

	@Override
	public void onClick(View v) {
		// A tag whose text is not numeric makes parseInt throw NumberFormatException.
		int select=Integer.parseInt(v.getTag().toString());
		if(listener != null){
			listener.onSelected(select);
			// The selection is updated only when a listener is registered.
			setIndex(select);
		}
	}
	
	public void setIndex(int index){
		// Compares against list positions, so index 2 of four beans selects the third and clears
		// the rest. An out-of-range index clears all of them.
		for(int i=0;i<list.size();i++){
			if(index==i){
				list.get(i).setSelect(true);
			}else{
				list.get(i).setSelect(false);
			}
		}
		myInvalidate();
	}
	
	public void setIndexView(int index ,int navigation) {
		// Only updates the bean, without rebuilding the views.
		list.get(index).setNavigation(navigation);
	}

}
