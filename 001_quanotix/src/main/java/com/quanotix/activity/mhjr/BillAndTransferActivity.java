/*
 * Builds a tabbed screen. The titles from the project_title_type string array are stored in the
 * shared manager. They are then read back to build a BoutiqueViewPagerAdapter for the pager, and
 * the TabPageIndicator is bound to that pager.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quanotix.activity.BaseActivity2;
import com.quanotix.adapter.mhyr.BoutiqueViewPagerAdapter;
import com.quanotix.adapter.mhyr.ViewPagerFragmentManager;
import com.quanotix.pagerindicator.TabPageIndicator;
import com.quanotix.yumanjinrong.R;

public class BillAndTransferActivity extends BaseActivity2 {
	/**
	 * Because the manager is static, the titles set by any instance of this activity are the ones
	 * every instance reads.
	 */
	private static ViewPagerFragmentManager manager = new ViewPagerFragmentManager();
	private FragmentPagerAdapter adapter;
	ViewPager mPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.underline_tab_vpi);
		initView();
		// initData must run before initAdapter, because the adapter is built from
		// manager.getCONTENT().
		initData();
		initAdapter();
	}
	private void initAdapter() {
		adapter = new BoutiqueViewPagerAdapter(getSupportFragmentManager(),manager.getCONTENT(),this);
		
		mPager.setAdapter(adapter);
		// The indicator is bound only after the pager has its adapter.
		setIndicator();
	}
	private void initData() {
		manager.setCONTENT(getResources().getStringArray(R.array.project_title_type));
	}
	private void initView() {
		mPager = (ViewPager) findViewById(R.id.pager);
	}
	@Override
	protected void onPreActionBar() {
		setActivityTitle("理财管理");
	}
	private void setIndicator() {
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
	}
}
