package com.tordeza.p2p.logger;

import android.util.Log;

/**
 * 插件日志
 */
public class IpsLogger {
	private static final String TAG = "IpsP2p";
	private static final IpsLogger instance = new IpsLogger();

	public static IpsLogger ipsLog() {
		return instance;
	}

	public void e(Object msg) {
		if (msg instanceof Throwable) {
			Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
		} else {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public void e(String msg, Throwable tr) {
		Log.e(TAG, String.valueOf(msg), tr);
	}

	public void i(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}
}
