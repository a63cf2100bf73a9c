/*
 * Drives recharge and withdrawal from the member-centre entry through the payment plug-in and
 * back, for paid and unpaid outcomes, and checks the balances the screen shows each time it
 * reopens. open, opened and reread build the screen, submit sends an amount, and back carries the
 * plug-in result to the screen. recharge and withdraw chain these for one full round. The last
 * test covers users without an account or a bound card.
 */
package com.quanotix.trusteeship;

import static com.quanotix.trusteeship.OpenAccountActivityTest.answer;
import static com.quanotix.trusteeship.OpenAccountActivityTest.user;
import static com.tordeza.p2p.activity.NativeFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.WithdrawRecordActivity;
import com.quanotix.manager.UIManager;
import com.quanotix.pulltorefresh.PullToRefreshExListView;
import com.quanotix.yumanjinrong.R;
import com.tordeza.GatewayTestSupport;
import com.tordeza.p2p.activity.RechargeActivity;
import com.tordeza.p2p.activity.ResultActivity;
import com.tordeza.p2p.activity.WithdrawalActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeWithdrawActivityTest {
	static {
		PlatformTestSupport.server();
	}

	/**
	 * Both payment switches go back to unpaid after each test, since recharge and withdraw turn
	 * them on.
	 */
	@After
	public void unpaid() {
		UPPayAssistEx.setPaid(false);
		GatewayTestSupport.server().setPaid(false);
	}

	/** Opens the screen as the member centre does (UIManager.switch2Recharge / swith2Withdraw). */
	private static ActivityController<RechargeWithdrawActivity> open(boolean recharge) {
		// The intent recorded on a throwaway caller is reused to build the screen, so its extras
		// are the ones UIManager sets.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		if (recharge) {
			UIManager.switch2Recharge(caller);
		} else {
			UIManager.swith2Withdraw(caller);
		}
		return Robolectric.buildActivity(RechargeWithdrawActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
	}

	/** The seeded user zhangsan opens the screen: his balance and what he may withdraw show. */
	static ActivityController<RechargeWithdrawActivity> opened(boolean recharge) {
		// Starting from a reset server and a signed-in seeded user, the balances read 15,000.00
		// total and 14,000.00 available.
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		return reread(recharge, "15,000.00", "14,000.00");
	}

	/** Opens the screen (again): the total and available balances it reads (145) are these. */
	private static ActivityController<RechargeWithdrawActivity> reread(boolean recharge, String total, String available) {
		ActivityController<RechargeWithdrawActivity> screen = open(recharge);
		waitFor(() -> available.equals(text(screen.get(), R.id.restAmount)));
		assertEquals(total, text(screen.get(), R.id.totalAmount));
		return screen;
	}

	/** Submits an amount; returns the toast it gives, or the plug-in screen it starts. */
	private static Object submit(Activity act, String amount) {
		int shown = ShadowToast.shownToastCount();
		type(act, R.id.withdraw_amount, amount);
		act.findViewById(R.id.withdraw_ok).performClick();
		// A validation failure is checked for right after the click, and its toast is returned
		// straight away; otherwise the test waits for the plug-in screen to start.
		if (ShadowToast.shownToastCount() > shown) {
			return toast();
		}
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		return entered(act);
	}

	/** The plug-in's result page sends its answer back to the screen; returns what the screen toasts (null: nothing). */
	private static String back(ActivityController<RechargeWithdrawActivity> screen, Activity result) {
		click(result, com.tordeza.p2p.R.id.btn_result_back_merchant_platform);
		// The toast count is taken after the back click but before the new intent, so only a toast
		// raised by newIntent counts; null means the screen said nothing.
		int shown = ShadowToast.shownToastCount();
		screen.newIntent(shadowOf(result).getNextStartedActivity());
		return ShadowToast.shownToastCount() > shown ? toast() : null;
	}

	private static String recharge(ActivityController<RechargeWithdrawActivity> screen, boolean paid) {
		// setPaid chooses the outcome the pay activity reports. That result is passed back to the
		// plug-in with receiveResult, and the plug-in's dialog is closed with its negative button
		// before the result page is reached.
		UPPayAssistEx.setPaid(paid);
		RechargeActivity plugin = (RechargeActivity) submit(screen.get(), "100");
		waitFor(() -> "本次充值需支付：100.00 元".equals(text(plugin, com.tordeza.p2p.R.id.tv_recharge_top_trd_amt)));
		type(plugin, com.tordeza.p2p.R.id.et_recharge_trans_pwd, "test1234");
		click(plugin, com.tordeza.p2p.R.id.btn_recharge_submit);
		Intent payIntent = shadowOf(plugin).peekNextStartedActivity();
		Activity pay = next(plugin, UPPayAssistEx.PayActivity.class);
		shadowOf(plugin).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> plugin.isFinishing());
		return back(screen, next(plugin, ResultActivity.class));
	}

	private static String withdraw(ActivityController<RechargeWithdrawActivity> screen, boolean paid) {
		// For withdrawal, the outcome is chosen on the gateway test server instead of the pay
		// activity.
		GatewayTestSupport.server().setPaid(paid);
		WithdrawalActivity plugin = (WithdrawalActivity) submit(screen.get(), "50");
		waitFor(() -> "test@tordeza.example".equals(text(plugin, com.tordeza.p2p.R.id.tv_withdrawal_ips_account_name)));
		type(plugin, com.tordeza.p2p.R.id.et_withdrawal_trans_pwd, "test1234");
		click(plugin, com.tordeza.p2p.R.id.btn_withdrawal_submit);
		return back(screen, next(plugin, ResultActivity.class));
	}

	@Test
	public void rechargesThroughThePlugin() {
		ActivityController<RechargeWithdrawActivity> screen = opened(true);
		RechargeWithdrawActivity act = screen.get();
		assertEquals("请输入充值金额", submit(act, ""));
		// An unpaid recharge gives no toast, leaves the screen open and keeps both balances as
		// they were.
		assertEquals(null, recharge(screen, false));
		assertFalse(act.isFinishing());
		reread(true, "15,000.00", "14,000.00");
		// A paid 100 raises both balances by 100, to 15,100.00 and 14,100.00. It also broadcasts
		// the user refresh action and finishes the screen.
		assertEquals("充值成功", recharge(screen, true));
		assertTrue(shadowOf(act.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.quanotix.refresh_user".equals(i.getAction())));
		waitFor(() -> act.isFinishing());
		reread(true, "15,100.00", "14,100.00");
	}

	@Test
	public void withdrawsThroughThePlugin() {
		ActivityController<RechargeWithdrawActivity> screen = opened(false);
		RechargeWithdrawActivity act = screen.get();
		assertTrue(text(act, R.id.available_amount).contains("14,000.00"));
		assertEquals("请输入提现金额", submit(act, ""));
		// A lone dot is not a valid amount, and 14000.01 is one cent over the 14,000.00 available.
		assertEquals("请输入合适的金额", submit(act, "."));
		assertEquals("提现金额超出可提金额，请重新输入", submit(act, "14000.01"));
		assertEquals(null, withdraw(screen, false));
		assertFalse(act.isFinishing());
		reread(false, "15,000.00", "14,000.00");
		// A paid withdrawal of 50 lowers both balances by 50: 15,000.00 becomes 14,950.00 and
		// 14,000.00 becomes 13,950.00.
		assertEquals("提现成功", withdraw(screen, true));
		waitFor(() -> act.isFinishing());
		reread(false, "14,950.00", "13,950.00");

		// The top-right control opens the withdraw records, whose first page of ten shows a
		// successful row followed by a failed one.
		act.findViewById(R.id.top_right_ll).performClick();
		WithdrawRecordActivity records = (WithdrawRecordActivity) build(shadowOf(act).getNextStartedActivity());
		ListAdapter rows = ((PullToRefreshExListView) records.findViewById(R.id.funds_expand_list)).getRefreshableView().getAdapter();
		waitFor(() -> rows.getCount() == 10);
		assertEquals("状态：成功", ((TextView) rows.getView(0, null, null).findViewById(R.id.withdraw_status)).getText().toString());
		assertEquals("状态：失败", ((TextView) rows.getView(1, null, null).findViewById(R.id.withdraw_status)).getText().toString());
	}

	@Test
	public void missingAccountOrCardShowsItsDialog() {
		// User 1002 has no trusteeship account, so the screen offers to open one and finishes
		// after starting OpenAccountActivity.
		user("1002");
		RechargeWithdrawActivity act = open(true).get();
		assertEquals("检测到您尚未开户，立即开户？", answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals(OpenAccountActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> act.isFinishing());

		// User 1004 has no bound card. Confirming starts the card-binding web form with the card
		// number in its html, and cancelling on a fresh screen finishes that screen.
		user("1004");
		RechargeWithdrawActivity noCard = open(false).get();
		assertEquals("您尚未绑定银行卡，是否立即绑定？", answer(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> shadowOf(noCard).peekNextStartedActivity() != null);
		Intent form = shadowOf(noCard).getNextStartedActivity();
		assertEquals(WebViewPaymentActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("绑定银行卡", form.getStringExtra("type"));
		assertTrue(form.getStringExtra("html").contains("value=\"6021880000000002\""));
		RechargeWithdrawActivity cancelled = open(false).get();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cancelled.isFinishing());
	}
}
