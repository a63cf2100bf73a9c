/*
 * Fragment pager over a prebuilt list of fragments, one page per element.
 */
package com.quanotix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pages of the old main screen: the given fragments in order. */
public class MainTabPager extends FragmentPagerAdapter {
	private final ArrayList<Fragment> list;

	public MainTabPager(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the fragment instance already in the list rather than creating one;
		// FragmentPagerAdapter asks only for pages it has not made yet.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
