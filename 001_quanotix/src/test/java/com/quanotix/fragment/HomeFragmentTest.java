/*
 * Checks the home tab of MainActivity2. While the server is stopped, the load box shows a retry
 * text and the content stays hidden; a click after the restart loads the banners and the loans.
 * The test then checks how a loan row is formatted and that clicking a loan opens its details with
 * its borrowId. Last, a reply that lacks the lists must again lead to the retry text.
 */
package com.quanotix.fragment;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.MainActivity2;
import com.quanotix.activity.mhjr.InvestDetailsActivity;
import com.quanotix.pagerindicator.AutoLoopViewPager;
import com.quanotix.yumanjinrong.R;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	static {
		PlatformTestSupport.server();
	}

	@Test
	public void showsBannersAndLoansAndRetries() throws Exception {
		PlatformServer server = PlatformTestSupport.server();
		// The port is kept so the server restarts at the same address, and finally restarts it
		// even if the wait fails.
		int port = URI.create(server.baseUrl()).getPort();
		server.stop();
		MainActivity2 act;
		View box;
		try {
			act = Robolectric.buildActivity(MainActivity2.class).setup().get();
			box = act.findViewById(R.id.loadStatusBox);
			// The box's second child holds the status text.
			assertTrue(idleUntil(() -> box.getVisibility() == View.VISIBLE
					&& ((TextView) ((ViewGroup) box).getChildAt(1)).getText().toString().equals("加载失败，点击重试")));
		} finally {
			server.start(port);
		}
		assertEquals(View.INVISIBLE, act.findViewById(R.id.home_container).getVisibility());
		// The retry click reloads: the box is hidden and the content is shown, with 3 banners and
		// 2 loans.
		box.performClick();
		ListView loans = (ListView) act.findViewById(R.id.home_invest_lv);
		assertTrue(idleUntil(() -> loans.getAdapter() != null));
		assertEquals(View.GONE, box.getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.home_container).getVisibility());
		assertEquals(3, ((AutoLoopViewPager) act.findViewById(R.id.autoLoop)).getAdapter().getCount());

		assertEquals(2, loans.getAdapter().getCount());
		View row = loans.getAdapter().getView(0, null, loans);
		// A long title is cut with an ellipsis, and the amount is shown in units of 万 with two
		// decimals.
		assertEquals("车辆周转借款-J2015050...", ((TextView) row.findViewById(R.id.tv_invest_title)).getText().toString());
		assertEquals("50.00万", ((TextView) row.findViewById(R.id.tv_invest_money)).getText().toString());
		assertEquals("6个月", ((TextView) row.findViewById(R.id.tv_invest_date)).getText().toString());
		assertEquals("12.5%", ((TextView) row.findViewById(R.id.tv_invest_rate)).getText().toString());
		assertEquals("100.00元起", ((TextView) row.findViewById(R.id.minAmount)).getText().toString());

		// Clicking position 1 opens InvestDetailsActivity for loan 502.
		loans.performItemClick(loans.getAdapter().getView(1, null, loans), 1, 1);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(InvestDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("502", detail.getStringExtra("borrowId"));

		// a reply without its lists fails as a lost connection does
		TextView state = (TextView) ((ViewGroup) box).getChildAt(1);
		// offline serves this error body while the box is clicked, then waits for the retry text.
		assertTrue(PlatformTestSupport.offline("{\"error\":-1}", box::performClick, () -> state.getText().toString().equals("加载失败，点击重试")));
	}
}
