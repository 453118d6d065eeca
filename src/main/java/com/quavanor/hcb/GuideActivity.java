/*
 * Shows a five-page image pager as a walkthrough and moves to MainActivity once the user goes past
 * the last page. Two paths lead out: tapping the image on the last page, or lifting the finger
 * while onPageScrolled has flagged a forward drag on page index 4. setactivity finishes this
 * activity, so back from MainActivity does not return to the guide.
 */
package com.quavanor.hcb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavanor.hcb.annotation.ViewHelper;
import com.quavanor.hcb.annotation.ViewInject;

public class GuideActivity extends Activity {
	@ViewInject(id = R.id.guide_vp)
	private ViewPager guide_vp;
	private int[] list;
	/**
	 * Scroll offset from the previous callback on page 4, compared with the next one to tell a
	 * forward drag from a backward one.
	 */
	private float lastOffset=0;
	// set while the last page is being dragged further forward
	private boolean goNext=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewHelper.inject(this);
		// All five pages show the same drawable; getCount follows list.length, so the page count
		// changes with this array.
		list=new int[5];

		list[0]=R.drawable.invite_pic;
		list[1]=R.drawable.invite_pic;
		list[2]=R.drawable.invite_pic;
		list[3]=R.drawable.invite_pic;
		list[4]=R.drawable.invite_pic;
		
		guide_vp.setAdapter(new ZhiyinPagerAdapter());
        guide_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {	
	                    // Index 4 is the last of the five pages. An offset equal to the previous
	                    // one counts as forward, so resting at 0.0 on the last page sets goNext;
	                    // going from 0.3 to 0.1 clears it.
	                    if(4==arg0){
	                    	if(arg1>=lastOffset){
	                    		goNext=true;
	                    	}else{
	                    		goNext=false;
	                    	}
	                    	lastOffset=arg1;
	                    }else{
	                    	goNext=false;
	                    }
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});  
		guide_vp.setOnTouchListener(new View.OnTouchListener() {
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					if(goNext){
						setactivity();
					}
					break;
				default:
					break;
				}
				// Returning false lets the ViewPager still receive and handle the touch.
				return false;
			}
		});
	}

	private void setactivity() {
		Intent intent=new Intent(GuideActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/*
	 * 引导界面图片适配器
	 */
	class ZhiyinPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {

			return list.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			if (object != null && object instanceof ImageView) {

				if (container != null) {

					container.removeView((ImageView) object);

				}

			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView iv = new ImageView(GuideActivity.this);
			
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// The position tag is read back in the click listener to detect a tap on the last
			// page.
			iv.setTag(position);
			
			iv.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					int i=Integer.parseInt(v.getTag().toString());
					if(list.length-1==i)					
						setactivity();
				}
			});
			iv.setImageResource(list[position]);
			container.addView(iv);

			return iv;
		}
	}
}
