/*
 * Keeps one shared instance that collects the activities passed to addActivity. The set's keys are
 * weak, so an activity that is otherwise unreachable can drop out.
 */
package com.tordeza.p2p.utils;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 网关版的Activity管理
 */
public class AppUtils {
	private static final AppUtils instance = new AppUtils();
	private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	public static AppUtils getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
