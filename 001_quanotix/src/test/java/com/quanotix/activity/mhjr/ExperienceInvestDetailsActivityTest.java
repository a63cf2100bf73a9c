/*
 * Tests the experience bid for borrowId 601 from start to finish. The detail screen shows the
 * rate, term, available amount and expected income. Its confirm dialog repeats the amount and
 * income, and confirming it finishes the screen with RESULT_OK and a success toast. The use is
 * kept on the server, so a reopened screen shows 0.00 and hides the invest button. The experience
 * management screen then lists 2 records with no further page, the first with the amount used and
 * the in-use state.
 */
package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExperienceInvestDetailsActivityTest {
	static {
		// Runs at class load, ahead of every test in this class.
		PlatformTestSupport.server();
	}

	private static ExperienceInvestDetailsActivity open() throws InterruptedException {
		// borrowId is passed as a long extra (601L), not an int.
		Intent it = new Intent().putExtra("borrowId", 601L);
		ExperienceInvestDetailsActivity act = Robolectric.buildActivity(ExperienceInvestDetailsActivity.class, it).setup().get();
		// Returns only once invest_details_mc is visible, which marks that the bid data has
		// loaded.
		assertTrue(idleUntil(() -> act.findViewById(R.id.invest_details_mc).getVisibility() == View.VISIBLE));
		return act;
	}

	/**
	 * Takes a View so the same lookup serves the activity's decor view, the dialog's decor view
	 * and a list row.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void experienceBidUsesUpTheAmountAndIsListed() throws Exception {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		ExperienceInvestDetailsActivity act = open();
		assertEquals("新手体验标", text(act.getWindow().getDecorView(), R.id.invest_details_title));
		assertEquals("12%", text(act.getWindow().getDecorView(), R.id.invest_details_annualRate));
		assertEquals("3天", text(act.getWindow().getDecorView(), R.id.invest_details_deadline));
		assertEquals("5000.00元", text(act.getWindow().getDecorView(), R.id.availableExperienceAmount));
		assertEquals("4.93元", text(act.getWindow().getDecorView(), R.id.income));
		act.findViewById(R.id.invest_bt).performClick();
		Dialog dg = ShadowDialog.getLatestDialog();
		assertEquals("确认体验金额5000.00元", text(dg.getWindow().getDecorView(), R.id.warn_content_tv));
		assertEquals("预期收益4.93元", text(dg.getWindow().getDecorView(), R.id.warn_content_tv2));
		// Confirming in the dialog places the bid; the screen then finishes by itself.
		dg.findViewById(R.id.warn_sure_bt).performClick();
		assertTrue(idleUntil(act::isFinishing));
		assertEquals("体验成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());

		act = open();
		assertEquals("0.00元", text(act.getWindow().getDecorView(), R.id.availableExperienceAmount));
		// With nothing left to use, the invest button row is hidden.
		assertEquals(View.GONE, act.findViewById(R.id.invest_bt_line).getVisibility());

		ExeperienceManageActivity manage = Robolectric.buildActivity(ExeperienceManageActivity.class).setup().get();
		View root = manage.getSupportFragmentManager().findFragmentByTag("content").getView();
		// The management screen's list is the first child of contentContainer inside the fragment
		// tagged "content".
		PullToRefreshListView pull = (PullToRefreshListView) ((ViewGroup) root.findViewById(R.id.contentContainer)).getChildAt(0);
		ListView rows = pull.getRefreshableView();
		assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 2));
		assertEquals("7000.00元", text(manage.getWindow().getDecorView(), R.id.balanceAmount));
		assertFalse(pull.hasMoreData());
		View row = rows.getAdapter().getView(0, null, rows);
		// The row shows the amount without decimals or unit, unlike the 5000.00元 on the detail
		// screen.
		assertEquals("5000", text(row, R.id.amount));
		assertEquals("4.93", text(row, R.id.income));
		assertEquals("使用中", text(row, R.id.state));
	}
}
