/*
 * Tests UpmpChargeActivity, the UnionPay charge screen that LogoActivity opens for a RECHARGE with
 * depositType 1. charge() sets the gateway paid only while LogoActivity starts, so the init
 * succeeds, then clears the flag before the charge screen is built. enterPassword() submits
 * through the password dialog. The tests check the amounts shown for each fee type and the
 * password checks, then follow an unpaid payment back to the merchant.
 */
package com.tordeza.p2p.sdkapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordeza.GatewayTestSupport;
import com.tordeza.p2p.R;
import com.tordeza.p2p.html5.H5Fixture;
import com.tordeza.p2p.html5.LogoActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpmpChargeActivityTest {

	@After
	public void unpaid() {
		GatewayTestSupport.server().setPaid(false);
	}

	/** Merchant starts LogoActivity for a RECHARGE of 100.00 with fee 2.00; returns the charge screen it opens. */
	private UpmpChargeActivity charge(String merFeeType, String ipsFeeType) throws Exception {
		// Paid only for the init, so LogoActivity opens the charge screen; the flag is cleared
		// again before that screen is built.
		GatewayTestSupport.server().setPaid(true);
		String request = "{\"userName\":\"test@tordeza.example\",\"ipsAcctNo\":\"6021880000000001\",\"trdAmt\":\"100.00\",\"merFee\":\"2.00\",\"merFeeType\":\""
				+ merFeeType + "\",\"ipsFeeType\":\"" + ipsFeeType + "\"}";
		Intent intent = H5Fixture.start(LogoActivity.class, "RECHARGE", "app.deposit", request).putExtra("depositType", "1");
		ShadowActivity logo = shadowOf(Robolectric.buildActivity(LogoActivity.class, intent).setup().get());
		// Runs LogoActivity's delayed work, then waits up to 10 s for the init answer to start the
		// charge screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		H5Fixture.idleUntil(() -> logo.peekNextStartedActivity() != null);
		GatewayTestSupport.server().setPaid(false);
		return Robolectric.buildActivity(UpmpChargeActivity.class, logo.getNextStartedActivity()).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void enterPassword(UpmpChargeActivity charge, String pwd) {
		charge.findViewById(R.id.btn_upmp_charge_submit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_upmp_charge_trade_pwd)).setText(pwd);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the positive button run before the caller checks toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsAmountsOfBothFeeTypes() throws Exception {
		// Merchant fee type 1 takes the 2.00 fee out of the amount: 100.00 paid, 98.00 credited.
		// IPS fee type 1 hides the IPS fee row.
		UpmpChargeActivity inner = charge("1", "1");
		assertEquals("98.00元", text(inner, R.id.tv_upmp_charge_tranAmt));
		assertEquals("100.00元", text(inner, R.id.tv_upmp_charge_realpay));
		assertEquals(View.GONE, inner.findViewById(R.id.linearLayout_upmp_charge_ipsFee).getVisibility());
		assertEquals("test@tordeza.example", text(inner, R.id.textView_mobile_user_name));

		// Fee type 2 adds the fees on top: 100.00 credited, and 100 + 2 + the shown IPS fee paid.
		// For example, an IPS fee shown as 1.00 gives 103.00.
		UpmpChargeActivity outer = charge("2", "2");
		String ipsFee = text(outer, R.id.tv_upmp_charge_ipsFee).replace("元", "");
		assertEquals(View.VISIBLE, outer.findViewById(R.id.linearLayout_upmp_charge_ipsFee).getVisibility());
		assertEquals("100.00元", text(outer, R.id.tv_upmp_charge_tranAmt));
		assertEquals(String.format("%.2f元", 102 + Double.parseDouble(ipsFee)), text(outer, R.id.tv_upmp_charge_realpay));
		assertEquals("6021880000000001", text(outer, R.id.tv_upmp_charge_ips_account));
	}

	@Test
	public void checksPasswordThenUnpaidGoesBackToMerchant() throws Exception {
		UpmpChargeActivity charge = charge("2", "1");
		ShadowActivity shadow = shadowOf(charge);
		// Empty and short passwords are rejected by toast at once. 87654321 is rejected only after
		// idling, and no screen starts.
		enterPassword(charge, "");
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		enterPassword(charge, "123");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// Clearing toasts first means the wait below ends only on a new wrong-password toast.
		ShadowToast.reset();
		enterPassword(charge, "87654321");
		H5Fixture.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.peekNextStartedActivity());

		// The accepted password starts the UnionPay screen, with a toast carrying the expected
		// real name.
		enterPassword(charge, "12345678");
		H5Fixture.idleUntil(() -> shadow.peekNextStartedActivity() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("张三"));
		Intent pay = shadow.getNextStartedActivity();
		// Only created, so the result code and intent it set during creation are the ones handed
		// back.
		Activity unionPay = Robolectric.buildActivity(com.unionpay.UPPayAssistEx.PayActivity.class, pay).create().get();
		shadow.receiveResult(pay, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
		AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("支付失败！", shadowOf(result).getMessage().toString());
		result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent back = shadow.getNextStartedActivity();
		assertEquals(H5Fixture.MERCHANT, back.getComponent());
		assertEquals("9", back.getStringExtra("pStatus"));
		// Merchant fee type 2 with IPS fee type 1 charges 100.00 plus the 2.00 merchant fee and no
		// IPS fee, hence 102.00.
		assertEquals("102.00", back.getStringExtra("realPayAmt"));
	}
}
