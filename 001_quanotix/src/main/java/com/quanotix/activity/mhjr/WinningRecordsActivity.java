/*
 * Shows the winning records screen by setting its layout and a title bar with a back label through
 * TitleManager; it loads no data.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;

import com.quanotix.activity.BaseActivity;
import com.quanotix.manager.TitleManager;
import com.quanotix.yumanjinrong.R;

/**
 * 中奖记录
 */
public class WinningRecordsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winning_records);
		TitleManager.showTitle(this, null, "中奖记录", true, 0, R.string.tv_back,
				0);
	}
}
