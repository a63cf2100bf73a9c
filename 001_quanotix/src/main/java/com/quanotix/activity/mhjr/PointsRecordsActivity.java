/*
 * Shows the exchanged-goods screen: it sets the layout and a title bar with a back label, then
 * calls initView, which sets up no views.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;

import com.quanotix.activity.BaseActivity;
import com.quanotix.manager.TitleManager;
import com.quanotix.yumanjinrong.R;

public class PointsRecordsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_records);
		TitleManager.showTitle(this, null, "已兑换商品", true, 0, R.string.tv_back, 0);
		initView();
	}
	
	
	
	private void initView() {
		
	}

	

}
