/*
 * Drives one repayment screen: the launching Intent supplies the repayment fields, a
 * merchant-account check runs right away, and a secure-keyboard password field collects the
 * transaction password. initView must run before initPassGuard and initData, since both use its
 * views. The submit button builds a JSON request with the encrypted password, a random nonce and a
 * signature, and sends it on a background task. The outcome is copied into the launch Bundle,
 * which is forwarded to ResultActivity. Both tasks share the progress dialog and the outputParams
 * field, and each failed call offers a retry dialog that repeats the same step.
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

import com.tordeza.commons.security.MD5;
import com.tordeza.p2p.R;
import com.tordeza.p2p.config.Global;
import com.tordeza.p2p.logger.IpsLogger;
import com.tordeza.p2p.utils.Utils;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepaymentActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_center;
	private TextView tv_top_show;
	private TextView tv_mer_bill_num;
	private TextView tv_trd_amount;
	private TextView tv_mer_fee;
	private TextView tvMerName;
	private TextView tvIpsAccountName;
	private PassGuardEdit et_trans_pwd;
	private Button btn_repayment_submit;
	/**
	 * Set from the "pOutAcctNo" extra at start, then replaced by the value the merchant check
	 * returns on success.
	 */
	private String pUserAccCode;
	private String pMerCode;
	private String pBidNo;
	private String pRepaymentDate;
	private String pMerBillNo;
	private String pRepayType;
	private String pIpsAuthNo;
	private String pOutAcctNo;
	private String pOutAmt;
	private String pOutFee;
	private String pS2SUrl;
	private String pDetails;
	private String pTranPwd;
	private String pMemo1;
	private String pMemo2;
	private String pMemo3;
	private String pTotalAmt;// 还款金额+手续费
	private MerchantAcctCheckTask merchantAcctCheckTask;// 商户账户信息验证
	private RepaymentSubmitTask repaymentSubmitTask;// 还款提交
	/**
	 * Shared by both background tasks; each onPreExecute replaces it, and the matching
	 * onPostExecute or onCancelled dismisses it.
	 */
	private ProgressDialog dialog = null;
	protected IpsLogger logger = IpsLogger.ipsLog();
	/**
	 * Written by whichever task's doInBackground ran last and returned as that task's result.
	 */
	private Map<String, String> outputParams = null;
	/**
	 * The launch extras, kept so that response values can be added to it and the whole Bundle
	 * handed to ResultActivity.
	 */
	private Bundle startExtras;
	/**
	 * 32 characters, made once per activity instance, so the keyboard cipher key and the submitted
	 * nonce are the same value.
	 */
	private final String pSrandNum = randomNonce(32);// 密码键盘随机因子

	static {
		// Loads the keyboard's native library; a link failure is caught so that class
		// initialisation still completes.
		try {
			System.loadLibrary("PassGuard");
		} catch (UnsatisfiedLinkError e) {
			// the PassGuardEdit stand-in (stubs/) needs no native library
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.hideTitle(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repayment);
		// Views are looked up first, because initPassGuard and initData dereference the fields it
		// fills.
		initView();
		initPassGuard();
		initData();
	}

	/**
	 * 初始化控件方法
	 */
	public void initView() {
		tv_center = (TextView) findViewById(R.id.textView_center);
		tv_top_show = (TextView) findViewById(R.id.tv_repayment_top_trd_amt);
		tvMerName = (TextView) findViewById(R.id.textView_repayment_merName);
		tvIpsAccountName = (TextView) findViewById(R.id.tv_repayment_ips_account_name);
		tv_mer_bill_num = (TextView) findViewById(R.id.tv_repayment_mer_bill_num);
		tv_trd_amount = (TextView) findViewById(R.id.tv_repayment_trd_amount);
		tv_mer_fee = (TextView) findViewById(R.id.tv_repayment_mer_fee);
		et_trans_pwd = (PassGuardEdit) findViewById(R.id.et_repayment_trans_pwd);
		btn_repayment_submit = (Button) findViewById(R.id.btn_repayment_submit);
		btn_repayment_submit.setOnClickListener(this);
	}

	private void initPassGuard() {
		// One no-op callback is shared by the keyboard show and hide hooks below.
		doAction action = new doAction() {		
			@Override
			public void doActionFunction() {
				
			}
		};
	
		//设置加密的key值
		et_trans_pwd.setCipherKey(pSrandNum);
		//设置输入框的最大长度
		et_trans_pwd.setMaxLength(20); 
		et_trans_pwd.setButtonPress(true);
		//设置显示动画
		et_trans_pwd.setButtonPressAnim(true);
		//禁止输入框调用系统复制粘贴等功能
		et_trans_pwd.setLongClickable(false);
		//设置键值重新排序策略
		et_trans_pwd.setReorder(PassGuardEdit.KEY_CHAOS_PRESS_KEY);
		//为输入框设置输入正则
		et_trans_pwd.setInputRegex("[a-zA-Z0-9@_\\.]");  
		// The keyboard callbacks are set before initPassGuardKeyBoard runs, so the keyboard
		// already has them when it is set up.
		et_trans_pwd.setKeyBoardShowAction(action);  
		et_trans_pwd.setKeyBoardHideAction(action);

		//初始化安全键盘
		et_trans_pwd.initPassGuardKeyBoard();		
	}	
	/**
	 * 初始化数据方法
	 */
	public void initData() {
		tv_center.setText("还款");
	
		// With no extras nothing is loaded and no merchant check starts, so the screen keeps its
		// layout defaults.
		startExtras = getIntent().getExtras();
		if (startExtras != null) {
			pUserAccCode = startExtras.getString("pOutAcctNo");
			pMerCode = startExtras.getString("pMerCode");
			pBidNo = startExtras.getString("pBidNo");
			pRepaymentDate = startExtras.getString("pRepaymentDate");
			pMerBillNo = startExtras.getString("pMerBillNo");
			pRepayType = startExtras.getString("pRepayType");
			pIpsAuthNo = startExtras.getString("pIpsAuthNo");
			pOutAcctNo = startExtras.getString("pOutAcctNo");
			pOutAmt = startExtras.getString("pOutAmt");
			pOutFee = startExtras.getString("pOutFee");
			pS2SUrl = startExtras.getString("pS2SUrl");
			pDetails = startExtras.getString("pDetails");
			
			try {
				// A missing memo key makes get return null, so toString throws; the catch leaves
				// that memo null instead of failing the screen.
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
			
			// Total shown at the top is amount plus fee, e.g. "1000" and "2.5" give 1002.50,
			// formatted as "1,002.50". A null or non-numeric amount throws, which leaves the top
			// text unset and pTotalAmt null.
			try {
				DecimalFormat df = new DecimalFormat("#,##0.00");
				String sRepaymentTopFormat = getResources().getString(R.string.ips_deduction_top_show);
				BigDecimal bigDecimalOutAmt = new BigDecimal(pOutAmt);
				BigDecimal bigDecimalOutFee = new BigDecimal(pOutFee);
				pTotalAmt = df.format(bigDecimalOutAmt.add(bigDecimalOutFee));
				String sRepaymentTopShow = String.format(sRepaymentTopFormat, pTotalAmt);
				tv_top_show.setText(sRepaymentTopShow);
			} catch (Exception e) {
				e.printStackTrace();
			}
			merchantAcctCheck();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_repayment_submit:
			repaymentSubmit();
			break;
		default:
			break;
		}
	}

	// *******************************************************商户账户信息验证*********************************************************
	/**
	 * 商户账户信息验证方法
	 */
	private void merchantAcctCheck() {
		// The request carries only the merchant code and user account; it runs once initData has
		// read the extras.
		JSONObject p3DesParamJson = new JSONObject();
		try {
			p3DesParamJson.put("pMerCode", pMerCode);
			p3DesParamJson.put("pUserAccCode", pUserAccCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		merchantAcctCheckTask = new MerchantAcctCheckTask();
		merchantAcctCheckTask.execute(p3DesParamJson);
	}

	/**
	 * 商户账户信息验证异步任务线程
	 *
	 */
	private class MerchantAcctCheckTask extends
			AsyncTask<JSONObject, Integer, Map<String, String>> {
		private Thread thread = Thread.currentThread();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and cancellable by the back key; the cancel listener is empty, so
			// cancelling only closes the dialog while the task keeps running.
			dialog = ProgressDialog.show(RepaymentActivity.this, getResources()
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
			try {
				// Uses the service field inherited from BaseActivity; an exception is logged and
				// the previous outputParams value is returned.
				outputParams = service.merchantAcctCheckService(params[0]);
			} catch (Exception e) {
				logger.e(e);
			}
			return outputParams;
		}
		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null result means the call produced nothing, which leads to the retry dialog; a
			// non-null result with an empty pErrCode changes nothing on screen.
			if (result != null) {
				String pErrCode = result.get("pErrCode");
				String pErrMsg = result.get("pErrMsg");
				if (!Utils.checkNullOrEmpty(pErrCode)) {
					Utils.showToast(RepaymentActivity.this, pErrMsg);
					String p3DesParamStr = result.get("p3DesParam");
					try {
						JSONObject outputParamJson = new JSONObject(
								p3DesParamStr);
						logger.e(pErrCode);
						// The merchant code from the response replaces the local one whatever the
						// error code is, so a later submit sends the returned code.
						pMerCode = outputParamJson.getString("pMerCode");
						// Only the success code fills the views and records the display name,
						// email, amount and fee in startExtras for the result screen.
						if (Global.OPERATE_SUCCESS.equals(pErrCode)) {
							String pMerShowName = outputParamJson
									.getString("pMerShowName");
							pUserAccCode = outputParamJson
									.getString("pUserAccCode");
							String pUserEmail = outputParamJson
									.getString("pUserEmail");
							tvMerName.setText(pMerShowName);
							tvIpsAccountName.setText(pUserEmail);
							tv_mer_bill_num.setText(pMerBillNo);
							tv_trd_amount.setText(pOutAmt);
							tv_mer_fee.setText(pOutFee);
							startExtras.putString("pMerShowName", pMerShowName);
							startExtras.putString("pUserEmail", pUserEmail);
							startExtras.putString("pOutAmt", pOutAmt);
							startExtras.putString("pOutFee", pOutFee);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				reTryCheckDialog(RepaymentActivity.this, "网络连接超时,是否重试",
						"网络超时");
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

	// *******************************************************还款提交*********************************************************
	/**
	 * 还款提交方法
	 */
	private void repaymentSubmit() {
		// The keyboard returns the password already encrypted; this local value is the one sent,
		// not the pTranPwd field.
		String pTranPwd = et_trans_pwd.getOutput1();//获取加密后的密码
		et_trans_pwd.getPassLevel();
		// An empty password only shows a prompt; no request is built or sent.
		if (Utils.checkNullOrEmpty(pTranPwd)) {
			Utils.showToast(RepaymentActivity.this, "请输入交易密码");
		}
		else{
			JSONObject p3DesParamJson = new JSONObject();
			try {
				p3DesParamJson.put("pMerCode", pMerCode);
				p3DesParamJson.put("pBidNo", pBidNo);
				p3DesParamJson.put("pRepaymentDate", pRepaymentDate);
				p3DesParamJson.put("pMerBillNo", pMerBillNo);
				p3DesParamJson.put("pRepayType", pRepayType);
				p3DesParamJson.put("pIpsAuthNo", pIpsAuthNo);
				p3DesParamJson.put("pOutAcctNo", pOutAcctNo);
				p3DesParamJson.put("pOutAmt", pOutAmt);
				p3DesParamJson.put("pOutFee", pOutFee);
				p3DesParamJson.put("pS2SUrl", pS2SUrl);
				p3DesParamJson.put("pTranPwd", pTranPwd);
				// The signature is computed over the nonce followed by the encrypted password, and
				// both the nonce and the signature go into the request.
				String signStr = MD5.sign(
						pSrandNum + pTranPwd);
				p3DesParamJson.put("pSign", signStr);
				p3DesParamJson.put("pSrandNum", pSrandNum);
				
				// pDetails must hold a JSON array string; if it is null or malformed the exception
				// is printed, the memos are skipped, and the partly filled object is still sent.
				p3DesParamJson.put("pDetails", new JSONArray(pDetails));
				p3DesParamJson.put("pMemo1", pMemo1);
				p3DesParamJson.put("pMemo2", pMemo2);
				p3DesParamJson.put("pMemo3", pMemo3);
				// 日志中不输出密码和签名
				JSONObject logJson = new JSONObject(p3DesParamJson.toString());
				logJson.remove("pTranPwd");
				logJson.remove("pSign");
				logJson.remove("pOutAcctNo");
				logJson.remove("pDetails");
				logger.i("还款请求报文\n"+"input==" + logJson.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			repaymentSubmitTask = new RepaymentSubmitTask();
			repaymentSubmitTask.execute(p3DesParamJson);	
		}
		
	}

	/**
	 * 生成随机串
	 */
	private static String randomNonce(int length) {
		// Draws each of the 32 positions uniformly from these 36 lowercase letters and digits.
		final String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/**
	 * 还款提交异步任务线程
	 *
	 */
	private class RepaymentSubmitTask extends
			AsyncTask<JSONObject, Integer, Map<String, String>> {
		private Thread thread = Thread.currentThread();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(RepaymentActivity.this, getResources()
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
			// Cleared first, so a failed call returns null and triggers the retry dialog rather
			// than reusing a result left by the merchant check.
			outputParams = null;
			try {
				outputParams = service.repaymentSubmitService(params[0]);
			} catch (Exception e) {
				logger.e(e);
			}
			return outputParams;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				String pErrCode = result.get("pErrCode");
				String pErrMsg = result.get("pErrMsg");
				// The error code and message are stored even when empty, so ResultActivity always
				// receives both keys.
				startExtras.putString("pErrCode", pErrCode);
				startExtras.putString("pErrMsg", pErrMsg);
				if (!Utils.checkNullOrEmpty(pErrCode)) {
					Utils.showToast(RepaymentActivity.this, pErrMsg);
					String p3DesParamStr = result.get("p3DesParam");
				
					try {
						JSONObject outputParamJson = new JSONObject(
								p3DesParamStr);
						logger.i("还款提交回应报文\n"+pErrCode);
						// These locals shadow the activity fields, so the response values go only
						// into startExtras. A missing key throws JSONException and skips all the
						// copies that follow it.
						String pMerCode = outputParamJson.getString("pMerCode");
						String pBidNo = outputParamJson.getString("pBidNo");
						String pRepaymentDate = outputParamJson.getString("pRepaymentDate");
						String pMerBillNo = outputParamJson.getString("pMerBillNo");
						String pIpsBillNo = outputParamJson.getString("pIpsBillNo");
						String pIpsDate = outputParamJson.getString("pIpsDate");
						String pOutAcctNo = outputParamJson.getString("pOutAcctNo");
						String pOutAmt = outputParamJson.getString("pOutAmt");
						String pOutFee = outputParamJson.getString("pOutFee");
						String pOutIpsFee = outputParamJson.getString("pOutIpsFee");
						String pMemo1 = outputParamJson.getString("pMemo1");
						String pMemo2 = outputParamJson.getString("pMemo2");
						String pMemo3 = outputParamJson.getString("pMemo3");
						startExtras.putString("pMerCode", pMerCode);
						startExtras.putString("pBidNo", pBidNo);
						startExtras.putString("pRepaymentDate", pRepaymentDate);
						startExtras.putString("pMerBillNo", pMerBillNo);
						startExtras.putString("pIpsBillNo", pIpsBillNo);
						startExtras.putString("pIpsDate", pIpsDate);
						startExtras.putString("pOutAcctNo", pOutAcctNo);
						startExtras.putString("pOutAmt", pOutAmt);
						startExtras.putString("pOutFee", pOutFee);
						startExtras.putString("pOutIpsFee", pOutIpsFee);
						startExtras.putString("pMemo1", pMemo1);
						startExtras.putString("pMemo2", pMemo2);
						startExtras.putString("pMemo3", pMemo3);
						System.out.println(pMemo1);
						System.out.println(pMemo2);
						System.out.println(pMemo3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Any non-null result, success or error, moves on to ResultActivity; CLEAR_TOP
				// together with finish removes this screen from the back stack.
				Intent intent = new Intent();
				intent.setClass(RepaymentActivity.this,
						ResultActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Adds the formatted total from initData, which is null if the amount or fee could
				// not be parsed.
				startExtras.putString("pTotalAmt", pTotalAmt);
				intent.putExtras(startExtras);
				startActivity(intent);
				finish();
			} else {
				// Retrying calls repaymentSubmit again, which reads the password from the keyboard
				// anew and builds a fresh request.
				reTryDialog(RepaymentActivity.this, "网络连接超时,是否重试", "网络超时");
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
	 * 设置网络重试提示框方法--商户账户信息验证
	 */
	private void reTryCheckDialog(Context context, String content, String title) {
		// Only a retry button is set; dismissing the dialog any other way leaves the screen with
		// no account details filled in.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Repeats the whole check, which starts a new task and shows a new progress
				// dialog.
				merchantAcctCheck();
			}
		});
		builder.show();
	}

	/**
	 * 设置网络重试提示框方法--还款提交
	 */
	private void reTryDialog(Context context, String content, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				repaymentSubmit();
			}
		});
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen without sending anything; repeated key events
		// from holding the key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
