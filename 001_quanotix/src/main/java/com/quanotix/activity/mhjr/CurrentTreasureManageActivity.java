/*
 * Shows the user's current-treasure account: a tabbed pager plus a header with income and invested
 * amount. The handler is passed to the page adapter. Message 200 on the handler carries income and
 * investAmount strings in its data bundle, which are formatted into the two header views.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quanotix.activity.BaseActivity2;
import com.quanotix.adapter.mhyr.CurrentTreasurePageAdapter;
import com.quanotix.pagerindicator.TabPageIndicator;
import com.quanotix.utils.Calculator;
import com.quanotix.yumanjinrong.R;

public class CurrentTreasureManageActivity extends BaseActivity2 {
	TextView balanceAmount;
	TextView income;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_underline_tab_vpi);
		
		
		// The header views are found before the adapter receives the handler, so any message it
		// delivers has views to write to.
		initView();
		
		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		// requen is not declared in this class, so it is inherited from BaseActivity2.
		mPager.setAdapter(new CurrentTreasurePageAdapter(this,requen,handler));
		TabPageIndicator tab = (TabPageIndicator) findViewById(R.id.indicator);
		tab.setViewPager(mPager);
	}
	private void initView() {
		balanceAmount = (TextView) findViewById(R.id.balanceAmount);
		income = (TextView) findViewById(R.id.income);
	}
	@Override
	protected void onPreActionBar() {
		setActivityTitle("我的活期宝");
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored.
			if (msg.what == 200) {
				income.setText("累积收益" + Calculator.getAmountFromat(msg.getData().getString("income")));
				balanceAmount.setText("理财金额" + Calculator.getAmountFromat(msg.getData().getString("investAmount")));
			}
		}
	};
}
