/*
 * Lazily created, process-wide holder of a single Volley request queue.
 */
package com.quanotix.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole application.
 */
public class MySingleton {
	private static MySingleton instance;
	private RequestQueue requestQueue;

	private MySingleton(Context context) {
		// Uses the application context so the queue does not keep an activity alive.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Synchronized so concurrent first calls create one instance; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized MySingleton getInstance(Context context) {
		if (instance == null) {
			instance = new MySingleton(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
