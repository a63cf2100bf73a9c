/*
 * Fragment that only declares a callback receiving an array of checks.
 */
package com.quanotix.fragment;

import android.support.v4.app.Fragment;

public class ScreenFragment extends Fragment {

	public interface ScreenListener {
		void onScreen(String[] checks);
	}
}
