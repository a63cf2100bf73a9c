/*
 * Runs a credit transfer screen. initData reads the transfer parameters from the launching intent
 * extras and shows the total, which is the payment plus the fee. It then starts a background
 * merchant account check, and that check fills the detail views. On submit, creditAssignment packs
 * every parameter into JSON together with the password output from the secure keyboard, a random
 * 32-character key and an MD5 signature of key plus password, and sends it in a second background
 * task. A response carrying an error code is copied into startExtras and handed to ResultActivity.
 * A null response offers a retry dialog. Both tasks share the dialog, outputParams and startExtras
 * fields.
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

import org.json.JSONObject;

/**
 * 债权转让页面
 */
public class CreditAssignmentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced in each task's onPreExecute and dismissed in that task's onPostExecute or
	 * onCancelled, so only the most recently shown progress dialog is tracked.
	 */
	private ProgressDialog dialog = null;
	private Button btn_credit_assignment_submit;
	private TextView tv_center, tv_top_show , tvIpsAccountName, tvMerName,tv_mer_bill_num,tv_cret_amount,tv_pay_amount, tv_mer_fee;
	/**
	 * Filled from the start extras in initData and echoed back in the submit JSON; pMerCode and
	 * pUserAccCode may be overwritten by the merchant check response.
	 */
	private String pMerCode, pMerBillNo, pMerDate, pBidNo,
			pContractNo, pFromAccountType, pFromName,
			pFromAccount, pFromIdentType, pFromIdentNo, pToAccountType,
			pToAccountName, pToAccount, pToIdentType, pToIdentNo,
			pCreMerBillNo, pCretAmt, pPayAmt, pFromFee, pToFee,
			pCretType, pS2SUrl, pUserAccCode, pMemo1, pMemo2, pMemo3,pTranPwd,
			pTotalAmt;
	
	/**
	 * Written on the background thread of either task and returned as that task's result.
	 */
	private Map<String, String> outputParams = null;

	private CreditAssignmentTask creditAssignmentTask;
	
	protected IpsLogger logger = IpsLogger.ipsLog();
	
	/**
	 * The launch extras bundle. It also gathers response data (error code and message, merchant
	 * name, user email, returned transfer fields, pTotalAmt) and is passed whole to
	 * ResultActivity.
	 */
	private Bundle startExtras;
	private MerchantAcctCheckTask merchantAcctCheckTask;
	
	
	private PassGuardEdit et_trans_pwd;
	
	/**
	 * Generated once per screen in initPassGuard, so a retry reuses the same value that the
	 * keyboard was keyed with.
	 */
	private String pSrandNum;
	
	/**
	 * 36 symbols: lowercase ASCII letters followed by digits.
	 */
	private static final String SRAND_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	
	/**
	 * Loads the native library once, when the class is first loaded; an UnsatisfiedLinkError is
	 * caught so class loading continues without it.
	 */
	static
    {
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
		setContentView(R.layout.credit_assignment);

		// Order matters: initView finds et_trans_pwd, which initPassGuard configures, and initData
		// starts a task whose callback writes into the views found by initView.
		initView();
		initPassGuard();
		initData();
	}

	private void initView() {
		tv_center = (TextView) findViewById(R.id.textView_center);
		tv_top_show = (TextView) findViewById(R.id.tv_credit_asignment_top_trd_amt);
		tvMerName = (TextView) findViewById(R.id.textView_credit_assignment_merName);
		tvIpsAccountName = (TextView) findViewById(R.id.tv_credit_assignment_ips_account_name);
		tv_mer_bill_num = (TextView) findViewById(R.id.tv_credit_assignment_mer_bill_num);
		tv_cret_amount = (TextView) findViewById(R.id.tv_credit_assignment_cret_amt);
		tv_pay_amount = (TextView) findViewById(R.id.tv_credit_assignment_pay_amt);
		tv_mer_fee = (TextView) findViewById(R.id.tv_credit_assignment_mer_fee);
		et_trans_pwd = (PassGuardEdit) findViewById(R.id.et_credit_assignment_trans_pwd);
		btn_credit_assignment_submit = (Button) findViewById(R.id.btn_credit_assignment_submit);
		btn_credit_assignment_submit.setOnClickListener(this);
	}
	
	
	/**
	 * Configures the password field before its keyboard is built, so initPassGuardKeyBoard is
	 * called last. The show and hide actions do nothing.
	 */
	private void initPassGuard() {

        doAction kbShow = new doAction() {
            public void doActionFunction() {

            }
        };
        
        doAction kbHide = new doAction() {
            public void doActionFunction() {
            }
        };

        // The same string later goes into pSign and pSrandNum in creditAssignment, so the cipher
        // key and the signed key always match.
        pSrandNum = randomString(32);
        
        et_trans_pwd.setCipherKey(pSrandNum);
        
        et_trans_pwd.setMaxLength(20);
        
        et_trans_pwd.setButtonPress(true);
        
        et_trans_pwd.setButtonPressAnim(true);
        
        et_trans_pwd.setLongClickable(false);
        
        // Keys are reshuffled on press rather than kept in a fixed layout.
        et_trans_pwd.setReorder(PassGuardEdit.KEY_CHAOS_PRESS_KEY);
        
        // Matches one character at a time: ASCII letters, digits, '@', '_' or '.'.
        et_trans_pwd.setInputRegex("[a-zA-Z0-9@_\\.]");
        
        et_trans_pwd.setKeyBoardShowAction(kbShow);

        et_trans_pwd.setKeyBoardHideAction(kbHide);
        
        et_trans_pwd.initPassGuardKeyBoard();
	}
	
	/**
	 * Each of the length characters is drawn independently and uniformly from SRAND_CHARS with
	 * SecureRandom. With length 32 the result is 32 symbols out of 36 choices each; with length 0
	 * it is an empty string.
	 */
	private static String randomString(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(SRAND_CHARS.charAt(random.nextInt(SRAND_CHARS.length())));
		}
		return sb.toString();
	}
	

	private void initData() {
		tv_center.setText("债权转让");

		startExtras = getIntent().getExtras();
		// Without extras nothing is read and the merchant check never starts, so the detail views
		// stay blank.
		if (startExtras != null) {

			// The user account code starts out as the receiving account; a successful merchant
			// check replaces it with the response value.
			pUserAccCode = startExtras.getString("pToAccount");
			pMerCode = startExtras.getString("pMerCode");
			pMerBillNo = startExtras
					.getString("pMerBillNo");
			pMerDate = startExtras.getString("pMerDate");
			pBidNo = startExtras.getString("pBidNo");
			pContractNo = startExtras.getString("pContractNo");
			pFromAccountType = startExtras
					.getString("pFromAccountType");
			pFromName = startExtras.getString("pFromName");
			pFromAccount = startExtras.getString("pFromAccount");
			pFromIdentType = startExtras
					.getString("pFromIdentType");
			pFromIdentNo = startExtras
					.getString("pFromIdentNo");
			pToAccountType = startExtras
					.getString("pToAccountType");
			pToAccountName = startExtras.getString("pToAccountName");
			pToAccount = startExtras.getString("pToAccount");
			pToIdentType = startExtras
					.getString("pToIdentType");
			pToIdentNo = startExtras.getString("pToIdentNo");
			pCreMerBillNo = startExtras.getString("pCreMerBillNo");
			pCretAmt = startExtras
					.getString("pCretAmt");
			pPayAmt = startExtras.getString("pPayAmt");
			pFromFee = startExtras.getString("pFromFee");
			pToFee = startExtras.getString("pToFee");
			pCretType = startExtras.getString("pCretType");
			pS2SUrl = startExtras.getString("pS2SUrl");
			// get(...).toString() accepts any extra type; a missing memo throws
			// NullPointerException, which is swallowed and leaves the field null.
			try {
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
			
			// Example: pPayAmt "1234.5" and pToFee "0.5" give 1235.0, which is formatted as
			// "1,235.00". A missing or non-numeric amount makes BigDecimal throw, leaving
			// pTotalAmt null and the header unset.
			try {
				DecimalFormat df = new DecimalFormat("#,##0.00");
				BigDecimal bigDecimalPayAmt = new BigDecimal(pPayAmt);
				BigDecimal bigDecimalpToFee = new BigDecimal(pToFee);

				String sCretAssignTopFormat = getResources().getString(R.string.ips_deduction_top_show);
				pTotalAmt = df.format(bigDecimalPayAmt.add(bigDecimalpToFee));
				String sCretAssignTopShow = String.format(sCretAssignTopFormat, pTotalAmt);			
				tv_top_show.setText(sCretAssignTopShow);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Runs only when extras were present, after every field has been read.
			merchantAcctCheck();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_credit_assignment_submit:
			creditAssignment();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends only the merchant code and user account code. A new AsyncTask is created on each call
	 * because one instance can execute only once, which lets the retry dialog call this again.
	 */
	private void merchantAcctCheck(){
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
	
	
	private void creditAssignment() {
		// getOutput1 supplies the value sent as pTranPwd and signed below.
		String pTranPwd = et_trans_pwd.getOutput1();
		et_trans_pwd.getPassLevel();
		// An empty password shows a toast and sends nothing.
		if ( Utils.checkNullOrEmpty(pTranPwd)) {
			Utils.showToast(this, "请输入交易密码");
		} else {
			JSONObject p3DesParamJson = new JSONObject();
			try {
				p3DesParamJson.put("pMerCode", pMerCode);
				p3DesParamJson.put("pMerBillNo", pMerBillNo);
				p3DesParamJson.put("pMerDate", pMerDate);
				p3DesParamJson.put("pBidNo", pBidNo);
				p3DesParamJson.put("pContractNo", pContractNo);
				p3DesParamJson.put("pFromAccountType",
						pFromAccountType);
				p3DesParamJson.put("pFromName", pFromName);
				p3DesParamJson.put("pFromAccount", pFromAccount);
				p3DesParamJson.put("pFromIdentType", pFromIdentType);
				p3DesParamJson.put("pFromIdentNo", pFromIdentNo);
				p3DesParamJson.put("pToAccountType", pToAccountType);
				p3DesParamJson.put("pToAccountName", pToAccountName);
				p3DesParamJson.put("pToAccount", pToAccount);
				p3DesParamJson.put("pToIdentType", pToIdentType);
				p3DesParamJson.put("pToIdentNo", pToIdentNo);
				p3DesParamJson.put("pCreMerBillNo", pCreMerBillNo);
				p3DesParamJson.put("pCretAmt", pCretAmt);
				p3DesParamJson.put("pPayAmt", pPayAmt);
				p3DesParamJson.put("pFromFee", pFromFee);
				p3DesParamJson.put("pToFee", pToFee);
				p3DesParamJson.put("pCretType", pCretType);
				p3DesParamJson.put("pS2SUrl", pS2SUrl);
				p3DesParamJson.put("pTranPwd", pTranPwd);
				// Signs the random key with the password appended to it, for example "k3…9" + "pw"
				// gives "k3…9pw". The key itself is sent next, alongside the signature.
				p3DesParamJson.put("pSign", MD5.sign(pSrandNum + pTranPwd));
				p3DesParamJson.put("pSrandNum", pSrandNum);
				p3DesParamJson.put("pMemo1", pMemo1);
				p3DesParamJson.put("pMemo2", pMemo2);
				p3DesParamJson.put("pMemo3", pMemo3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A fresh task per submission, since the reTryDialog retry path calls this method
			// again.
			creditAssignmentTask = new CreditAssignmentTask();
			creditAssignmentTask.execute(p3DesParamJson);
		}
	}
	
	/**
	 * Shows a modal progress dialog, calls the credit assignment service off the UI thread and
	 * handles the response on the UI thread.
	 */
	private class CreditAssignmentTask
			extends
			AsyncTask<JSONObject, Integer, Map<String, String>> {

		/**
		 * Records the thread that constructed the task; onCancelled interrupts it if it is not
		 * already interrupted.
		 */
		private Thread thread = Thread.currentThread();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable (the final true) but its cancel listener is empty, so
			// cancelling only closes the dialog and the request keeps running.
			dialog = ProgressDialog
					.show(CreditAssignmentActivity.this,
							getResources().getString(R.string.please_wait),
							getResources().getString(R.string.connect_server),
							true, true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Map<String, String> doInBackground(JSONObject... params) {
			// Reset first so a failed call returns null rather than an earlier response; null
			// leads to the retry dialog.
			outputParams = null;
			try {
				outputParams = service.creditAssignmentService(params[0]);
			} catch (Exception e) {
				logger.e(e);
			}
			return outputParams;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A non-null result with an empty pErrCode does nothing beyond closing the dialog, and
			// the user stays on this screen.
			if (result != null) {
				String pErrCode = result.get("pErrCode");
				String pErrMsg = result.get("pErrMsg");
				
				startExtras.putString("pErrCode",pErrCode);
				startExtras.putString("pErrMsg",pErrMsg);
				
				// Any non-empty code, success or failure, shows the message, resets
				// Global.cookieFlag to 0 and moves on to ResultActivity.
				if (!Utils.checkNullOrEmpty(pErrCode)) {
					Utils.showToast(CreditAssignmentActivity.this, pErrMsg);
					Global.cookieFlag = 0;
					String p3DesParamStr = result.get("p3DesParam");
					try {
						// Each getString throws if its key is absent. Copying then stops at that
						// key and keeps the earlier values, and navigation below still happens
						// because the exception is caught.
						JSONObject outputParamJson = new JSONObject(p3DesParamStr);
						logger.i("提现回应报文\n" + pErrCode);
						String pMerCode = outputParamJson.getString("pMerCode");
						String pMerBillNo = outputParamJson.getString("pMerBillNo");
						String pMerDate = outputParamJson.getString("pMerDate");
						String pP2PBillNo = outputParamJson.getString("pP2PBillNo");
						String pIpsTime = outputParamJson.getString("pIpsTime");
						String pBidNo = outputParamJson.getString("pBidNo");
						String pBussType = outputParamJson.getString("pBussType");
						String pFromAccountType = outputParamJson.getString("pFromAccountType");
						String pFromName = outputParamJson.getString("pFromName");
						String pFromAccount = outputParamJson.getString("pFromAccount");
						String pFromIdentType = outputParamJson.getString("pFromIdentType");
						String pFromIdentNo = outputParamJson.getString("pFromIdentNo");
						
						String pToAccountType = outputParamJson.getString("pToAccountType");
						String pToAccountName = outputParamJson.getString("pToAccountName");
						String pToAccount = outputParamJson.getString("pToAccount");
						String pToIdentType = outputParamJson.getString("pToIdentType");
						String pToIdentNo = outputParamJson.getString("pToIdentNo");
						
						String pCreMerBillNo = outputParamJson.getString("pCreMerBillNo");
						String pCretAmt = outputParamJson.getString("pCretAmt");
						String pPayAmt = outputParamJson.getString("pPayAmt");
						String pCretType = outputParamJson.getString("pCretType");
						String pFromFee = outputParamJson.getString("pFromFee");
						String pToFee = outputParamJson.getString("pToFee");
						String pStatus = outputParamJson.getString("pStatus");
						
						String pMemo1 = outputParamJson.getString("pMemo1");
						String pMemo2 = outputParamJson.getString("pMemo2");
						String pMemo3 = outputParamJson.getString("pMemo3");
						
						//信息存入到起始intent中
						startExtras.putString("pMerCode", pMerCode);
						startExtras.putString("pMerBillNo", pMerBillNo);
						startExtras.putString("pMerDate", pMerDate);
						startExtras.putString("pP2PBillNo", pP2PBillNo);
						startExtras.putString("pIpsTime", pIpsTime);
						startExtras.putString("pBidNo", pBidNo);
						startExtras.putString("pBussType", pBussType);
						startExtras.putString("pFromAccountType", pFromAccountType);
						startExtras.putString("pFromName", pFromName);
						startExtras.putString("pFromAccount", pFromAccount);
						startExtras.putString("pFromIdentType", pFromIdentType);
						startExtras.putString("pFromIdentNo", pFromIdentNo);
						
						startExtras.putString("pToAccountType", pToAccountType);
						startExtras.putString("pToAccountName", pToAccountName);
						startExtras.putString("pToAccount", pToAccount);
						startExtras.putString("pToIdentType", pToIdentType);
						startExtras.putString("pToIdentNo", pToIdentNo);
						
						startExtras.putString("pCreMerBillNo", pCreMerBillNo);
						startExtras.putString("pCretAmt", pCretAmt);
						startExtras.putString("pPayAmt", pPayAmt);
						startExtras.putString("pCretType", pCretType);
						startExtras.putString("pFromFee", pFromFee);
						startExtras.putString("pToFee", pToFee);
						startExtras.putString("pStatus", pStatus);
						
						startExtras.putString("pMemo1", pMemo1);
						startExtras.putString("pMemo2", pMemo2);
						startExtras.putString("pMemo3", pMemo3);
						
						System.out.println(pMemo1);
						System.out.println(pMemo2);
						System.out.println(pMemo3);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// CLEAR_TOP plus the full extras (including pTotalAmt) hands everything to
					// ResultActivity, and this screen then finishes itself.
					Intent intent = new Intent();
					intent.setClass(CreditAssignmentActivity.this,
							ResultActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startExtras.putString("pTotalAmt", pTotalAmt);
					intent.putExtras(startExtras);
					startActivityForResult(intent,
							R.id.btn_credit_assignment_submit);
					CreditAssignmentActivity.this.finish();
				}
			} else {
				reTryDialog(CreditAssignmentActivity.this, "网络连接超时,是否重试",
						"网络超时");
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			if(!thread.isInterrupted()){
				thread.interrupt();
			}
		}
	}
	
	
	/**
	 * Uses the same dialog pattern as CreditAssignmentTask; a successful response fills the detail
	 * views and adds display values to startExtras.
	 */
	private class MerchantAcctCheckTask extends
	 AsyncTask<JSONObject, Integer, Map<String, String>> {

		private Thread thread = Thread.currentThread();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog
					.show(CreditAssignmentActivity.this,
							getResources().getString(R.string.please_wait),
							getResources().getString(R.string.connect_server),
							true, true, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Map<String, String> doInBackground(JSONObject... params) {
			// Unlike the submit task, outputParams is not cleared first, so a caught exception
			// returns whatever the field already holds.
			try {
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
			if (result != null) {
				String pErrCode = result.get("pErrCode");
				String pErrMsg = result.get("pErrMsg");
				// The toast appears for any non-empty code, including success; the views are
				// filled only when the code equals Global.OPERATE_SUCCESS.
				if (!Utils.checkNullOrEmpty(pErrCode)) {
					Utils.showToast(CreditAssignmentActivity.this, pErrMsg);
					String p3DesParamStr = result.get("p3DesParam");
					try {
						JSONObject outputParamJson = new JSONObject(p3DesParamStr);
						logger.e(pErrCode);
						// Overwritten before the success check, so a later submission sends the
						// merchant code from this response.
						pMerCode = outputParamJson.getString("pMerCode");
						if (Global.OPERATE_SUCCESS.equals(pErrCode)) {	
							String pMerShowName = outputParamJson.getString("pMerShowName");
							pUserAccCode = outputParamJson.getString("pUserAccCode");
							String pUserEmail = outputParamJson.getString("pUserEmail");
							
							// Merchant name and email come from the response, while the bill
							// number, amounts and fee come from the launch extras.
							tvMerName.setText(pMerShowName);
							tvIpsAccountName.setText(pUserEmail);
							tv_mer_bill_num.setText(pMerBillNo);
							tv_cret_amount.setText(pCretAmt);
							tv_pay_amount.setText(pPayAmt);
							tv_mer_fee.setText(pToFee);
							
				
							// Added so ResultActivity can show the merchant name and user email.
							startExtras.putString("pMerShowName", pMerShowName);
							startExtras.putString("pUserEmail", pUserEmail);					
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			} else {
				reTryCheckDialog(CreditAssignmentActivity.this, "网络连接超时,是否重试",
						"网络超时");
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
			if(!thread.isInterrupted()){
				thread.interrupt();
			}
		}
	}
	
	/**
	 * Offers only a retry button. Retrying repeats the whole merchant check with a new task, and
	 * dismissing the dialog leaves the detail views unfilled.
	 */
	private void reTryCheckDialog(Context context, String content, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				merchantAcctCheck();
			}

		});
		builder.show();
	}
	
	/**
	 * Retrying rereads the password field, so if it has been cleared the retry only shows the
	 * empty-password toast.
	 */
	private void reTryDialog(Context context, String content, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				creditAssignment();
			}

		});
		builder.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event (repeat count 0) finishes the screen. Every key, Back
		// included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	
}
