/*
 * Tab pager that builds a new fragment for each tab and passes the tab index in its arguments.
 */
package com.quanotix.adapter.mhyr;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quanotix.fragment.mhjr.BillFragment;
import com.quanotix.fragment.mhjr.TransferManageFragment;

/** Tabs of "理财管理": positions 0/1 are the finance/borrow bills, 2/3 the transfers made/taken over. */
public class BoutiqueViewPagerAdapter extends FragmentPagerAdapter {
	private final String[] titles;

	public BoutiqueViewPagerAdapter(FragmentManager fm, String[] titles, Context context) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle b = new Bundle();
		b.putInt("position", position);
		// Positions 0 and 1 go to BillFragment and every later position to TransferManageFragment;
		// both receive the index under "position".
		return position < 2 ? BillFragment.getNewInstance(b) : TransferManageFragment.getNewInstance(b);
	}

	@Override
	public int getCount() {
		// The title count sets the tab count, so any titles beyond the fourth would also open
		// TransferManageFragment.
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
