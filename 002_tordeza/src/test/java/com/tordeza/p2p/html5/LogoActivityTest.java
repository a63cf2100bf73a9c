/*
 * Checks how LogoActivity, entered with a merchant intent from H5Fixture, routes each business.
 * With depositType 2 it opens the matching html5 screen. A RECHARGE with depositType 1 first asks
 * the gateway to set up a UnionPay deposit: on success it opens UpmpChargeActivity with the init
 * response, and on failure it returns a signed error to the merchant. The gateway's paid flag
 * decides which outcome, and it is cleared after each test.
 */
package com.tordeza.p2p.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tordeza.GatewayTestSupport;
import com.tordeza.p2p.sdkapp.UpmpChargeActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
	/**
	 * A deposit of 100.00 with merchant fee 2.00, merchant fee type 1 and IPS fee type 2.
	 */
	static final String DEPOSIT = "{\"userName\":\"test@tordeza.example\",\"ipsAcctNo\":\"6021880000000001\",\"trdAmt\":\"100.00\",\"merFee\":\"2.00\",\"merFeeType\":\"1\",\"ipsFeeType\":\"2\"}";

	@After
	public void unpaid() {
		GatewayTestSupport.server().setPaid(false);
	}

	private LogoActivity logo(String business, String depositType) throws Exception {
		Intent intent = H5Fixture.start(LogoActivity.class, business, "app.deposit", DEPOSIT).putExtra("depositType", depositType);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
		// Runs up to 1000 ms of posted main-looper work, so LogoActivity's delayed steps have run
		// before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return logo;
	}

	@Test
	public void routesEachBusiness() throws Exception {
		String[][] routes = { { "CREATE_ACCT", "CreateAcctActivity" }, { "WITHDRAWAL", "WithdrawalActivity" },
				{ "BIDDING", "BiddingActivity" }, { "CREDIT_ASSIGNMENT", "CreditAssignmentActivity" },
				{ "REPAYMENT", "RepaymentActivity" }, { "COMB_BIDDING", "CombFreezeActivity" },
				{ "COMB_CREDIT_ASSIGNMENT", "CombFreezeActivity" }, { "RECHARGE", "RechargeActivity" } };
		for (String[] route : routes) {
			// With depositType 2, RECHARGE goes to the html5 RechargeActivity like the other
			// businesses. Both combined businesses share CombFreezeActivity.
			LogoActivity logo = logo(route[0], "2");
			Intent next = shadowOf(logo).getNextStartedActivity();
			assertEquals(route[0], "com.tordeza.p2p.html5." + route[1], next.getComponent().getClassName());
			assertEquals(route[0], next.getStringExtra("business"));
			assertEquals("8088010001", next.getStringExtra("merchantID"));
			assertTrue(logo.isFinishing());
		}
	}

	@Test
	public void depositInitOpensUnionPayScreen() throws Exception {
		GatewayTestSupport.server().setPaid(true);
		ShadowActivity logo = shadowOf(logo("RECHARGE", "1"));
		// The init answer arrives later, so the test waits until a screen has started instead of
		// checking at once.
		H5Fixture.idleUntil(() -> logo.peekNextStartedActivity() != null);
		Intent next = logo.getNextStartedActivity();
		assertEquals(UpmpChargeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("000000", JSON.parseObject(next.getStringExtra("upmpInitResponse")).getString("resultCode"));
		assertEquals("app.deposit", next.getStringExtra("operationType"));
	}

	@Test
	public void failedInitGoesBackToMerchant() throws Exception {
		// Runs with the paid flag off, as @After leaves it. The init then fails with 999999, and
		// the merchant gets that code, a sign and the unpaid toast.
		LogoActivity logo = logo("RECHARGE", "1");
		H5Fixture.idleUntil(() -> shadowOf(logo).peekNextStartedActivity() != null);
		Intent back = shadowOf(logo).getNextStartedActivity();
		assertEquals(H5Fixture.MERCHANT, back.getComponent());
		assertEquals("999999", back.getStringExtra("resultCode"));
		assertNotNull(back.getStringExtra("sign"));
		assertEquals("交易未支付", ShadowToast.getTextOfLatestToast());
		assertTrue(logo.isFinishing());
	}
}
