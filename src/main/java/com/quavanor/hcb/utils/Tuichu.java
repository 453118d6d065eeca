/*
 * A process-wide registry of activities. Each activity adds itself, and exit finishes whichever
 * are still alive. The list holds weak references that are pruned on every add, so the registry
 * itself never keeps an activity alive.
 */
package com.quavanor.hcb.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 退出程序：记录打开过的 Activity，exit 时全部关闭。Weak references, so a tracked activity that
 * is gone is simply skipped. Main thread only.
 */
public class Tuichu {
	/**
	 * Created eagerly when the class loads, so getSingleton needs no lock.
	 */
	private static final Tuichu singleton = new Tuichu();
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static Tuichu getSingleton() {
		return singleton;
	}

	public void addActivity(Activity activity) {
		// Drops references whose activity has been collected, so the list does not grow forever.
		for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		// The same activity added twice is listed twice. Because exit checks isFinishing, the
		// second entry does not finish it again.
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every tracked activity that is not finishing yet, then forgets them all.
	 */
	public void exit() {
		for (WeakReference<Activity> reference : activities) {
			Activity activity = reference.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing the list means a later exit does not touch these activities; activities added
		// afterward are tracked again.
		activities.clear();
	}
}
