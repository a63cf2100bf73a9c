/*
 * Sends each NoHttp request synchronously on a fresh thread and delivers its outcome on the main
 * thread through one shared instance. With isLoading, add shows a LoadDialog before starting; the
 * worker then posts one runnable that dismisses it and calls either onSucceed or onFailed with the
 * caller's what.
 */
package com.tordeza.p2p.nohttp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tordeza.p2p.R;
import com.tordeza.p2p.dialog.LoadDialog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

/**
 * 请求队列：在后台线程执行请求，在主线程回调HttpListener
 */
public class CallServer {
	private static final CallServer instance = new CallServer();

	public static CallServer getInstance() {
		return instance;
	}

	public <T> void add(Activity activity, final int what, final Request<T> request, final HttpListener<T> listener,
			boolean canCancel, boolean isLoading) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final LoadDialog dialog = isLoading ? LoadDialog.getInstance(activity) : null;
		if (dialog != null) {
			dialog.setCancelable(canCancel);
			dialog.setSpinnerType(2);
			dialog.setMessage(activity.getString(R.string.loading));
			dialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Read on the worker thread, so the duration handed to onFailed covers the request
				// and the wait for the main-thread post.
				final long start = SystemClock.elapsedRealtime();
				Response<T> response = null;
				Exception error = null;
				try {
					response = NoHttp.startRequestSync(request);
				} catch (Exception e) {
					error = e;
				}
				final Response<T> result = response;
				final Exception exception = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismissHUD();
						}
						// Any exception from startRequestSync counts as failure; otherwise the
						// response is passed on unchecked.
						if (exception == null) {
							listener.onSucceed(what, result);
						} else {
							listener.onFailed(what, request.url(), null, exception, 0, SystemClock.elapsedRealtime() - start);
						}
					}
				});
			}
		}).start();
	}
}
