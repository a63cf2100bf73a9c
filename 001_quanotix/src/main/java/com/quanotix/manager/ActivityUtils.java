/*
 * Closes an activity after a delay by posting finish() to a Handler on the main looper. It can
 * therefore be called from any thread.
 */
package com.quanotix.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ActivityUtils {

	/** 500 毫秒后关闭界面 */
	public static void delayFinish(final Activity act) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				act.finish();
			}
		}, 500);
	}
}
