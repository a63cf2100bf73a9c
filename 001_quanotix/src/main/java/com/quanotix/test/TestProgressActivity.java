/*
 * Shows two donut progress views and lets taps change them. The second view starts at 100 through
 * DountProgressUtils. Each tap on it applies the next of four preset progress settings, in a
 * repeating cycle.
 */
package com.quanotix.test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanotix.activity.BaseActivity;
import com.quanotix.utils.DountProgressUtils;
import com.quanotix.view.DonutProgress;
import com.quanotix.yumanjinrong.R;

public class TestProgressActivity extends BaseActivity  implements View.OnClickListener{

	DonutProgress progress_tv;
	DonutProgress progress_tv2;
	boolean inpayment;
	TextView empty_progress_time;
	int num = 0;
	/**
	 * num2 counts taps on the second view. It is reset to 0 once it reaches 4, so it walks 0, 1,
	 * 2, 3 and then starts again.
	 */
	int num2 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_progress);
		// initView has to run first because initData and initListener both use the views it looks
		// up.
		initView();
		initData();
		initListener();
	}
	private void initListener() {
		progress_tv.setOnClickListener(this);
		progress_tv2.setOnClickListener(this);
	}
	private void initData() {
		int progress = 100;
		DountProgressUtils.setProgressTopAndBottomAttribute(TestProgressActivity.this, progress_tv2
				, progress, false);
	}
	private void initView() {
		progress_tv = (DonutProgress) findViewById(R.id.progress);
		progress_tv2 = (DonutProgress) findViewById(R.id.progress2);
		empty_progress_time = (TextView) findViewById(R.id.empty_progress_time);
	}
	@Override
	public void onClick(View v) {
		if(num>=4){
			num = 0;
		}
		switch (v.getId()) {
		case R.id.progress:
			switch (num++) {
			case 0:
				
				break;
			case 1:
				
				break;
			case 2:
				
				break;
			case 3:
				
				break;

			default:
				break;
			}
			break;
		case R.id.progress2:
			if(num2>=4){
				num2 = 0;
			}
			// The cycle works like this: tap 0 sets 0, tap 1 sets 35, tap 2 sets 100, and tap 3
			// sets 100 with the flag true. The fifth tap resets num2, so the view shows 0 again.
			switch (num2) {
			case 0:
				DountProgressUtils.setProgressTopAndBottomAttribute(TestProgressActivity.this, progress_tv2
						, 0, false);
				break;
			case 1:
				DountProgressUtils.setProgressTopAndBottomAttribute(TestProgressActivity.this, progress_tv2
						, 35, false);
				break;
			case 2:
				DountProgressUtils.setProgressTopAndBottomAttribute(TestProgressActivity.this, progress_tv2
						, 100, false);
				break;
			case 3:
				DountProgressUtils.setProgressTopAndBottomAttribute(TestProgressActivity.this, progress_tv2
						, 100, true);
				break;

			default:
				break;
			}
			// num2 is incremented after the switch, so this tap uses the value that was checked
			// and reset above.
			num2++;
			break;

		default:
			break;
		}
	}

}
