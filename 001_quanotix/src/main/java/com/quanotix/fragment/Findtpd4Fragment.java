/*
 * Final screen, with a single OK button that closes the hosting activity using a fade transition.
 * onAttach keeps the activity so that the click handler can finish it later.
 */
package com.quanotix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanotix.yumanjinrong.R;

public class Findtpd4Fragment extends Fragment {

	private FragmentActivity act;

	public static Findtpd4Fragment getNewInstance(Bundle bundle) {
		return new Findtpd4Fragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity; any other activity makes this cast throw
		// ClassCastException.
		act = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_find_tpd4, container, false);

		v.findViewById(R.id.find_tpw_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.finish();
				// Called right after finish, so fade in and fade out replace the default exit
				// animation.
				act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		return v;
	}
}
