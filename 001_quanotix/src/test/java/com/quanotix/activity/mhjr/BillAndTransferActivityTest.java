/*
 * Tests the account screen whose pager holds four lists: finance bills, borrow bills, transfers
 * the user made, and transfers the user took. The lists are read through AccountLists. Bill lists
 * mix month header rows with bill rows and page on a pull-up gesture. Clicking a bill either
 * starts a detail screen for result 173 with the bill's extras or only shows a toast. Transfer
 * rows open a different status screen for each state. A transfer result delivered through
 * IPSManager makes the lists reload for the current user. Without a user, the screen offers a
 * login dialog instead of loading.
 */
package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.dialogSays;
import static com.quanotix.PlatformTestSupport.idleUntil;
import static com.quanotix.activity.mhjr.AccountLists.click;
import static com.quanotix.activity.mhjr.AccountLists.count;
import static com.quanotix.activity.mhjr.AccountLists.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.AssigneeStatusAuctionActivity;
import com.quanotix.activity.AssigneeStatusConfirmedActivity;
import com.quanotix.activity.BorrowBillDetailActivity;
import com.quanotix.activity.CreditorStatusConfirmedActivity;
import com.quanotix.activity.CreditorStatusVerifyActivity;
import com.quanotix.activity.CreditorStutusTransferActivity;
import com.quanotix.activity.FinancialBillDetailActivity;
import com.quanotix.activity.LoginActivity;
import com.quanotix.entity.User;
import com.quanotix.fragment.mhjr.main.TransferRouteFragment;
import com.quanotix.trusteeship.IPSManager;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillAndTransferActivityTest {
	static {
		// Runs at class load, ahead of every test in this class.
		PlatformTestSupport.server();
	}

	/**
	 * Each test starts from reset server data and a logged-in user; setup() drives the activity to
	 * resumed, so its fragments exist.
	 */
	private static BillAndTransferActivity start() {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		return Robolectric.buildActivity(BillAndTransferActivity.class).setup().get();
	}

	/** Clicks the row and returns the screen it opened for result 173/1, or null. */
	private static ShadowActivity.IntentForResult open(BillAndTransferActivity act, ListView lv, int position) {
		click(lv, position);
		// getNextStartedActivityForResult consumes the queued intent and is null when the click
		// started nothing, which is how toast-only rows are told apart.
		return shadowOf(act).getNextStartedActivityForResult();
	}

	@Test
	public void billsByMonthPageOnPullUpAndOpenDetails() throws Exception {
		BillAndTransferActivity act = start();
		ListView finance = AccountLists.page(act, 0), borrow = AccountLists.page(act, 1);
		// Finance holds 12 rows including month headers: row 0 is July and row 5 is August, so
		// bills sit between them.
		assertTrue(idleUntil(() -> count(finance) == 12 && count(borrow) == 4));
		assertEquals("2015年7月", row(finance, 0));
		assertEquals("车辆周转借款 第1期|210.50元|2015-07-05", row(finance, 1));
		assertEquals("2015年8月", row(finance, 5));
		AccountLists.pullUp(finance);
		// The pull-up adds 3 rows: one August bill at 12, the September header at 13, and a bill
		// after it.
		assertTrue(idleUntil(() -> count(finance) == 15));
		assertEquals("车辆周转借款 第11期|310.50元|2015-08-26", row(finance, 12));
		assertEquals("2015年9月", row(finance, 13));

		ShadowActivity.IntentForResult detail = open(act, finance, 1);
		assertEquals(FinancialBillDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(173, detail.requestCode);
		assertEquals("F01", detail.intent.getStringExtra("billId"));
		// Row 7 opens nothing and only shows the transferred-out toast.
		assertNull(open(act, finance, 7));
		assertEquals("已转出", ShadowToast.getTextOfLatestToast());

		assertEquals("2015年8月", row(borrow, 2));
		detail = open(act, borrow, 3);
		assertEquals(BorrowBillDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals("B02", detail.intent.getStringExtra("billId"));
		assertEquals("0", detail.intent.getStringExtra("status"));
		assertEquals("2", detail.intent.getStringExtra("chechPeriod"));
	}

	@Test
	public void transfersOpenByStatusAndReloadOnTransferResult() throws Exception {
		BillAndTransferActivity act = start();
		((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView mine = AccountLists.page(act, 2), taken = AccountLists.page(act, 3);
		assertTrue(idleUntil(() -> count(mine) == 3 && count(taken) == 2));
		assertEquals("车辆周转借款|转让价格：￥5000.00|审核中", row(mine, 0));
		assertEquals("已接收", row(taken, 0).split("\\|")[2]);

		Class<?>[] targets = {CreditorStatusVerifyActivity.class, CreditorStatusConfirmedActivity.class,
				CreditorStutusTransferActivity.class, AssigneeStatusConfirmedActivity.class, AssigneeStatusAuctionActivity.class};
		for (int i = 0; i < targets.length; i++) {
			// i % 3 maps the first three targets to rows 0 to 2 of mine and the last two to rows 0
			// and 1 of taken; for example i = 4 opens taken row 1 and expects sign "A02".
			ShadowActivity.IntentForResult it = open(act, i < 3 ? mine : taken, i % 3);
			assertEquals(targets[i].getName(), it.intent.getComponent().getClassName());
			assertEquals(i < 3 ? "T0" + (i + 1) : "A0" + (i - 2), it.intent.getStringExtra("sign"));
		}

		// Switches the current user to 1002 and adds a transfer with status 5 owned by that user,
		// so the reload below shows that user's rows rather than the first user's.
		User other = JSON.parseObject("{'id':'1002','username':'lisi'}", User.class);
		BaseApplication.getInstance().setUser(other);
		PlatformTestSupport.data().getJSONArray("debtTransfers").add(JSON.parseObject(
				"{'userId':'1002','sign':'T05','type':'2','status':5,'name':'店铺扩张借款','transfer_price':'900.00'}"));
		// Cleared here so that the true value at the end can only come from handling the transfer
		// result.
		TransferRouteFragment.isRefresh = false;
		// Delivers a result with the success errCode as request 103, as the trusteeship flow
		// would; it must toast success and trigger the reload.
		IPSManager.getIntentFromIPS(act, new Intent().putExtra("errCode", "MG00000F"), 103, false);
		assertEquals("债权转让成功", ShadowToast.getTextOfLatestToast());
		// After the reload, mine holds 2 rows. Row 0 is the renovation loan in the succeeded
		// state, and row 1, when clicked, opens nothing.
		assertTrue(idleUntil(() -> count(mine) == 2));
		assertEquals("房屋装修借款|转让价格：￥800.00|" + act.getString(R.string.creditor_state_succeed), row(mine, 0));
		assertNull(open(act, mine, 1));
		assertTrue(TransferRouteFragment.isRefresh);
	}

	@Test
	public void expiredLoginOffersLogIn() throws Exception {
		PlatformTestSupport.server().reset();
		// No user is logged in, so the screen's first request ends in the login-expired dialog
		// instead of data.
		BaseApplication.getInstance().setUser(null);
		BillAndTransferActivity act = Robolectric.buildActivity(BillAndTransferActivity.class).setup().get();
		assertTrue(idleUntil(() -> dialogSays(act.getString(R.string.please_login_expired))));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// After the dialog, the finance list never received rows.
		assertEquals(0, count(AccountLists.page(act, 0)));
	}
}
