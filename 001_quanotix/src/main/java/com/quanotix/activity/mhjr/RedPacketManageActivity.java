/*
 * Shows red packets in swipeable tabs whose titles come from a string array resource. A
 * TabPageIndicator is bound to the ViewPager. One shared listener on both keeps them in step and
 * switches the date column label between expiry time and use time.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quanotix.activity.BaseActivity;
import com.quanotix.adapter.mhyr.RedPackaetViewPagerAdapter;
import com.quanotix.adapter.mhyr.ViewPagerFragmentManager;
import com.quanotix.manager.TitleManager;
import com.quanotix.pagerindicator.TabPageIndicator;
import com.quanotix.yumanjinrong.R;

public class RedPacketManageActivity extends BaseActivity {
	/**
	 * Static, so every instance of this activity shares one manager; each onCreate overwrites its
	 * titles with the resource array before the adapter reads them.
	 */
	private static ViewPagerFragmentManager manager = new ViewPagerFragmentManager();
	RedPackaetViewPagerAdapter adapter;
	TextView date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_packet_manage);
		TitleManager.showTitle(this, null, "红包管理", true, 0, R.string.tv_back, 0);
		date = (TextView) findViewById(R.id.date);
		manager.setCONTENT(getResources().getStringArray(R.array.red_packaet_title_type));
		adapter = new RedPackaetViewPagerAdapter(getSupportFragmentManager(), manager.getCONTENT(), this);
		final ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		final TabPageIndicator tab = (TabPageIndicator) findViewById(R.id.indicator);
		tab.setViewPager(mPager);
		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Tab 0 labels the column as expiry time and tab 1 as use time; any further tab
				// keeps the label of the last one shown.
				switch (position) {
				case 0:
					date.setText("到期时间");
					break;
				case 1:
					date.setText("使用时间");
					break;
				default:
					break;
				}
				// Moves both pager and indicator to the chosen position, so a selection made
				// through either one leaves both showing the same tab.
				mPager.setCurrentItem(position);
				tab.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		// The same listener is registered on the pager and the indicator, so the header updates
		// whichever of them reports the change.
		mPager.setOnPageChangeListener(onPageChangeListener);
		tab.setOnPageChangeListener(onPageChangeListener);
	}
}
