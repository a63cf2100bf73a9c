/*
 * Single helper that reads the current display metrics from the context's resources.
 */
package com.quanotix.manager;

import android.content.Context;

public class DeviceManager {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
