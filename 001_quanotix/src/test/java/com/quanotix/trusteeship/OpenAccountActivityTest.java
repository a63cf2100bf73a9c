/*
 * Covers opening a trusteeship account. A user with incomplete information is sent to the info
 * screen. A complete user goes through the plug-in's account, password, bank and result screens
 * and back to OpenAccountActivity, which then finishes with RESULT_OK. user and answer are shared
 * helpers that the other trusteeship tests import.
 */
package com.quanotix.trusteeship;

import static com.tordeza.p2p.activity.NativeFlow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.AccountInfoActivity;
import com.quanotix.entity.User;
import com.quanotix.yumanjinrong.R;
import com.tordeza.GatewayTestSupport;
import com.tordeza.p2p.activity.CreateAcctActivity;
import com.tordeza.p2p.activity.CreateAcctBnkActivity;
import com.tordeza.p2p.activity.CreateAcctPwdActivity;
import com.tordeza.p2p.activity.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OpenAccountActivityTest {
	static {
		PlatformTestSupport.server();
	}

	/** Signs the seeded platform user with this id in. */
	static void user(String id) {
		// Resetting the server before setting the user gives each test the seeded records; the new
		// User gets only its id.
		PlatformTestSupport.server().reset();
		User user = new User();
		user.setId(id);
		BaseApplication.getInstance().setUser(user);
	}

	/** Waits for a dialog and presses one of its buttons; returns its message. */
	static String answer(int button) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String msg = shadowOf(dialog).getMessage().toString();
		// Clearing the latest dialog after the press means the next answer call waits for a fresh
		// dialog instead of reusing this one; the final idle runs what the press posted.
		dialog.getButton(button).performClick();
		ShadowAlertDialog.reset();
		shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	@Test
	public void incompleteInfoLeadsToTheInfoScreen() {
		// User 1002 is treated as lacking personal information, so opening the screen asks the
		// user to complete it.
		user("1002");
		OpenAccountActivity act = Robolectric.buildActivity(OpenAccountActivity.class).setup().get();
		assertEquals("您尚未完善个人信息，立即完善？", answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals(AccountInfoActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensTheAccountThroughThePlugin() {
		user("1003");
		ActivityController<OpenAccountActivity> screen = Robolectric.buildActivity(OpenAccountActivity.class).setup();
		OpenAccountActivity act = screen.get();
		waitFor(() -> act.findViewById(R.id.btnOpen).isEnabled());
		act.findViewById(R.id.btnOpen).performClick();

		// entered returns the plug-in screen that the click started; the wait on the merchant name
		// makes sure the plug-in's data has arrived before the prefilled name is checked.
		CreateAcctActivity acct = (CreateAcctActivity) entered(act);
		waitFor(() -> "测试商户".equals(text(acct, com.tordeza.p2p.R.id.textView_createAcct_merName)));
		assertEquals("王五", text(acct, com.tordeza.p2p.R.id.et_createAcct_realName));
		click(acct, com.tordeza.p2p.R.id.btn_createAcct_getCheckCode);
		// The SMS code is read back from the gateway test server for phone number 13700000000.
		type(acct, com.tordeza.p2p.R.id.et_createAcct_getCheckCode, GatewayTestSupport.server().lastSmsCode("13700000000"));
		((CheckBox) acct.findViewById(com.tordeza.p2p.R.id.checkBox_createAcct_agree_protocol)).setChecked(true);
		click(acct, com.tordeza.p2p.R.id.btn_createAcct_next_step);

		// Each next call returns the plug-in screen of the given class that the previous step
		// opened, so the flow runs details, passwords, bank card, result.
		CreateAcctPwdActivity pwd = next(acct, CreateAcctPwdActivity.class);
		type(pwd, com.tordeza.p2p.R.id.et_createAcctPwd_login_pwd, "abc12345");
		type(pwd, com.tordeza.p2p.R.id.et_createAcctPwd_login_pwd_again, "abc12345");
		type(pwd, com.tordeza.p2p.R.id.et_createAcctPwd_trade_pwd, "xyz67890");
		type(pwd, com.tordeza.p2p.R.id.et_createAcctPwd_trade_pwd_again, "xyz67890");
		((Spinner) pwd.findViewById(com.tordeza.p2p.R.id.spinner_createAcctPwd_pwd_protect_question)).setSelection(1);
		type(pwd, com.tordeza.p2p.R.id.et_createAcctPwd_pwd_protect_answer, "上海");
		click(pwd, com.tordeza.p2p.R.id.btn_createAcctPwd_next_step);

		CreateAcctBnkActivity bnk = next(pwd, CreateAcctBnkActivity.class);
		((Spinner) bnk.findViewById(com.tordeza.p2p.R.id.spinner_createAcctBnk_bank_name)).setSelection(1);
		pickArea(bnk);
		type(bnk, com.tordeza.p2p.R.id.et_createAcctBnk_branch_bank_name, "浦东支行");
		type(bnk, com.tordeza.p2p.R.id.et_createAcctBnk_card_no, "6222021234567890999");
		click(bnk, com.tordeza.p2p.R.id.btn_createAcctBnk_next_step);

		ResultActivity result = next(bnk, ResultActivity.class);
		// The result screen's back button starts OpenAccountActivity again. Delivering that intent
		// with newIntent makes the screen toast success and finish with RESULT_OK.
		click(result, com.tordeza.p2p.R.id.btn_result_back_merchant_platform);
		Intent back = shadowOf(result).getNextStartedActivity();
		assertEquals(OpenAccountActivity.class.getName(), back.getComponent().getClassName());
		screen.newIntent(back);
		assertEquals("开通环讯账户成功", toast());
		waitFor(() -> act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// the trusteeship told the platform: the new account and its card serve the recharge screen
		RechargeWithdrawActivity funds = Robolectric.buildActivity(RechargeWithdrawActivity.class,
				new Intent().putExtra("isRechange", true)).setup().get();
		waitFor(() -> "0.00".equals(text(funds, R.id.totalAmount)));
	}
}
