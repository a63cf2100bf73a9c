/*
 * Tests the demand product's withdrawal records: the two bills in the list, the checks the
 * withdrawal dialog applies to the amount, and a withdrawal that reloads the list. It also checks
 * that the screen sends a caller who is not logged in to LoginActivity. cell builds row 0's view
 * fresh from the adapter and reads one field from it; confirm types an amount into the dialog,
 * presses sure and returns the latest toast.
 */
package com.quanotix.fragment.mhjr;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.LoginActivity;
import com.quanotix.activity.mhjr.CurrentTreasureIvestRecordsActivity;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.yumanjinrong.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCurrentTreasureInvestRecordsListFragmentTest {
	static {
		PlatformTestSupport.server();
	}

	private static String cell(ListView list, int id) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	private static String confirm(Dialog dg, String amount) {
		((EditText) dg.findViewById(R.id.edittext)).setText(amount);
		dg.findViewById(R.id.warn_sure_bt).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listsTheBillsAndWithdrawsAfterTheChecks() throws Exception {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		CurrentTreasureIvestRecordsActivity act = Robolectric.buildActivity(CurrentTreasureIvestRecordsActivity.class).setup().get();
		View root = act.getSupportFragmentManager().findFragmentByTag("content").getView();
		// The pull-to-refresh list is the first child of the content container.
		PullToRefreshListView pull = (PullToRefreshListView) ((ViewGroup) root.findViewById(R.id.contentContainer)).getChildAt(0);
		ListView rows = pull.getRefreshableView();
		assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 2));
		// Two bills and no further pages to load.
		assertFalse(pull.hasMoreData());
		assertEquals("3000.0", cell(rows, R.id.tv_withdraw_amount));
		assertEquals("1500.5", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_withdraw_amount)).getText());

		// Row 0's action opens a dialog that names its withdrawable 3000.0.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dg = ShadowDialog.getLatestDialog();
		assertEquals("活期宝可提现金额为3000.0元", ((TextView) dg.findViewById(R.id.warn_content_tv)).getText().toString());
		// The refusals in order are empty, not a number, one cent above 3000.0, and zero.
		assertEquals("金额不能为空", confirm(dg, ""));
		assertEquals("请输入合适的金额", confirm(dg, "."));
		assertEquals("可提现金额不足", confirm(dg, "3000.01"));
		assertEquals("提现金额须大于0", confirm(dg, "0"));
		// A withdrawal of 1000 succeeds, closes the dialog and sends refresh_user. After 600 ms
		// the list shows 3000.0 - 1000 = 2000.0 in row 0, still with two rows.
		confirm(dg, "1000");
		assertTrue(idleUntil(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(dg.isShowing());
		assertEquals("com.quanotix.refresh_user", shadowOf(act.getApplication()).getBroadcastIntents().get(0).getAction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(idleUntil(() -> cell(rows, R.id.tv_withdraw_amount).equals("2000.0")));
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void loginExpirySendsTheUserToLogIn() throws Exception {
		// No one is logged in here, so the screen starts LoginActivity, shows a toast and
		// finishes.
		CurrentTreasureIvestRecordsActivity act = Robolectric.buildActivity(CurrentTreasureIvestRecordsActivity.class).setup().get();
		assertTrue(idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null));
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals("未登录或者登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
	}
}
