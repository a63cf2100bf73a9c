/*
 * Drives business 101, a recharge, from the merchant screen through RechargeActivity, the UnionPay
 * pay screen and ResultActivity, then back to the merchant, under Robolectric. recharge() walks
 * one full run and returns what the merchant screen shows. The test calls it unpaid and then paid
 * with the same merchant. Whether UnionPay pays is a static flag on UPPayAssistEx: each run sets
 * it, and it is cleared after each test.
 */
package com.tordeza.p2p.activity;

import static com.tordeza.p2p.activity.NativeFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.tordeza.p2p.R;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Business 101: recharge confirmed with the trade password, paid through UnionPay (unpaid unless set paid). */
@RunWith(RobolectricTestRunner.class)
public class RechargeFlowTest {

	@After
	public void unpaid() {
		// Clears the static paid flag so a paid run cannot carry into the next test.
		UPPayAssistEx.setPaid(false);
	}

	@Test
	public void rechargeShowsWhatUnionPayAnswered() {
		Merchant merchant = merchant();
		// The unpaid run gives the merchant nothing to show, hence null; only the paid run shows
		// the success text.
		assertNull(recharge(merchant, false));
		assertEquals("充值成功", recharge(merchant, true));
		assertNotLogged("110101199001011234", "张三", "6021880000000001", "test@tordeza.example");
	}

	/** Runs one recharge; returns what the merchant screen shows of the result it gets back. */
	private String recharge(Merchant merchant, boolean paid) {
		UPPayAssistEx.setPaid(paid);
		// The bill number is CZ plus System.nanoTime(), so each run sends its own bill number.
		// Amount 100.00 plus merchant fee 1.00 gives the 101.00 checked below.
		RechargeActivity recharge = (RechargeActivity) enter(merchant, 101, reply("pMerCode", "808801",
				"pMerBillNo", "CZ" + System.nanoTime(), "pAcctType", "1", "pIdentNo", "110101199001011234",
				"pRealName", "张三", "pIpsAcctNo", "6021880000000001", "pTrdDate", "20240101", "pTrdAmt", "100.00",
				"pChannelType", "1", "pMerFee", "1.00", "pIpsFeeType", "1", "pS2SUrl", "http://127.0.0.1/s2s"));
		waitFor(() -> "测试商户".equals(text(recharge, R.id.textView_recharge_merName)));
		assertEquals("本次充值需支付：101.00 元", text(recharge, R.id.tv_recharge_top_trd_amt));
		click(recharge, R.id.btn_recharge_submit);
		// Submitting with an empty trade password only raises a toast. The second submit, after a
		// password is typed, starts the pay screen.
		assertEquals("请输入交易密码", toast());
		type(recharge, R.id.et_recharge_trans_pwd, "test1234");
		click(recharge, R.id.btn_recharge_submit);

		// peek leaves the intent queued for next() below and keeps a copy, which receiveResult
		// needs to route the pay screen's result back to the recharge screen.
		Intent payIntent = shadowOf(recharge).peekNextStartedActivity();
		Activity pay = next(recharge, UPPayAssistEx.PayActivity.class);
		shadowOf(recharge).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals(paid ? "支付成功！" : "支付失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The dialog's negative button leads the recharge screen to finish, and ResultActivity is
		// taken only once it has.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> recharge.isFinishing());

		ResultActivity result = next(recharge, ResultActivity.class);
		int shown = paid ? R.id.textView_result_recharge_success : R.id.textView_result_recharge_fail;
		assertEquals(View.VISIBLE, result.findViewById(shown).getVisibility());
		click(result, R.id.btn_result_back_merchant_platform);
		Intent back = shadowOf(result).getNextStartedActivity();
		// pStatus 10 marks a paid recharge and 9 an unpaid one.
		assertEquals(paid ? "10" : "9", back.getStringExtra("pStatus"));
		return receive(merchant, back, 101);
	}
}
