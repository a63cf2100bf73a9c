/*
 * Tab pager creating one red-packet list fragment per title.
 */
package com.quanotix.adapter.mhyr;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quanotix.fragment.mhjr.RedPacketManageListFragment;

/** Tabs of "红包管理": the red packets whose status equals the tab position (0 未使用, 1 已使用). */
public class RedPackaetViewPagerAdapter extends FragmentPagerAdapter {
	private final String[] titles;

	public RedPackaetViewPagerAdapter(FragmentManager fm, String[] titles, Context context) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle b = new Bundle();
		// Each tab's fragment gets a fresh Bundle carrying its own index.
		b.putInt("status", position);
		return RedPacketManageListFragment.getNewInstance(b);
	}

	@Override
	public int getCount() {
		// The titles decide both the number of tabs and their labels.
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
