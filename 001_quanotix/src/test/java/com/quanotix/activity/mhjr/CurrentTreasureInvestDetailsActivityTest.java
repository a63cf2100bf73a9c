/*
 * Tests the current-treasure product screen from both sides of login. Logged out, the invest
 * button only offers a login dialog. Logged in, the add button sets a 2.00 amount and invest
 * starts the payment plugin's StartInitActivity with business code 104 and account extras. The
 * test then walks the plugin screens against a gateway test server marked as paid and hands the
 * plugin's return intent back to the same screen with newIntent. The screen must toast success and
 * finish. The balance rises by exactly 2.00, and the records list gains the new row. Other tests
 * cover paging of the bid records and the prompt to open an account when the user has none.
 */
package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.dialogSays;
import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tordeza.p2p.activity.NativeFlow.click;
import static com.tordeza.p2p.activity.NativeFlow.entered;
import static com.tordeza.p2p.activity.NativeFlow.next;
import static com.tordeza.p2p.activity.NativeFlow.type;
import static com.tordeza.p2p.activity.NativeFlow.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.LoginActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.trusteeship.OpenAccountActivity;
import com.quanotix.yumanjinrong.R;
import com.tordeza.GatewayTestSupport;
import com.tordeza.p2p.activity.NativeFlow;
import com.tordeza.p2p.activity.ResultActivity;
import com.tordeza.p2p.activity.StartInitActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CurrentTreasureInvestDetailsActivityTest {
	static {
		// Runs at class load, ahead of every test in this class.
		PlatformTestSupport.server();
	}

	@After
	public void unpaid() {
		// The paid flag lives on a shared gateway server, so it is turned back off after each test
		// to keep the next test unpaid.
		GatewayTestSupport.server().setPaid(false);
	}

	/**
	 * Returns the controller, not only the activity, so a later intent can be delivered to the
	 * same screen; visibility of invest_details_mc marks that the product data has loaded.
	 */
	private static ActivityController<CurrentTreasureInvestDetailsActivity> screen() throws InterruptedException {
		ActivityController<CurrentTreasureInvestDetailsActivity> screen =
				Robolectric.buildActivity(CurrentTreasureInvestDetailsActivity.class).setup();
		assertTrue(idleUntil(() -> screen.get().findViewById(R.id.invest_details_mc).getVisibility() == View.VISIBLE));
		return screen;
	}

	private static CurrentTreasureInvestDetailsActivity open() throws InterruptedException {
		return screen().get();
	}

	private static String text(CurrentTreasureInvestDetailsActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProductAndSendsTheInvestToThePlugin() throws Exception {
		PlatformTestSupport.server().reset();
		CurrentTreasureInvestDetailsActivity act = open();
		assertEquals("活期宝", text(act, R.id.invest_details_title));
		assertEquals("6.5%", text(act, R.id.invest_details_annualRate));
		// Logged out, the amount reads "0.00" with no unit; logged in it carries 元.
		assertEquals("0.00", text(act, R.id.amount));
		act.findViewById(R.id.invest_bt).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("登录", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// The screen shown before login is not reused; a new one is built so it loads with the
		// logged-in user.
		PlatformTestSupport.login();
		ActivityController<CurrentTreasureInvestDetailsActivity> screen = screen();
		act = screen.get();
		assertEquals("4500.50元", text(act, R.id.amount));
		// The add button sets the amount to 2.00, which the plugin intent carries in pTrdAmt
		// below.
		act.findViewById(R.id.add_tv).performClick();
		// act is reassigned in this method, so lambdas need this effectively final copy of the
		// logged-in screen.
		CurrentTreasureInvestDetailsActivity shown = act;
		act.findViewById(R.id.invest_bt).performClick();
		// The invest request is asynchronous; peekNextStartedActivity leaves the intent queued,
		// unlike getNextStartedActivity.
		assertTrue(idleUntil(() -> shadowOf(shown).peekNextStartedActivity() != null));
		Intent plugin = shadowOf(act).peekNextStartedActivity();
		assertEquals(StartInitActivity.class.getName(), plugin.getComponent().getClassName());
		assertEquals(104, plugin.getIntExtra("busiCode", 0));
		assertEquals("2.00", plugin.getStringExtra("pTrdAmt"));
		assertEquals("6021880000000001", plugin.getStringExtra("pUserAccCode"));
		assertEquals("808801", plugin.getStringExtra("pMerCode"));

		// Marks the gateway as paid for the rest of this test; unpaid() turns it back off
		// afterwards.
		GatewayTestSupport.server().setPaid(true);
		Activity bidding = entered(act);
		waitFor(() -> "测试商户".equals(NativeFlow.text(bidding, com.tordeza.p2p.R.id.textView_bidding_merName)));
		type(bidding, com.tordeza.p2p.R.id.et_bidding_trans_pwd, "test1234");
		click(bidding, com.tordeza.p2p.R.id.btn_bidding_submit);
		ResultActivity result = next(bidding, ResultActivity.class);
		click(result, com.tordeza.p2p.R.id.btn_result_back_merchant_platform);
		// The intent that the result screen starts on its back button goes back into the detail
		// screen through onNewIntent.
		screen.newIntent(shadowOf(result).getNextStartedActivity());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> shown.isFinishing());
		// 4500.50 + 2.00 gives the 4502.50元 that a freshly opened screen must show.
		assertEquals("4502.50元", text(open(), R.id.amount));
		CurrentTreasureIvestRecordsActivity bills = Robolectric.buildActivity(CurrentTreasureIvestRecordsActivity.class).setup().get();
		// The records screen holds a fragment tagged "content"; the first child of its
		// contentContainer is the pull-to-refresh list.
		ListView rows = ((PullToRefreshListView) ((ViewGroup) bills.getSupportFragmentManager().findFragmentByTag("content").getView()
				.findViewById(R.id.contentContainer)).getChildAt(0)).getRefreshableView();
		assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 3));
		// Three rows now, and row 2 shows the 2.00 just invested as "2.0".
		assertEquals("2.0", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.tv_withdraw_amount)).getText());
	}

	@Test
	public void investRecordsPageThrough204() throws Exception {
		CurrentTreasureInvestDetailsActivity act = open();
		act.findViewById(R.id.borrower_records_bill).performClick();
		Intent records = shadowOf(act).getNextStartedActivity();
		assertEquals(CurrentTreasureRecordBidActivity.class.getName(), records.getComponent().getClassName());
		CurrentTreasureRecordBidActivity list = Robolectric.buildActivity(CurrentTreasureRecordBidActivity.class, records).setup().get();
		// Advances the clock 600 ms so delayed work on the main looper runs before the count is
		// polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(idleUntil(() -> list.mAdpater.getCount() == 18));
		View row = list.mAdpater.getView(0, null, list.mListView);
		assertEquals("zhangsan", ((TextView) row.findViewById(R.id.item_borrower_records_bill_person)).getText().toString());
		list.onPullUpToRefresh(list.mpull);
		// The first page holds 18 rows; the pull-up adds 6 more, for 24.
		assertTrue(idleUntil(() -> list.mAdpater.getCount() == 24));
	}

	@Test
	public void investWithoutTrusteeshipAccountOffersToOpenOne() throws Exception {
		User lisi = JSON.parseObject("{'id':'1002','username':'lisi'}", User.class);
		// The stored password is 3DES-encrypted through DataHandler before the user is set.
		lisi.setPwd(DataHandler.encrypt3DES("lisi8888"));
		BaseApplication.getInstance().setUser(lisi);
		CurrentTreasureInvestDetailsActivity act = open();
		// This user has no trusteeship account, so the balance is 0.00元 and invest asks to open
		// one.
		assertEquals("0.00元", text(act, R.id.amount));
		act.findViewById(R.id.invest_bt).performClick();
		assertTrue(idleUntil(() -> dialogSays("检测到您尚未开户，立即开户？")));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OpenAccountActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
