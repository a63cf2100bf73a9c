package com.tordeza.p2p.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生插件的Activity管理：退出时关闭所有加入的界面
 */
public class ExitApp {
	private static final ExitApp instance = new ExitApp();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ExitApp getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
