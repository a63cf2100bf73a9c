/*
 * Fragment that stores one ScreenListener. Each call to setOnScreentListener replaces the previous
 * listener.
 */
package com.quanotix.fragment;

import android.support.v4.app.Fragment;

public class ScreendateFragment extends Fragment {
	private ScreenFragment.ScreenListener listener;

	public void setOnScreentListener(ScreenFragment.ScreenListener listener) {
		this.listener = listener;
	}
}
