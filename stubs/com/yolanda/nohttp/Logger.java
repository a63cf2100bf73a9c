// Stand-in for NoHttp 1.x (com.yolanda.nohttp.Logger): logs through android.util.Log.
package com.yolanda.nohttp;

import android.util.Log;

public class Logger {
	private static final String TAG = "NoHttp";

	public static void e(Object msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
