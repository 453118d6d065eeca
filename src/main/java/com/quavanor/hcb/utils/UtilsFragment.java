/*
 * Adds, replaces and pops fragments in the host activity, while tracking every non-home fragment
 * it shows so that back can pop them all in one go. One shared instance comes from newInstance,
 * and the tracking list is static, so every caller sees the same list. Each fragment is tagged
 * with its class's simple name; notifyAction finds fragments by that tag and passes them an
 * action. Fragments go into R.id.container unless another layout id is given, with -1 meaning the
 * default.
 */
package com.quavanor.hcb.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quavanor.hcb.R;
import com.quavanor.hcb.fragment.FragmentHome;
import com.quavanor.hcb.litener.OnNavigationLitener;

import java.util.ArrayList;
import java.util.List;

public class UtilsFragment {
	private static UtilsFragment utilsFragment;
	/**
	 * Holds the fragments shown through add or replace, except FragmentHome; back uses its size as
	 * the number of back-stack pops.
	 */
	private static List<Fragment> list;

	/**
	 * The list is created together with the instance, so newInstance must be called before any
	 * other method uses the list.
	 */
	public static UtilsFragment newInstance() {
		if (utilsFragment == null) {
			utilsFragment = new UtilsFragment();
			list = new ArrayList<Fragment>();
		}
		return utilsFragment;
	}

	private void addFragment(FragmentActivity activity, Fragment fragment, int layoutId, boolean addToBackStack,
			Bundle bundle) {
		if (activity != null) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The four animations are for enter, exit, pop enter and pop exit, so going back plays
			// the right-hand pair.
			fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
			if (addToBackStack) {
				// The back-stack entry is named after the class, the same name used as the
				// fragment tag below.
				fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
			}
			if(-1==layoutId){
				layoutId = R.id.container;
			}
			
			// Arguments are set before the commit runs, while the fragment is not yet added.
			if(bundle!=null)fragment.setArguments(bundle);
			
			fragmentTransaction.add(layoutId, fragment, fragment.getClass().getSimpleName());
			// Committing with state loss allowed avoids the exception when the activity has
			// already saved its state, but such a change may be lost if the activity is later
			// restored.
			fragmentTransaction.commitAllowingStateLoss();
			
			
			if(!(fragment instanceof FragmentHome)){
				list.add(fragment);
			}
		}
	}
	
	/**
	 * Pops the back stack once per tracked fragment and then starts a new list; the count matches
	 * the stack only when each tracked fragment was committed with addToBackStack true.
	 */
	public void back(FragmentActivity activity){
		if(list.size()>0){
			for(int i=0;i<list.size();i++){
				removeFragment(activity);
			}
			list=new ArrayList<Fragment>();
		}
	}

	public void addFragment(FragmentActivity activity, Fragment to, boolean addToBackStack) {
		addFragment(activity, to, -1, addToBackStack, null);
	}
	public void addFragment(FragmentActivity activity, Fragment to, boolean addToBackStack,Bundle bundle) {
		addFragment(activity, to, -1, addToBackStack, bundle);
	}

	private void replaceFragment(FragmentActivity activity, Fragment fragment, int layoutId, boolean addToBackStack,Bundle bundle) {
		if (activity != null) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (addToBackStack) {
				// Unlike addFragment, the back-stack entry here has no name.
				fragmentTransaction.addToBackStack(null);
			}
			// The tag is still the simple class name, so notifyAction can find replaced fragments
			// too.
			fragmentTransaction.replace(-1 == layoutId ? R.id.container : layoutId, fragment, fragment.getClass().getSimpleName());
			if(bundle!=null)fragment.setArguments(bundle);
			fragmentTransaction.commitAllowingStateLoss();
			
			
			if(!(fragment instanceof FragmentHome)){
				list.add(fragment);
			}
		}
	}

	public void replaceFragment(FragmentActivity activity, Fragment to, boolean addToBackStack) {
		replaceFragment(activity, to, -1, addToBackStack,null);
	}
	public void replaceFragment(FragmentActivity activity, Fragment to, boolean addToBackStack,Bundle bundle) {
		replaceFragment(activity, to, -1, addToBackStack,bundle);
	}


	/**
	 * popBackStack is asynchronous, so the fragment is still present right after this returns.
	 */
	public void removeFragment(FragmentActivity fragmentActivity) {
		FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
		if (fragmentManager != null) {
			fragmentManager.popBackStack();
		}
	}

	/**
	 * Removes whatever fragment is in the given layout without using the back stack, so Back will
	 * not bring it back.
	 */
	public void removeFragment(FragmentActivity fragmentActivity, int layoutId) {
		FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
		Fragment fg = fragmentManager.findFragmentById(layoutId);
		if (fg != null) {
			fragmentManager.beginTransaction().remove(fg).commitAllowingStateLoss();
		}
	}

	/**
	 * Passes the action and bundle only to a fragment that is added, found by its simple class
	 * name tag and implementing OnNavigationLitener; otherwise nothing happens.
	 */
	public void notifyAction(FragmentActivity activity, Class<? extends Fragment> cl, int action, Bundle bundle) {
		if (activity == null || cl == null)
			return;
		FragmentManager fm = activity.getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag(cl.getSimpleName());
		if (f != null&&f.isAdded()) {
			if (f instanceof OnNavigationLitener)
				((OnNavigationLitener) f).OnNavigation(action, bundle);
		}
	}

}
