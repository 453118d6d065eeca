/*
 * Fills annotated View fields by reflection. Each field marked with @ViewInject receives
 * root.findViewById of its id and, optionally, the target as its click listener. The Activity
 * overload uses the window's decor view as root, which contains the content view once it has been
 * set.
 */
package com.quavanor.hcb.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 类说明： 读取 @ViewInject 注解，查找控件并赋值给字段
 */
public class ViewHelper {

	/**
	 * Injects the activity's own fields from its content view. Call it after setContentView.
	 */
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Fills every @ViewInject field declared by the target's class with root.findViewById(id).
	 * With click=true the target itself, which must be a View.OnClickListener, becomes the view's
	 * click listener. An id missing from root leaves the field null.
	 */
	public static void inject(Object target, View root) {
		// getDeclaredFields covers private fields but only those of the target's exact class, not
		// fields inherited from superclasses.
		for (Field field : target.getClass().getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null) {
				continue;
			}
			View view = root.findViewById(viewInject.id());
			// Needed for private fields. set throws IllegalArgumentException if the field's type
			// cannot hold the view found.
			field.setAccessible(true);
			try {
				field.set(target, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(field.getName(), e);
			}
			if (viewInject.click() && view != null) {
				// A target that does not implement View.OnClickListener throws ClassCastException
				// here.
				view.setOnClickListener((View.OnClickListener) target);
			}
		}
	}
}
