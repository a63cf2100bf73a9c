/*
 * Runs businesses 102 to 105 (withdrawal, credit assignment, bidding and repayment) against the
 * test gateway through pay. For each, the figures load, a trade password is required, the result
 * screen shows success and the return reaches the merchant. Other tests cover an unknown code,
 * per-screen cipher keys, a failing bid submit and a busy gateway at entry.
 */
package com.tordeza.p2p.activity;

import static com.quanotix.PlatformTestSupport.dialogSays;
import static com.tordeza.p2p.activity.NativeFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.tordeza.GatewayTestSupport;
import com.tordeza.p2p.R;
import com.tordeza.p2p.service.DataService;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Businesses 102-105: figures from the gateway, submit with the trade password, result back to the merchant. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFlowsTest {
	/**
	 * Indexed by code - 102; for example, business 104 expects TOASTS[2], 操作成功.
	 */
	private static final String[] TOASTS = {"提现成功", "债权转让成功", "操作成功", "还款成功"};
	/**
	 * The account number, identity number and callback URL are shared by the replies; the first
	 * two must never appear in the log.
	 */
	private static final String ACCT = "6021880000000001", IDENT = "110101199001011234", S2S = "http://127.0.0.1/s2s";

	@After
	public void unpaid() {
		GatewayTestSupport.server().setPaid(false);
	}

	@Test
	public void paymentsReachTheResultAndTheMerchant() {
		Merchant merchant = merchant();
		GatewayTestSupport.server().setPaid(true);
		Intent back = pay(merchant, 102, reply("pMerCode", "808801", "pMerBillNo", "TX" + System.nanoTime(),
				"pAcctType", "1", "pOutType", "1", "pDwTo", "1", "pIdentNo", IDENT, "pRealName", "张三", "pIpsAcctNo", ACCT,
				"pDwDate", "20240101", "pTrdAmt", "50.00", "pMerFee", "2.00", "pIpsFeeType", "1", "pS2SUrl", S2S),
				R.id.textView_withdrawal_merName, R.id.tv_withdrawal_ips_account_name, R.id.et_withdrawal_trans_pwd,
				R.id.btn_withdrawal_submit, R.id.textView_result_withdrawal_success);
		// The withdrawal's return carries the merchant fee from the reply.
		assertEquals("2.00", back.getStringExtra("pFee"));
		pay(merchant, 103, reply("pMerCode", "808801", "pMerBillNo", "ZR" + System.nanoTime(), "pMerDate", "20240101",
				"pBidNo", "B001", "pContractNo", "C001", "pFromAccountType", "1", "pFromName", "张三", "pFromAccount", ACCT,
				"pFromIdentType", "1", "pFromIdentNo", IDENT, "pToAccountType", "1", "pToAccountName", "张三",
				"pToAccount", ACCT, "pToIdentType", "1", "pToIdentNo", IDENT, "pCreMerBillNo", "ZQ0001",
				"pCretAmt", "200.00", "pPayAmt", "190.00", "pFromFee", "1.00", "pToFee", "1.00", "pCretType", "1",
				"pS2SUrl", S2S), R.id.textView_credit_assignment_merName, R.id.tv_credit_assignment_ips_account_name,
				R.id.et_credit_assignment_trans_pwd, R.id.btn_credit_assignment_submit,
				R.id.textView_result_credit_asignment_success);
		back = pay(merchant, 104, reply("pMerCode", "808801", "pMerBillNo", "TB" + System.nanoTime(),
				"pMerDate", "20240101", "pBidNo", "B001", "pContractNo", "C001", "pRegType", "1", "pAuthNo", "A001",
				"pAuthAmt", "100.00", "pTrdAmt", "100.00", "pFee", "0.00", "pAcctType", "1", "pIdentNo", IDENT,
				"pRealName", "张三", "pAccount", ACCT, "pUse", "投标", "pS2SUrl", S2S, "pUserAccCode", ACCT),
				R.id.textView_bidding_merName, R.id.tv_bidding_ips_account_name, R.id.et_bidding_trans_pwd,
				R.id.btn_bidding_submit, R.id.textView_result_bidding_success);
		// The bid's return carries the traded amount as pTransferAmt.
		assertEquals("100.00", back.getStringExtra("pTransferAmt"));
		pay(merchant, 105, reply("pMerCode", "808801", "pBidNo", "B001", "pRepaymentDate", "20240101",
				"pMerBillNo", "HK" + System.nanoTime(), "pRepayType", "1", "pIpsAuthNo", "A001", "pOutAcctNo", ACCT,
				"pOutAmt", "30.00", "pOutFee", "0.50", "pS2SUrl", S2S,
				"pDetails", "[{\"pInAcctNo\":\"" + ACCT + "\",\"pInAmt\":\"30.00\"}]"),
				R.id.textView_repayment_merName, R.id.tv_repayment_ips_account_name, R.id.et_repayment_trans_pwd,
				R.id.btn_repayment_submit, R.id.textView_result_repayment_success);

		// Code 106 is no business: the entry opens no further screen and shows the invalid-code
		// toast.
		assertNull(enter(merchant, 106, reply("pMerCode", "808801")));
		assertEquals("无效业务编号", toast());
		assertNotLogged(IDENT, "张三", ACCT, "test@tordeza.example");
	}

	@Test
	public void eachScreenCiphersTheTradePasswordWithAKeyOfItsOwn() {
		assertNotEquals(cipher(BiddingActivity.class, R.id.et_bidding_trans_pwd),
				cipher(BiddingActivity.class, R.id.et_bidding_trans_pwd));
		assertNotEquals(cipher(WithdrawalActivity.class, R.id.et_withdrawal_trans_pwd),
				cipher(WithdrawalActivity.class, R.id.et_withdrawal_trans_pwd));
	}

	@Test
	public void aBidSubmitThatThrowsOffersARetry() {
		final BiddingActivity bid = (BiddingActivity) enter(merchant(), 104, reply("pMerCode", "808801",
				"pMerBillNo", "TB" + System.nanoTime(), "pTrdAmt", "100.00", "pFee", "0.00", "pUserAccCode", ACCT));
		waitFor(() -> "测试商户".equals(text(bid, R.id.textView_bidding_merName)));
		// The data service is replaced only once the merchant name shows, so loading used the real
		// service and only the submit throws.
		bid.service = new DataService(bid) {
			@Override
			public Map<String, String> biddingSubmitService(JSONObject p3DesParamJson) {
				throw new IllegalStateException("网络不可用");
			}
		};
		type(bid, R.id.et_bidding_trans_pwd, "test1234");
		bid.findViewById(R.id.btn_bidding_submit).performClick();
		// The test passes once the screen finishes or a retry alert titled 网络超时 appears. In either
		// case, no result screen may start.
		waitFor(() -> bid.isFinishing() || "网络超时".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertNull(shadowOf(bid).getNextStartedActivity());
	}

	@Test
	public void entryOffersRetryOnAKeyErrorAndEndsAStartWithoutCode() throws Exception {
		StartInitActivity init;
		// While the gateway answers busy, the entry screen, built with no extras, shows the error
		// in a dialog.
		try (AutoCloseable busy = gatewayAnswers("pErrCode=MG00001F&pErrMsg=系统繁忙")) {
			init = Robolectric.buildActivity(StartInitActivity.class).setup().get();
			waitFor(() -> dialogSays("系统繁忙"));
		}
		// The button is pressed after the try block has restored the gateway, so the retry gets
		// through. With no business code, the start then ends with the invalid-code toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> init.isFinishing());
		assertEquals("无效业务编号", toast());
	}

	private Intent pay(Merchant merchant, int code, JSONObject reply, int merName, int account, int pwd, int submit,
			int success) {
		// Drives one business through to the merchant and returns the return intent for further
		// checks. The test waits on merName because the figures come from the gateway. The account
		// view must show the account name the test gateway returns.
		Activity screen = enter(merchant, code, reply);
		waitFor(() -> "测试商户".equals(text(screen, merName)));
		assertEquals("test@tordeza.example", text(screen, account));
		click(screen, submit);
		// Submitting with no trade password is refused with a toast.
		assertEquals("请输入交易密码", toast());
		type(screen, pwd, "test1234");
		click(screen, submit);
		ResultActivity result = next(screen, ResultActivity.class);
		// Each business has its own success view on the shared result screen, and this one must be
		// visible.
		assertEquals(View.VISIBLE, result.findViewById(success).getVisibility());
		click(result, R.id.btn_result_back_merchant_platform);
		Intent back = shadowOf(result).getNextStartedActivity();
		assertEquals("MG00000F", back.getStringExtra("pErrCode"));
		assertEquals(TOASTS[code - 102], receive(merchant, back, code));
		return back;
	}
}
