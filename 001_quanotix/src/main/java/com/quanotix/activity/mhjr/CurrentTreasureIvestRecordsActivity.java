/*
 * Shows the investment bill list screen. It loads the layout and sets the title bar with a back
 * label, and holds no other logic.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;

import com.quanotix.activity.BaseActivity;
import com.quanotix.manager.TitleManager;
import com.quanotix.yumanjinrong.R;

public class CurrentTreasureIvestRecordsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_current_treasure_invest_records);
		
		TitleManager.showTitle(this, null, "投资账单列表", true, 0, R.string.tv_back, 0);
	}

}
