package com.quanotix.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Fragment with its host activity and its own Volley queue, stopped when the fragment goes.
 */
public class BaseRequestFragment extends Fragment {
	protected Activity mActivity;
	protected RequestQueue mRequestQueue;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(activity);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}
}
