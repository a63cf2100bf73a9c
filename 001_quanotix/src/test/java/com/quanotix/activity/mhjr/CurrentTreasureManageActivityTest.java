/*
 * Tests the current-treasure management screen. It waits for the accumulated income and balance
 * totals, then checks the two tab labels, transfer in and transfer out. Each tab page is a
 * PullToRefreshListView found by the plain ids 1 and 2. Paging is driven by calling the pager
 * adapter's refresh listener directly. Pull-up extends the in list from 18 to 20 rows and ends
 * paging; pull-down reloads the first 18 and enables paging again. Clicking the second tab moves
 * the pager.
 */
package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.adapter.mhyr.CurrentTreasurePageAdapter;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.yumanjinrong.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentTreasureManageActivityTest {
	static {
		// Runs at class load, ahead of every test in this class.
		PlatformTestSupport.server();
	}

	@Test
	public void tabsListTheFlowsAndShowTheTotals() throws Exception {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		CurrentTreasureManageActivity act = Robolectric.buildActivity(CurrentTreasureManageActivity.class).setup().get();
		// Advances the clock 600 ms so loading that is posted with a delay starts before the
		// totals are polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TextView income = (TextView) act.findViewById(R.id.income);
		assertTrue(idleUntil(() -> income.getText().toString().equals("累积收益71.05元")));
		assertEquals("理财金额4500.50元", ((TextView) act.findViewById(R.id.balanceAmount)).getText().toString());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) act.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("转入", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("转出", ((TextView) tabs.getChildAt(1)).getText().toString());

		// The pages are looked up by ids 1 and 2 rather than resource ids; 1 is the transfer-in
		// list and 2 the transfer-out list.
		PullToRefreshListView in = (PullToRefreshListView) act.findViewById(1), out = (PullToRefreshListView) act.findViewById(2);
		ListView inList = in.getRefreshableView(), outList = out.getRefreshableView();
		assertTrue(idleUntil(() -> inList.getAdapter().getCount() == 18 && outList.getAdapter().getCount() == 1));
		assertTrue(in.hasMoreData());
		// The out list has its only row and no further pages.
		assertFalse(out.hasMoreData());
		View row = outList.getAdapter().getView(0, null, outList);
		assertEquals("300.00", ((TextView) row.findViewById(R.id.amount)).getText().toString());
		assertEquals("活期宝提现", ((TextView) row.findViewById(R.id.note)).getText().toString());
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		((CurrentTreasurePageAdapter) pager.getAdapter()).onPullUpToRefresh(in);
		assertTrue(idleUntil(() -> inList.getAdapter().getCount() == 20));
		assertFalse(in.hasMoreData());
		((CurrentTreasurePageAdapter) pager.getAdapter()).onPullDownToRefresh(in);
		// Pull-down replaces the list with the first page again: 20 rows drop back to 18, and
		// hasMoreData becomes true.
		assertTrue(idleUntil(() -> inList.getAdapter().getCount() == 18));
		assertTrue(in.hasMoreData());
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
	}
}
