/*
 * Base for list fragments. It caches the host activity and its fragment manager on attach, then
 * offers helpers to wire a pull-to-refresh list and to highlight one tab in a row of TextViews.
 */
package com.quanotix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.adapter.mhyr.TransferAdapter;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.yumanjinrong.R;

import java.util.ArrayList;

/**
 * Base fragment: like BaseActivity, onActivityCreated runs the findViews, init and setListener
 * hooks in that order.
 */
public class BaseFragment extends Fragment {
	protected FragmentActivity fa;
	protected FragmentManager fm;
	/**
	 * Nothing in this class assigns these three fields, so they stay null until a subclass does.
	 */
	protected PullToRefreshListView mTransferPullRefresh;
	protected ListView mTransferListView;
	protected TransferAdapter transferAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity is a FragmentActivity.
		fa = (FragmentActivity) activity;
		fm = getFragmentManager();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		init();
		setListener();
	}

	protected void findViews() {
	}

	protected void init() {
	}

	protected void setListener() {
	}

	public PullToRefreshListView initPullRefresh(View root, int resId,
			PullToRefreshBase.OnRefreshListener<ListView> refreshListener) {
		PullToRefreshListView pullRefresh = (PullToRefreshListView) root.findViewById(resId);
		// Turns on pull-up loading as well as pull-down refresh. The root must hold a
		// PullToRefreshListView under resId, or the cast or the next call fails.
		pullRefresh.setPullLoadEnabled(true);
		pullRefresh.setOnRefreshListener(refreshListener);
		return pullRefresh;
	}

	/**
	 * Resets every tab to gray on top_nav_bg, then recolours only the tab at index. With three
	 * tabs and index 1, tabs 0 and 2 stay gray, and an index outside the list highlights none.
	 */
	public void changeNavText(ArrayList<TextView> tvList, int index) {
		for (int i = 0; i < tvList.size(); i++) {
			TextView tv = tvList.get(i);
			tv.setTextColor(getResources().getColor(R.color.text_gray_normal));
			tv.setBackgroundColor(getResources().getColor(R.color.top_nav_bg));
			if (i == index) {
				tv.setTextColor(getResources().getColor(R.color.common));
				tv.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}
}
