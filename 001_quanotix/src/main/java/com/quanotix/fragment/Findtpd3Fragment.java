/*
 * Shows the current user's name, a password field whose masking is toggled by a checkbox, and a
 * next button that replaces the content of sliding_view with Findtpd4Fragment. The replacement is
 * added to the back stack, so pressing Back returns to this screen.
 */
package com.quanotix.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quanotix.BaseApplication;
import com.quanotix.yumanjinrong.R;

public class Findtpd3Fragment extends BaseFragment2 {

	private EditText password;

	/**
	 * The bundle is not read, so each call returns a new fragment with no arguments.
	 */
	public static Findtpd3Fragment getNewInstance(Bundle bundle) {
		return new Findtpd3Fragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_find_tpd3, container, false);
		TextView name = (TextView) v.findViewById(R.id.user_name);
		// The host's application must be a BaseApplication with a current user. The empty-string
		// concatenation turns a null username into the text "null".
		BaseApplication ba = (BaseApplication) parent.getApplication();
		name.setText(ba.getCurrentUser().getUsername() + "");
		v.findViewById(R.id.find_tpd_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				parent.getSupportFragmentManager().beginTransaction()
				.replace(R.id.sliding_view, Findtpd4Fragment.getNewInstance(null)).addToBackStack(null).commit();
			}
		});
		password = (EditText) v.findViewById(R.id.pass_word);
		 CheckBox cb = (CheckBox)v. findViewById(R.id.pw_input_lock);
		 password=(EditText) v. findViewById(R.id.pass_word);
		 cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // When checked, the typed characters are shown. When unchecked, they are masked
                 // again by combining the text class with the password variation.
                 if (isChecked) {
                     password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                 } else {
                     password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                 }
             }
         });
		return v;
	}
}
