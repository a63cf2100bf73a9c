/*
 * Displays the project details layout under a title bar with a back label, then calls initView and
 * initData once the content view is set.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;

import com.quanotix.activity.BaseActivity;
import com.quanotix.manager.TitleManager;
import com.quanotix.yumanjinrong.R;

/**
 * 项目详情
 */
public class ProjectDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_details);
		TitleManager.showTitle(this, null, "项目详情", true, 0, R.string.tv_back, 0);
		initView();
		initData();
	}

	private void initData() {
		// Reads the int "type" extra, falling back to 0 when the intent lacks it.
		getIntent().getIntExtra("type", 0);
	}

	private void initView() {
	}

}
