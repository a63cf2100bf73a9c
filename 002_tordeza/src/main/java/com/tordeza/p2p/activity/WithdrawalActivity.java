/*
 * Runs a two-step withdrawal screen. On creation it reads the launching intent's extras and sends
 * them as a verification request. It then fills the screen with the merchant name, email, bank,
 * card tail, fee and total returned. The user types a transaction password on a PassGuardEdit
 * keyboard, and submitting sends it with a signature over the per-activity random factor plus the
 * password. Both requests run as AsyncTasks that share the dialog and outputParams fields, and a
 * null result opens a retry dialog that repeats whichever step was last started. After a submit
 * response that carries an error code, the extras Bundle, updated by both responses, goes to
 * ResultActivity and this activity finishes.
 */
package com.tordeza.p2p.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.passguard.PassGuardEdit;
import cn.passguard.doAction;

import com.tordeza.commons.security.IpsVerify;
import com.tordeza.commons.security.MD5;
import com.tordeza.p2p.R;
import com.tordeza.p2p.config.Global;
import com.tordeza.p2p.logger.IpsLogger;
import com.tordeza.p2p.service.DataService;
import com.tordeza.p2p.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提现Activity
 */
public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {
	static {
		// Runs once when the class loads. An UnsatisfiedLinkError is swallowed so the class still
		// loads without the native library.
		try {
			System.loadLibrary("PassGuard");
		} catch (UnsatisfiedLinkError e) {
			// the PassGuardEdit stand-in (stubs/) needs no native library
		}
	}

	/**
	 * Password keyboard field. initPassGuard configures it after initView has looked it up, which
	 * is why onCreate calls them in that order.
	 */
	private PassGuardEdit et_trans_pwd;
	private Button btnWithdrawalSubmit; // 提现按钮

	private TextView tv_center;
	private TextView tvMerName, tvIpsAccountName;
	private TextView tv_mer_bill_num, tv_bank_name, tv_card_num;
	private TextView tv_trd_amount, tv_mer_fee;
	private TextView tv_top_show;

	private ProgressDialog dialog = null; // 声明一个提示性进度条
	/**
	 * Built during field initialisation with this activity as its argument, before onCreate runs.
	 */
	private DataService service = new DataService(this); // web接口请求业务
	private WithdrawalVerifyTask withdrawalVerifyTask;
	private WithdrawalSubmitTask withdrawalSubmitTask;
	/**
	 * Written by both tasks on their background threads and returned as the task result. A null
	 * value is what triggers the retry dialog.
	 */
	private Map<String, String> outputParams = null; // 接口返回参数
	/**
	 * The launching Bundle, kept and mutated. The verify response adds the show name, email and
	 * fee, the submit response adds status and order fields, and the whole bundle is forwarded to
	 * ResultActivity.
	 */
	private Bundle startExtras; // Activity跳转bundle数据包

	protected IpsLogger logger = IpsLogger.ipsLog(); // 日志输出

	private String pMerCode; // 商户号/商户唯一标识
	private String pMerBillNo; // 商户系统流水号
	private String pMemo1; // 备注信息1
	private String pMemo2; // 备注信息2
	private String pMemo3; // 备注信息3
	/**
	 * Formatted sum of trade amount and fee, for example "1,002.50". It stays null if that
	 * computation fails.
	 */
	private String pTotalAmt; // 扣款金额
	// 验证成功后 返回
	private String pFee; // 手续费
	private String pMerShowName; // 商户展示名称
	private String pUserEmail; // 用户邮箱地址
	private String pBankCardNo; // 银行卡号
	private String pBankName;
	/**
	 * Generated once per activity instance by IpsVerify.generatorKey(32). The same value is the
	 * keyboard cipher key and is also sent and signed in the submit request.
	 */
	private final String pSrandNum = IpsVerify.generatorKey(32); // 密码键盘随机因子

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.hideTitle(this); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawal);
		// initData comes last because it starts the verify task, whose callback writes into the
		// views found here.
		initView();
		initPassGuard();
		initData();
	}

	/**
	 * 界面控件初始化
	 */
	public void initView() {
		tv_center = (TextView) findViewById(R.id.textView_center);
		tv_top_show = (TextView) findViewById(R.id.tv_withdrawal_top_trd_amt);
		tvMerName = (TextView) findViewById(R.id.textView_withdrawal_merName);
		tvIpsAccountName = (TextView) findViewById(R.id.tv_withdrawal_ips_account_name);
		tv_mer_bill_num = (TextView) findViewById(R.id.tv_withdrawal_mer_bill_num);
		tv_bank_name = (TextView) findViewById(R.id.tv_withdrawal_bank_name);
		tv_card_num = (TextView) findViewById(R.id.tv_withdrawal_bnk_card_num);
		tv_trd_amount = (TextView) findViewById(R.id.tv_withdrawal_trd_amount);
		tv_mer_fee = (TextView) findViewById(R.id.tv_withdrawal_mer_fee);

		et_trans_pwd = (PassGuardEdit) findViewById(R.id.et_withdrawal_trans_pwd);

		btnWithdrawalSubmit = (Button) findViewById(R.id.btn_withdrawal_submit); // 提现按钮
		btnWithdrawalSubmit.setOnClickListener(this);
	}

	/**
	 * PassGuard控件初始化
	 */
	private void initPassGuard() {
		// No-op callback, registered as both the keyboard show action and the keyboard hide
		// action.
		doAction enAction = new doAction() {

			@Override
			public void doActionFunction() {

			}
		};
		et_trans_pwd.setCipherKey(pSrandNum);
		et_trans_pwd.setMaxLength(20);
		et_trans_pwd.setButtonPress(true);
		et_trans_pwd.setButtonPressAnim(true);
		et_trans_pwd.setLongClickable(false);
		et_trans_pwd.setReorder(PassGuardEdit.KEY_CHAOS_PRESS_KEY);

		// The regex matches a single character, so each typed key must be a letter, digit, @, _ or
		// dot. Input is capped at 20 characters.
		et_trans_pwd.setInputRegex("[a-zA-Z0-9@_\\.]");

		et_trans_pwd.setKeyBoardShowAction(enAction);
		et_trans_pwd.setKeyBoardHideAction(enAction);

		// Called after all settings above so the keyboard is built with them.
		et_trans_pwd.initPassGuardKeyBoard();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		tv_center.setText("提现");
		startExtras = getIntent().getExtras(); // 获取启动时传入的数据
		if (null != startExtras) {
			pMerCode = startExtras.getString("pMerCode");
			pMerBillNo = startExtras.getString("pMerBillNo");
			try {
				// Read with get().toString() so values that are not Strings are accepted. A
				// missing key throws a NullPointerException that is caught, leaving the memo null.
				pMemo1 = startExtras.get("pMemo1").toString();
			} catch (Exception e) {
			}
			try {
				pMemo2 = startExtras.get("pMemo2").toString();
			} catch (Exception e) {
			}
			try {
				pMemo3 = startExtras.get("pMemo3").toString();
			} catch (Exception e) {
			}
			// 提现验证请求接口
			withdrawalVerify(startExtras);
		}
	}

	/**
	 * 按钮点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_withdrawal_submit:
			withdrawalSubmit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提现申请 验证
	 * 
	 * @param bundle
	 */
	private void withdrawalVerify(Bundle bundle) {
		// With org.json, putting a null value removes the key, so any extra absent from the bundle
		// is simply omitted from the request.
		JSONObject p3DesParamJson = new JSONObject();
		try {
			p3DesParamJson.put("pMerCode", pMerCode);// 商户号
			p3DesParamJson.put("pMerBillNo", pMerBillNo); // 商户系统流水号
			p3DesParamJson.put("pAcctType", bundle.getString("pAcctType")); // 用户类型
			p3DesParamJson.put("pOutType", bundle.getString("pOutType")); // 流水出账类型
			p3DesParamJson.put("pBidNo", bundle.getString("pBidNo")); // 标的号
			p3DesParamJson.put("pContractNo", bundle.getString("pContractNo"));// 标的合同号
			p3DesParamJson.put("pDwTo", bundle.getString("pDwTo")); // 是否取现
			p3DesParamJson.put("pIdentNo", bundle.getString("pIdentNo"));// 用户身份证号/工商注册登记号
			p3DesParamJson.put("pRealName", bundle.getString("pRealName"));// 用户真实姓名
			p3DesParamJson.put("pIpsAcctNo", bundle.getString("pIpsAcctNo"));// ips账号/卡对应的ips账户
			p3DesParamJson.put("pDwDate", bundle.getString("pDwDate"));// 出款日期
			p3DesParamJson.put("pTrdAmt", bundle.getString("pTrdAmt"));// 出款金额
			p3DesParamJson.put("pMerFee", bundle.getString("pMerFee"));// 商户手续费
			p3DesParamJson.put("pIpsFeeType", bundle.getString("pIpsFeeType"));// 手续费承担方
			p3DesParamJson.put("pS2SUrl", bundle.getString("pS2SUrl"));// 后台请求接收地址
		} catch (Exception e) {
			e.printStackTrace();
		}
		withdrawalVerifyTask = new WithdrawalVerifyTask();
		withdrawalVerifyTask.execute(p3DesParamJson);
	}

	/**
	 * 提现验证异步任务<br>
	 * 当执行它的时候,请求网络数据<br>
	 */
	private class WithdrawalVerifyTask extends
			AsyncTask<JSONObject, Integer, Map<String, String>> {
		/**
		 * Set to the thread that constructs the task, which is the UI thread here. onCancelled
		 * interrupts it.
		 */
		private Thread thread;

		public WithdrawalVerifyTask() {
			thread = Thread.currentThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is indeterminate and cancelable by the back key but not by outside
			// touches. Its cancel listener does nothing, so cancelling the dialog does not stop
			// the task.
			dialog = ProgressDialog.show(WithdrawalActivity.this, getResources()
					.getString(R.string.please_wait), getResources().getString(
					R.string.connect_server), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			dialog.setCanceledOnTouchOutside(false);

		}

		@Override
		protected Map<String, String> doInBackground(JSONObject... params) {
			// If the service throws, the exception is logged and whatever outputParams already
			// holds is returned.
			try {
				outputParams = service
						.withdrawalVerifyService(params[0]);
			} catch (Exception e) {
				logger.e(e);
			}
			return outputParams;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (null != result) {
				String pErrCode = result.get("pErrCode"); // 错误代码
				String pErrMsg = result.get("pErrMsg"); // 错误消息
				// Any non-empty error code, success or failure, shows pErrMsg as a toast and then
				// tries to parse p3DesParam. An empty code leaves the screen unchanged.
				if (!Utils.checkNullOrEmpty(pErrCode)) {
					Utils.showToast(WithdrawalActivity.this, pErrMsg);
					String p3DesParamStr = result.get("p3DesParam");
					try {
						JSONObject outputParamJson = new JSONObject(
								p3DesParamStr);
						// 打印日志
						logger.i("提现验证回应报文\n"
								+ pErrCode);

						// getString throws on a missing key, which skips every later assignment
						// and view update in this block.
						pMerCode = outputParamJson.getString("pMerCode"); // 商户号
						pMerBillNo = outputParamJson.getString("pMerBillNo"); // 商户系统流水号
						pFee = outputParamJson.getString("pFee"); // 手续费
						pMerShowName = outputParamJson
								.getString("pMerShowName"); // 商户展示名称
						pUserEmail = outputParamJson.getString("pUserEmail"); // 用户邮箱地址
						pBankName = outputParamJson.getString("pBankName");
						pBankCardNo = outputParamJson
								.getString("pBankCardNo"); // 银行卡号

						tvMerName.setText(pMerShowName);
						tvIpsAccountName.setText(pUserEmail);
						tv_mer_bill_num.setText(pMerBillNo);
						tv_bank_name.setText(pBankName);
						// A card value of "6789" is shown as "尾号6789".
						tv_card_num.setText("尾号"+pBankCardNo);
						//计算需要划款总金额
						try{
							// 小数格式化输出
							DecimalFormat df = new DecimalFormat("#,##0.00");
							//参与计算的元素
							BigDecimal bigDecimalTrdAmt = new BigDecimal(startExtras.getString("pTrdAmt"));
							// Example: pTrdAmt "1000" plus pFee "2.5" gives 1002.5, which the
							// pattern formats as "1,002.50". A non-numeric value throws, is
							// caught, and leaves pTotalAmt and the top line unset.
							BigDecimal bigDecimalMerFee = new BigDecimal(pFee);
							//提现顶部显示的格式
							String sWithdrawalTopFormat = getResources().getString(R.string.ips_deduction_top_show);
							//计算本次需要操作的总金额 （划款金额+手续费）
							pTotalAmt = df.format(bigDecimalTrdAmt.add(bigDecimalMerFee));
							
							// The total is substituted into the resource format string shown at
							// the top of the screen.
							String sWithdrawalTopShow = String.format(sWithdrawalTopFormat, pTotalAmt);
							
							tv_top_show.setText(sWithdrawalTopShow);
						}catch(Exception e){
							e.printStackTrace();
						}
						
						tv_trd_amount.setText(startExtras
								.getString("pTrdAmt"));
						tv_mer_fee.setText(pFee);

						// 存入页面传递Bundle
						startExtras.putString("pMerShowName",
								pMerShowName);
						// Stored so the result screen later receives the values from verification.
						startExtras.putString("pUserEmail", pUserEmail);
						startExtras.putString("pFee", pFee);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {

				reTryDialog(WithdrawalActivity.this, "网络连接超时,是否重试", "网络超时");

			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismisses the shared progress dialog before interrupting the recorded thread.
			dialog.dismiss();
			if (!thread.isInterrupted()) {
				thread.interrupt();
			}
		}
	}

	/**
	 * 提现
	 */
	private void withdrawalSubmit() {
		// This value from the PassGuard field is both checked for emptiness and sent as pTranPwd.
		String pTranPwd = et_trans_pwd.getOutput1(); // 交易密码
		et_trans_pwd.getPassLevel(); // 交易密码强度
		if (Utils.checkNullOrEmpty(pTranPwd)) {
			Utils.showToast(WithdrawalActivity.this, "请输入交易密码");
		} else {
			JSONObject p3DesParamJson = new JSONObject();
			try {
				p3DesParamJson.put("pMerCode", pMerCode); // 商户号/商户唯一标识
				p3DesParamJson.put("pMerBillNo", pMerBillNo); // 商户流水号
				p3DesParamJson.put("pTranPwd", pTranPwd); // 交易密码
				// Example: factor K and password output P are concatenated as K+P before MD5.sign,
				// and pSrandNum is sent alongside.
				p3DesParamJson.put(
						"pSign",
						MD5.sign(pSrandNum
								+ pTranPwd)); // 签名
				p3DesParamJson.put("pSrandNum",
						pSrandNum);
				p3DesParamJson.put("pMemo1", pMemo1);
				p3DesParamJson.put("pMemo2", pMemo2);
				p3DesParamJson.put("pMemo3", pMemo3);
				// 打印日志（不含密码与签名）
				JSONObject logJson = new JSONObject(p3DesParamJson.toString());
				logJson.remove("pTranPwd");
				logJson.remove("pSign");
				logger.i("提现请求报文" + "\n"
						+ "input==" + logJson.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Assigning this field also tells reTryDialog that the submit step has been reached.
			withdrawalSubmitTask = new WithdrawalSubmitTask();
			withdrawalSubmitTask.execute(p3DesParamJson);
		}
	}

	/**
	 * 提现提交
	 */
	private class WithdrawalSubmitTask extends
			AsyncTask<JSONObject, Integer, Map<String, String>> {
		private Thread thread;

		public WithdrawalSubmitTask() {
			thread = Thread.currentThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(WithdrawalActivity.this, getResources()
					.getString(R.string.please_wait), getResources().getString(
					R.string.connect_server), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
			dialog.setCanceledOnTouchOutside(false);

		}

		@Override
		protected Map<String, String> doInBackground(JSONObject... params) {
			// Cleared first so a failed call returns null and leads to the retry dialog, instead
			// of returning the earlier verification response.
			outputParams = null;
			try {
				outputParams = service
						.withdrawalSubmitService(params[0]);
			} catch (Exception e) {
				logger.e(e);
			}
			return outputParams;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (null != result) {
				String pErrCode = result.get("pErrCode"); // 错误代码
				String pErrMsg = result.get("pErrMsg"); // 错误消息
				// Only a non-empty code moves on to the result screen. An empty code keeps the
				// user here.
				if (!Utils.checkNullOrEmpty(pErrCode)) {
					Utils.showToast(WithdrawalActivity.this, pErrMsg);
					// 存入页面传递Bundle
					startExtras.putString("pErrCode", pErrCode);
					// Only a code equal to Global.OPERATE_SUCCESS parses the response and resets
					// Global.cookieFlag. Any other code skips straight to storing status "9".
					if (Global.OPERATE_SUCCESS.equals(pErrCode)) { // 代表成功
						Global.cookieFlag = 0;
						String p3DesParamStr = result.get("p3DesParam");
						try {
							JSONObject outputParamJson = new JSONObject(
									p3DesParamStr);
							// 打印日志
							logger.i("提现回应报文\n"
									+ pErrCode);

							// These locals shadow the fields of the same names, so the activity's
							// pMerBillNo and memo fields are not changed.
							String pMerBillNo = outputParamJson
									.getString("pMerBillNo"); // 商户系统流水号
							String pTrdAmt = outputParamJson
									.getString("pTrdAmt"); // 金额
							String pAcctType = outputParamJson
									.getString("pAcctType"); // 用户类型
							String pIdentNo = outputParamJson
									.getString("pIdentNo"); // 身份证号/工商注册登记号
							String pRealName = outputParamJson
									.getString("pRealName"); // 用户真实姓名
							String pIpsAcctNo = outputParamJson
									.getString("pIpsAcctNo"); // ips账号
							String pDwDate = outputParamJson
									.getString("pDwDate"); // 拨款日期
							String pIpsBillNo = outputParamJson
									.getString("pIpsBillNo"); // IPS订单号
							String pMemo1 = outputParamJson
									.getString("pMemo1"); // 备注信息1
							String pMemo2 = outputParamJson
									.getString("pMemo2"); // 备注信息2
							String pMemo3 = outputParamJson
									.getString("pMemo3"); // 备注信息3
							
							startExtras.putString("pMerBillNo", pMerBillNo);
							startExtras.putString("pTrdAmt", pTrdAmt);
							startExtras.putString("pAcctType", pAcctType);
							startExtras.putString("pIdentNo", pIdentNo);
							startExtras.putString("pRealName", pRealName);
							startExtras.putString("pIpsAcctNo", pIpsAcctNo);
							startExtras.putString("pDwDate", pDwDate);
							startExtras.putString("pIpsBillNo", pIpsBillNo);
							startExtras.putString("pMemo1", pMemo1);
							startExtras.putString("pMemo2", pMemo2);
							startExtras.putString("pMemo3", pMemo3);
							// 存入操作状态,10 提现成功, 9 提现失败
							startExtras.putString("pStatus", "10");
							System.out.println(pMemo1);
							System.out.println(pMemo2);
							System.out.println(pMemo3);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// 存入操作状态,10 提现成功, 9 提现失败
						startExtras.putString("pStatus", "9");
					}

					// 跳转结果返回页面
					Intent intent = new Intent();
					// FLAG_ACTIVITY_CLEAR_TOP is set, and the request code is the submit button's
					// id. This activity then finishes.
					intent.setClass(WithdrawalActivity.this,
							ResultActivity.class);
					// 清理返回栈
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 存入 提现金额 + 手续费
					startExtras.putString("pTotalAmt", pTotalAmt);
					
					intent.putExtras(startExtras);
					startActivityForResult(intent,
							R.id.btn_withdrawal_submit);
					finish();
				}
			} else {

				reTryDialog(WithdrawalActivity.this, "网络连接超时,是否重试", "网络超时");

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			if (!thread.isInterrupted()) {
				thread.interrupt();
			}
		}
	}

	/**
	 * 弹出是否重试对话框
	 * 
	 * @param context
	 * @param msg
	 * @param title
	 */
	private void reTryDialog(Context context, String msg, String title) {
		// The dialog has only a positive button. Dismissing it any other way leaves the screen as
		// it is.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("重试",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (withdrawalSubmitTask == null) { // 尚未提交：失败的是提现验证
							withdrawalVerify(startExtras);
						} else {
							// withdrawalSubmit reads the password field again, so an empty field
							// only shows the prompt toast.
							withdrawalSubmit();
						}
					}
				});
		builder.show();
	}

	/**
	 * 监听Android系统返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕获返回按键
		// Only the first back press finishes the activity, and held-key repeats are ignored.
		// Returning false lets the key event continue to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;

	}
}
