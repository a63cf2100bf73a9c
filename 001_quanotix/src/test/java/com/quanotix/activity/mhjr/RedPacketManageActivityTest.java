/*
 * Checks the red packet screen: its two tab pages, read through AccountLists, list unused and used
 * packets, the balance line shows the total, and the date header follows the selected tab. Rows
 * are compared as AccountLists.row joins their fields with bars.
 */
package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static com.quanotix.activity.mhjr.AccountLists.count;
import static com.quanotix.activity.mhjr.AccountLists.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RedPacketManageActivityTest {
	static {
		PlatformTestSupport.server();
	}

	@Test
	public void tabsListUnusedAndUsedPacketsWithTotal() throws Exception {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		ActivityController<RedPacketManageActivity> screen = Robolectric.buildActivity(RedPacketManageActivity.class).setup();
		RedPacketManageActivity act = screen.get();
		ListView unused = AccountLists.page(act, 0), used = AccountLists.page(act, 1);
		// Both pages load from one screen setup: 2 rows on the unused page and 1 on the used page.
		assertTrue(idleUntil(() -> count(unused) == 2 && count(used) == 1));
		assertEquals("35.00元", ((TextView) act.findViewById(R.id.balanceAmount)).getText().toString());
		assertEquals("20元|1000元|2015-12-31|未使用", row(unused, 0));
		assertEquals("5元|100元|2015-09-30|未使用", row(unused, 1));
		assertEquals("10元|500元|2015-05-20|已使用", row(used, 0));

		TextView header = (TextView) act.findViewById(R.id.date);
		// The tab views are children of the indicator's first child; tab 1 switches the header to
		// the use time and tab 0 switches it back to the expiry time.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) act.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("到期时间", header.getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals("使用时间", header.getText().toString());
		tabs.getChildAt(0).performClick();
		assertEquals("到期时间", header.getText().toString());

		// Pause and resume must not change the lists: for a full second the counts stay at 2 and
		// 1, so idleUntil returns false.
		screen.pause().resume();
		assertFalse(idleUntil(() -> count(unused) != 2 || count(used) != 1, 1000));
	}
}
