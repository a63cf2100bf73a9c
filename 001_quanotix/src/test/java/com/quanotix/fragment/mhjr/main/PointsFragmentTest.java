/*
 * Opens the points tab and checks that its product grid pages from 18 to 20 items and recovers
 * from a failed pull-up. It then follows the first product into its detail screen and checks the
 * exchange flow: a valid quantity leads to the address screen, and an empty quantity gives a toast
 * and starts no screen. grid is a public static depth-first search.
 */
package com.quanotix.fragment.mhjr.main;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.MainActivity2;
import com.quanotix.activity.mhjr.AddressManageActivity;
import com.quanotix.activity.mhjr.PointDetailsActivity;
import com.quanotix.pulltorefresh.PullToRefreshGridView;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsFragmentTest {
	static {
		PlatformTestSupport.server();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The pull-to-refresh grid inside a fragment's view. */
	public static GridView grid(View v) {
		// Depth-first: returns the view itself if it is a GridView, otherwise the first match
		// among its children in order, or null when there is none or the view is not a ViewGroup.
		if (v instanceof GridView) {
			return (GridView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			GridView g = grid(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void gridPagesAndOpensDetails() throws Exception {
		PlatformTestSupport.server().reset();
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		main.findViewById(R.id.main_tab_integral).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PointsFragment points = (PointsFragment) main.getSupportFragmentManager().findFragmentByTag("6");
		GridView grid = grid(points.getView());
		assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 18));
		// The grid's parent is the pull-to-refresh wrapper, whose paging state the test checks.
		PullToRefreshGridView pull = (PullToRefreshGridView) grid.getParent();
		assertTrue(pull.hasMoreData());
		// a pull-up that fails (its footer shows until the answer) asks for the same page the next time
		View footer = pull.getChildAt(2);
		footer.setVisibility(View.VISIBLE);
		assertTrue(PlatformTestSupport.offline(null, () -> points.onPullUpToRefresh(pull), () -> footer.getVisibility() == View.GONE));
		// The retry after the failure must bring items 19 and 20, after which no more pages
		// remain.
		points.onPullUpToRefresh(pull);
		assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 20));
		assertFalse(pull.hasMoreData());

		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("保温杯", text(cell, R.id.name));
		assertEquals("30积分", text(cell, R.id.points_num));
		assertEquals("剩余:50", text(cell, R.id.remainNum));
		cell.findViewById(R.id.bt).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PointDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("goodsId"));

		// The detail screen is built from the exact intent the grid cell started, so it gets
		// goodsId 1.
		PointDetailsActivity detail = Robolectric.buildActivity(PointDetailsActivity.class, open).setup().get();
		View root = detail.getWindow().getDecorView();
		assertTrue(idleUntil(() -> text(root, R.id.name).equals("保温杯")));
		assertEquals("30积分", text(root, R.id.points_num));
		assertEquals("库存剩余数量50件", text(root, R.id.remainNum));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.mWebview)).getLastLoadDataWithBaseURL().data
				.contains("<p>保温杯，积分兑换，包邮送达。</p>"));
		View bt = detail.findViewById(R.id.bt);
		assertTrue(bt.isEnabled());
		// One tap on add_tv is followed by number 2 in the exchange intent.
		detail.findViewById(R.id.add_tv).performClick();
		bt.performClick();
		Intent exchange = shadowOf(detail).getNextStartedActivity();
		assertEquals(AddressManageActivity.class.getName(), exchange.getComponent().getClassName());
		assertEquals("2", exchange.getStringExtra("number"));
		assertEquals("1", exchange.getStringExtra("goodsId"));

		((TextView) detail.findViewById(R.id.edt)).setText("");
		bt.performClick();
		assertEquals("商品数量不能小于0", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}
}
