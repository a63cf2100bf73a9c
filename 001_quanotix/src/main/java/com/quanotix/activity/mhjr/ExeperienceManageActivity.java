/*
 * Opens the experience management layout and sets its title bar with a back label. It holds no
 * other logic.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;

import com.quanotix.activity.BaseActivity;
import com.quanotix.manager.TitleManager;
import com.quanotix.yumanjinrong.R;

public class ExeperienceManageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience_manage);
		
		TitleManager.showTitle(this, null, "体验金管理", true, 0, R.string.tv_back, 0);
	}

}
