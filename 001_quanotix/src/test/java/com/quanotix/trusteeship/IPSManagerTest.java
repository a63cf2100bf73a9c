/*
 * Checks how the recharge-withdraw screen and IPSManager.sendIPSProcess react to bad input and
 * server replies. The cases are a zero amount, a reply whose fields cannot build the gateway
 * request, a gateway return with an empty intent, and a not-opened-account error that offers to
 * open one.
 */
package com.quanotix.trusteeship;

import static com.quanotix.trusteeship.OpenAccountActivityTest.answer;
import static com.tordeza.p2p.activity.NativeFlow.toast;
import static com.tordeza.p2p.activity.NativeFlow.type;
import static com.tordeza.p2p.activity.NativeFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.quanotix.PlatformTestSupport;
import com.quanotix.yumanjinrong.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IPSManagerTest {
	static {
		PlatformTestSupport.server();
	}

	@Test
	public void repliesWithoutFieldsErrorsAndEmptyReturns() throws Exception {
		ActivityController<RechargeWithdrawActivity> screen = RechargeWithdrawActivityTest.opened(true);
		RechargeWithdrawActivity act = screen.get();
		// The toast count is taken before the click, so the wait ends only on a new toast.
		int shown = ShadowToast.shownToastCount();
		type(act, R.id.withdraw_amount, "0");
		act.findViewById(R.id.withdraw_ok).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("充值金额必须大于0", toast());

		IPSManager.sendIPSProcess(act, new JSONObject("{'error':-1,'msg':'','amount':'100'}"), 101);
		assertEquals("环讯业务参数构造失败，请重试", toast());
		// Delivering an intent without extras to the screen must produce the failure toast.
		screen.newIntent(new Intent());
		assertEquals("环讯操作失败", toast());

		// Error -31 brings up the open-account dialog; confirming it starts OpenAccountActivity
		// and finishes this screen.
		IPSManager.sendIPSProcess(act, new JSONObject("{'error':-31,'msg':'您尚未开通托管账户'}"), 101);
		assertEquals("检测到您尚未开户，立即开户？", answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals(OpenAccountActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> act.isFinishing());
	}
}
