/*
 * Drives the invest tab of the main activity against the platform test server. It covers the
 * direct-invest list's paging, refresh, sort toggle and row actions, and the pre-sale countdown
 * after the activity is destroyed. It also covers switching the route fragment's child tabs, the
 * transfer market's sort and detail, and the experience-bid and demand-product tabs with their
 * login prompt. openInvestTab is the shared entry point, and waitFor moves the looper clock
 * forward while it polls.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.MainActivity2;
import com.quanotix.activity.TransferInfoActivity;
import com.quanotix.activity.mhjr.ExperienceInvestDetailsActivity;
import com.quanotix.activity.mhjr.InvestDetailsActivity;
import com.quanotix.activity.mhjr.TenderBidSeekActivity;
import com.quanotix.entity.DebtRight;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.yumanjinrong.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InvestRouteFragmentTest {
	static {
		PlatformTestSupport.server();
	}

	/** Runs the main looper, its clock included (the lists start their loads 500 ms late), until done holds. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		return idleUntil(() -> {
			// Each poll moves the looper clock 100 ms, so a load delayed by 500 ms runs after
			// about five polls; a plain idle would not reach tasks scheduled in the future.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	static InvestRouteFragment openInvestTab(MainActivity2 act) throws InterruptedException {
		act.findViewById(R.id.main_tab_invest).performClick();
		// Runs the pending work from the tab switch so that the route fragment can be found under
		// tag "1".
		shadowOf(Looper.getMainLooper()).idle();
		InvestRouteFragment route = (InvestRouteFragment) act.getSupportFragmentManager().findFragmentByTag("1");
		// Returns once the direct child fragment exists and holds its first page of 18 bids, which
		// the tests below take as their starting state.
		assertTrue(waitFor(() -> route.mDirectInvestFragment != null && route.mDirectInvestFragment.listInvest.size() == 18));
		return route;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void directListPagesRefreshesSortsAndOpensRows() throws Exception {
		PlatformTestSupport.server().reset();
		MainActivity2 act = Robolectric.buildActivity(MainActivity2.class).setup().get();
		DirectInvestFragment direct = openInvestTab(act).mDirectInvestFragment;
		ListView list = direct.mInvestListView;
		assertEquals("车辆周转借款-J2015050...", text(list.getAdapter().getView(0, null, list), R.id.tv_invest_title));

		// The first pull-up appends a second page, taking the adapter from 18 to 20 rows; the
		// second finds nothing more, which turns hasMoreData off.
		direct.onPullUpToRefresh(direct.mInvestPullRefresh);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 20));
		direct.onPullUpToRefresh(direct.mInvestPullRefresh);
		assertTrue(waitFor(() -> !direct.mInvestPullRefresh.hasMoreData()));
		// A pull-down refresh reloads page one, which drops the list back to 18 rows and turns
		// paging back on.
		direct.mInvestPullRefresh.doPullRefreshing(false, 0);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 18 && direct.mInvestPullRefresh.hasMoreData()));

		View money = direct.getView().findViewById(R.id.top_invest2_tv);
		// The amount header is clicked twice, and each click reorders the list: first 8000.00元
		// comes to the top row, then 50.00万.
		money.performClick();
		assertTrue(waitFor(() -> "8000.00元".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_invest_money))));
		money.performClick();
		assertTrue(waitFor(() -> "50.00万".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_invest_money))));

		ShadowActivity shadow = shadowOf(act);
		// Row 0 is now the 50.00万 bid. Its left area opens its details with borrow id 501, and its
		// progress widget starts the bid screen for a result.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.left_lly).performClick();
		Intent detail = shadow.getNextStartedActivity();
		assertEquals(InvestDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(501L, detail.getLongExtra("borrowId", 0));
		row.findViewById(R.id.invest_progress).performClick();
		ShadowActivity.IntentForResult bid = shadow.getNextStartedActivityForResult();
		// The bid screen gets request code 170 and from=1 from the direct list; the demand-product
		// tab below sends from=2 instead.
		assertEquals(170, bid.requestCode);
		assertEquals(TenderBidSeekActivity.class.getName(), bid.intent.getComponent().getClassName());
		assertEquals(1, bid.intent.getIntExtra("from", 0));
	}

	@Test
	public void preSaleCountdownEndsWithTheScreen() throws Exception {
		PlatformTestSupport.server().reset();
		ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
		ListView list = openInvestTab(main.get()).mDirectInvestFragment.mInvestListView;
		// Scrolling to position 3 lays out later rows, so a row with a visible pre-sale countdown
		// is among the list's children.
		list.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		TextView countdown = null;
		// Keeps the last child whose countdown view is visible; a child without that view, or with
		// it hidden, leaves the earlier pick in place.
		for (int i = 0; i < list.getChildCount(); i++) {
			View time = list.getChildAt(i).findViewById(R.id.empty_progress_time);
			countdown = time != null && time.getVisibility() == View.VISIBLE ? (TextView) time : countdown;
		}
		String shown = countdown.getText().toString();
		assertTrue(shown, shown.contains("天"));
		// Destroying the activity must stop the countdown: three more seconds of looper time leave
		// the text exactly as it was.
		main.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, countdown.getText().toString());
	}

	@Test
	public void childTabsSwitchAndTransferMarketSortsAndOpensDebts() throws Exception {
		MainActivity2 act = Robolectric.buildActivity(MainActivity2.class).setup().get();
		InvestRouteFragment route = openInvestTab(act);
		route.getView().findViewById(R.id.top_invest_type3_tv).performClick();
		TransferRouteFragment transfer = route.mTransferRouteFragment;
		assertTrue(waitFor(() -> transfer.getView() != null));
		ListView list = ((PullToRefreshListView) transfer.getView().findViewById(R.id.transfer_prlv)).getRefreshableView();
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		// Switching tabs hides the direct child instead of removing it, so both fragments still
		// exist.
		assertTrue(route.mDirectInvestFragment.isHidden());
		assertFalse(transfer.isHidden());

		ListAdapter rows = list.getAdapter();
		View money = transfer.getView().findViewById(R.id.top_transfer2_tv);
		money.performClick();
		assertTrue(waitFor(() -> ((DebtRight) rows.getItem(0)).getId() == 803));
		money.performClick();
		assertTrue(waitFor(() -> ((DebtRight) rows.getItem(0)).getId() == 802));
		assertEquals("￥20,000.00", text(rows.getView(0, null, list), R.id.tv_transfer_principal_money));

		// An item click with id 802 must open the transfer info screen with that debt's id and
		// with its maximum price as the string 19500.0.
		list.performItemClick(rows.getView(0, null, list), 0, 802);
		Intent info = shadowOf(act).getNextStartedActivity();
		assertEquals(TransferInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(802L, info.getLongExtra("id", 0));
		assertEquals("19500.0", info.getStringExtra("max_price"));

		route.getView().findViewById(R.id.top_invest_type1_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(transfer.isHidden());
		assertFalse(route.mDirectInvestFragment.isHidden());
	}

	@Test
	public void hiddenTabsListTheExperienceBidAndShowTheDemandProduct() throws Exception {
		PlatformTestSupport.server().reset();
		MainActivity2 act = Robolectric.buildActivity(MainActivity2.class).setup().get();
		InvestRouteFragment route = openInvestTab(act);
		// The second type header shows the new-member experience bid list, which must hold exactly
		// one row.
		route.getView().findViewById(R.id.top_invest_type2_tv).performClick();
		assertTrue(waitFor(() -> route.mNewMemeberBidFragment.getView() != null));
		ListView list = ((PullToRefreshListView) route.mNewMemeberBidFragment.getView().findViewById(R.id.transfer_prlv)).getRefreshableView();
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新手体验标", text(row, R.id.tv_transfer_title));
		assertEquals("您有可用体验金998000", text(row, R.id.availabe_experinence_money));
		// The row's right area opens the experience details with borrow id 601.
		row.findViewById(R.id.right_lly).performClick();
		Intent experience = shadowOf(act).getNextStartedActivity();
		assertEquals(ExperienceInvestDetailsActivity.class.getName(), experience.getComponent().getClassName());
		assertEquals(601L, experience.getLongExtra("borrowId", 0));

		// The fourth header shows the demand-product child; the wait covers both its view and its
		// loaded title.
		route.getView().findViewById(R.id.top_invest_type4_tv).performClick();
		assertTrue(waitFor(() -> route.mCurrentTreasureFragment.getView() != null
				&& "活期宝".equals(text(route.mCurrentTreasureFragment.getView(), R.id.invest_details_title))));
		View demand = route.mCurrentTreasureFragment.getView();
		assertEquals("6.5%", text(demand, R.id.invest_details_annualRate));
		demand.findViewById(R.id.project_details_tv).performClick();
		assertEquals(3, shadowOf(act).getNextStartedActivity().getIntExtra("type", 0));
		// With no user signed in, the invest button shows a login dialog. After
		// PlatformTestSupport.login the same click starts the bid screen for a result with from=2.
		demand.findViewById(R.id.invest_bt).performClick();
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		PlatformTestSupport.login();
		demand.findViewById(R.id.invest_bt).performClick();
		ShadowActivity.IntentForResult bid = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(TenderBidSeekActivity.class.getName(), bid.intent.getComponent().getClassName());
		assertEquals(2, bid.intent.getIntExtra("from", 0));
	}
}
