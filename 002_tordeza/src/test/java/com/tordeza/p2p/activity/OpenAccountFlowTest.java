/*
 * Runs business 100, opening an account, from a merchant screen through the plug-in's screens
 * against the test gateway. Each validation toast is checked along the way. Other tests cover
 * per-screen cipher keys, a failed check call and a password screen built without extras.
 */
package com.tordeza.p2p.activity;

import static com.tordeza.p2p.activity.NativeFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.quanotix.trusteeship.IPSManager;
import com.tordeza.GatewayTestSupport;
import com.tordeza.p2p.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Business 100: entry, key exchange, SMS code, agreement, passwords, bank card, result, back to the merchant. */
@RunWith(RobolectricTestRunner.class)
public class OpenAccountFlowTest {

	@Test
	public void opensAnAccountAndHandsTheResultBack() {
		Merchant merchant = merchant();
		// enter hands the reply to IPSManager, waits for the entry screen to finish and builds the
		// screen it starts. A bill number based on nanoTime makes each run a new bill.
		CreateAcctActivity acct = (CreateAcctActivity) enter(merchant, 100, reply("pMerCode", "808801",
				"pMerBillNo", "KH" + System.nanoTime(), "pIdentType", "1", "pIdentNo", "110101199202023456",
				"pRealName", "李四", "pMobileNo", "13900000000", "pEmail", "lisi@example.com", "pSmDate", "20240101",
				"pS2SUrl", "http://127.0.0.1/s2s"));
		// The merchant name arrives from the gateway after the screen opens, so the test waits for
		// it.
		waitFor(() -> "测试商户".equals(text(acct, R.id.textView_createAcct_merName)));
		assertEquals("身份证", text(acct, R.id.textView_createAcct_identType));

		click(acct, R.id.btn_createAcct_next_step);
		assertEquals("请点击获取验证码！", toast());
		click(acct, R.id.btn_createAcct_getCheckCode);
		click(acct, R.id.btn_createAcct_getCheckCode);
		click(acct, R.id.btn_createAcct_getCheckCode);
		// Asking for a code three times in a row is refused on the third request as too many.
		assertEquals("验证码次数获取过多", toast());
		type(acct, R.id.et_createAcct_getCheckCode, "x");
		click(acct, R.id.btn_createAcct_next_step);
		assertEquals("验证码错误!", toast());
		// The test gateway keeps the last code it sent for each mobile number. Typing that code
		// passes the check, so only the unread terms stop the next step.
		type(acct, R.id.et_createAcct_getCheckCode, GatewayTestSupport.server().lastSmsCode("13900000000"));
		click(acct, R.id.btn_createAcct_next_step);
		assertEquals("请阅读《个人互联网金融资金管理账户开户服务条款》", toast());

		click(acct, R.id.tv_createAcct_agree_protocol);
		// The intent is peeked before next consumes it, so the protocol result can be delivered
		// back for this same request.
		Intent protocolIntent = shadowOf(acct).peekNextStartedActivity();
		ProtocolActivity protocol = next(acct, ProtocolActivity.class);
		click(protocol, R.id.button_protocol_confirm);
		assertEquals("已阅读协议", shadowOf(protocol).getResultIntent().getStringExtra("result"));
		// The protocol screen's result is handed to the opening screen directly, and the agreement
		// box is then ticked.
		shadowOf(acct).receiveResult(protocolIntent, Activity.RESULT_OK, shadowOf(protocol).getResultIntent());
		((CheckBox) acct.findViewById(R.id.checkBox_createAcct_agree_protocol)).setChecked(true);
		click(acct, R.id.btn_createAcct_next_step);

		CreateAcctPwdActivity pwd = next(acct, CreateAcctPwdActivity.class);
		type(pwd, R.id.et_createAcctPwd_login_pwd, "abcdefgh");
		click(pwd, R.id.btn_createAcctPwd_next_step);
		// A password of letters only is refused, because letters and digits must be combined.
		assertEquals("登陆密码必须为8至20位字母数字组合", toast());
		type(pwd, R.id.et_createAcctPwd_login_pwd, "abc12345");
		type(pwd, R.id.et_createAcctPwd_login_pwd_again, "abc12345");
		type(pwd, R.id.et_createAcctPwd_trade_pwd, "abc12345");
		type(pwd, R.id.et_createAcctPwd_trade_pwd_again, "abc12345");
		click(pwd, R.id.btn_createAcctPwd_next_step);
		assertEquals("登录密码和交易密码不能一致", toast());
		type(pwd, R.id.et_createAcctPwd_trade_pwd, "xyz67890");
		type(pwd, R.id.et_createAcctPwd_trade_pwd_again, "xyz67890");
		click(pwd, R.id.btn_createAcctPwd_next_step);
		// The step is refused until a security question is chosen. The selection and answer below
		// let it through.
		assertEquals("请设置密码保护问题", toast());
		((Spinner) pwd.findViewById(R.id.spinner_createAcctPwd_pwd_protect_question)).setSelection(1);
		type(pwd, R.id.et_createAcctPwd_pwd_protect_answer, "北京");
		click(pwd, R.id.btn_createAcctPwd_next_step);

		CreateAcctBnkActivity bnk = next(pwd, CreateAcctBnkActivity.class);
		assertEquals("李四", text(bnk, R.id.tv_createAcctBnk_acct_real_name));
		click(bnk, R.id.btn_createAcctBnk_next_step);
		assertEquals("请设置银行名称", toast());
		((Spinner) bnk.findViewById(R.id.spinner_createAcctBnk_bank_name)).setSelection(1);
		// Choosing a bank shows a toast with its name and code. waitFor idles the main looper
		// until that toast appears.
		waitFor(() -> "中国工商银行 编号是：ICBC".equals(toast()));
		click(bnk, R.id.btn_createAcctBnk_next_step);
		assertEquals("请设置开户行所在地", toast());
		pickArea(bnk);
		// pickArea taps the first entry on each of three levels, and the location text shows what
		// came back.
		assertEquals("北京市北京市", text(bnk, R.id.tv_createAcctBnk_bank_location));
		type(bnk, R.id.et_createAcctBnk_branch_bank_name, "Chaoyang");
		click(bnk, R.id.btn_createAcctBnk_next_step);
		assertEquals("支行名称只能为中文", toast());
		type(bnk, R.id.et_createAcctBnk_branch_bank_name, "朝阳支行");
		type(bnk, R.id.et_createAcctBnk_card_no, "6222021234");
		click(bnk, R.id.btn_createAcctBnk_next_step);
		// A ten-digit card number is refused; the nineteen-digit number below passes.
		assertEquals("请输入正确银行账号", toast());
		type(bnk, R.id.et_createAcctBnk_card_no, "6222021234567890123");
		click(bnk, R.id.btn_createAcctBnk_next_step);

		ResultActivity result = next(bnk, ResultActivity.class);
		assertEquals("李四，恭喜您开户成功！", text(result, R.id.textView_result_create_acct_accout_status));
		click(result, R.id.btn_result_back_merchant_platform);
		Intent back = shadowOf(result).getNextStartedActivity();
		// MG00000F marks success, and the return also carries a non-empty account number.
		assertEquals("MG00000F", back.getStringExtra("pErrCode"));
		assertFalse(back.getStringExtra("pIpsAcctNo").isEmpty());
		assertEquals("开通环讯账户成功", receive(merchant, back, 100));
		// None of the identity number, name, mobile number or card number may reach the plug-in's
		// log tag.
		assertNotLogged("110101199202023456", "李四", "13900000000", "6222021234567890123");
	}

	/**
	 * Two fresh screens ciphering the same password must produce different output.
	 */
	@Test
	public void eachOpeningCiphersThePasswordsWithAKeyOfItsOwn() {
		assertNotEquals(cipher(CreateAcctPwdActivity.class, R.id.et_createAcctPwd_login_pwd),
				cipher(CreateAcctPwdActivity.class, R.id.et_createAcctPwd_login_pwd));
	}

	@Test
	public void checkErrorWithoutParamsLeavesTheScreenOpen() throws Exception {
		Merchant merchant = merchant();
		IPSManager.sendIPSProcess(merchant, reply("pMerCode", "808801", "pMerBillNo", "KH" + System.nanoTime()), 100);
		StartInitActivity init = next(merchant, StartInitActivity.class);
		waitFor(() -> init.isFinishing());
		// The gateway is swapped only after the entry screen has finished, so only the opening
		// screen's own call gets the error. That error is shown as a toast, and the screen stays
		// open.
		try (AutoCloseable busy = gatewayAnswers("pErrCode=MG00001F&pErrMsg=系统繁忙")) {
			Activity acct = build(shadowOf(init).getNextStartedActivity());
			waitFor(() -> "系统繁忙".equals(toast()));
			assertFalse(acct.isFinishing());
		}
	}

	/**
	 * Built with no extras, the password screen still validates and passes the security answer on
	 * as pAnswer.
	 */
	@Test
	public void passwordsGoOnToTheBankScreenWithoutStartExtras() {
		CreateAcctPwdActivity pwd = Robolectric.buildActivity(CreateAcctPwdActivity.class).setup().get();
		type(pwd, R.id.et_createAcctPwd_login_pwd, "abc12345");
		type(pwd, R.id.et_createAcctPwd_login_pwd_again, "abc12345");
		type(pwd, R.id.et_createAcctPwd_trade_pwd, "xyz67890");
		type(pwd, R.id.et_createAcctPwd_trade_pwd_again, "xyz67890");
		((Spinner) pwd.findViewById(R.id.spinner_createAcctPwd_pwd_protect_question)).setSelection(1);
		type(pwd, R.id.et_createAcctPwd_pwd_protect_answer, "北京");
		click(pwd, R.id.btn_createAcctPwd_next_step);
		Intent bnk = shadowOf(pwd).getNextStartedActivity();
		assertEquals(CreateAcctBnkActivity.class.getName(), bnk.getComponent().getClassName());
		assertEquals("北京", bnk.getStringExtra("pAnswer"));
	}
}
