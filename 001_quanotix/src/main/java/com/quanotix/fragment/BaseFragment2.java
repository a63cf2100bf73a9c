/*
 * Minimal fragment base that keeps the host activity in parent from onAttach. The cast fails
 * unless the host is a FragmentActivity.
 */
package com.quanotix.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BaseFragment2 extends Fragment {
	protected FragmentActivity parent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (FragmentActivity) activity;
	}
}
