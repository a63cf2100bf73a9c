/*
 * Runs the account-opening screen. The extras from the starting intent go to an init check in the
 * background, and its reply fills the read-only fields and writes merchant values back into those
 * extras. The user then requests a verification code, types it, ticks the agreement box and moves
 * on to the password screen with the same extras. The two AsyncTask classes share the one dialog
 * field and the inherited service and outputParams fields, and their replies set pMerCode,
 * pMerBillNo and pCode. The next step is allowed only after a get-code reply has set pCode.
 */
package com.tordeza.p2p.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tordeza.p2p.R;
import com.tordeza.p2p.config.ExitApp;
import com.tordeza.p2p.config.Global;
import com.tordeza.p2p.logger.IpsLogger;
import com.tordeza.p2p.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 创建账户界面
 * 
 */
public class CreateAcctActivity extends BaseActivity implements View.OnClickListener {
	private Button btnGetCheckCode; // 获取验证码按钮
	private EditText etCheckCode; // 验证码
	private TextView tvMobileNo; // 手机号
	private Button btnNextStep; // 下一步按钮
	private CheckBox cbAgreePro; // 同意条款单选框
	/**
	 * Display-only fields, filled from startExtras when the init reply carries status "10".
	 */
	private TextView tvIdentType,tvMerName, etIpsAccountName, etRealName, etIdentNo;
	private TextView tv_center,tvAgreeProtocol;
	private TimerCount timer; // 倒计时对象
	/**
	 * Seeded from the intent extras, then replaced by the init reply; both are sent with every
	 * get-code request.
	 */
	private String pMerCode, pMerBillNo;
	/**
	 * Stays null until a get-code reply with the success code arrives; createAcctNextStep compares
	 * the typed code against it.
	 */
	private String pCode;
	private CreateAcctInitTask createAcctInitTask; // 创建账户初始化检查异步任务
	private CreateAcctGetCodeTask createAcctGetCodeTask; // 获取验证码异步任务
	/**
	 * Shared by both tasks, so whichever task started last owns the dialog that gets dismissed.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Null when the activity starts without extras; in that case no init request runs. It is also
	 * the bundle forwarded to the password screen.
	 */
	private Bundle startExtras;
	protected IpsLogger logger = IpsLogger.ipsLog();
	/**
	 * Counts clicks, including clicks that are refused.
	 */
	private int getCodeTimes = 0;// 获取验证码次数

	@SuppressWarnings({ "rawtypes", "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.hideTitle(this);
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);

		setContentView(R.layout.create_acct);

		tv_center = (TextView) findViewById(R.id.textView_center);
		tvMerName = (TextView) findViewById(R.id.textView_createAcct_merName);
		etIpsAccountName = (TextView) findViewById(R.id.et_createAcct_ips_account_name);
		etRealName = (TextView) findViewById(R.id.et_createAcct_realName);
		tvIdentType = (TextView) findViewById(R.id.textView_createAcct_identType);
		etIdentNo = (TextView) findViewById(R.id.et_createAcct_identNo);
		tvMobileNo = (TextView) findViewById(R.id.et_createAcct_mobileNo);
		etCheckCode = (EditText) findViewById(R.id.et_createAcct_getCheckCode);
		btnGetCheckCode = (Button) findViewById(R.id.btn_createAcct_getCheckCode);
		cbAgreePro = (CheckBox) findViewById(R.id.checkBox_createAcct_agree_protocol);
		tvAgreeProtocol = (TextView) findViewById(R.id.tv_createAcct_agree_protocol);
		btnNextStep = (Button) findViewById(R.id.btn_createAcct_next_step);

		tv_center.setText("开户");

		// Sixty-second countdown with one tick per second, which keeps the get-code button
		// disabled between requests.
		timer = new TimerCount(60000, 1000);
		startExtras = getIntent().getExtras();
		if (startExtras != null) {
			pMerCode = startExtras.getString("pMerCode");
			pMerBillNo = startExtras.getString("pMerBillNo");
			createAcctInit(startExtras);
		}

		btnGetCheckCode.setOnClickListener(this);
		tvAgreeProtocol.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
		SpannableStringBuilder style = new SpannableStringBuilder(getResources().getString(R.string.str_agree_ips_protocol));  
		// The span covers characters 5 to 23, because the end index is exclusive. The string
		// resource must be at least 24 characters long, or setSpan throws.
		style.setSpan(new ForegroundColorSpan(Color.BLUE),5,24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		tvAgreeProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tvAgreeProtocol.setTextColor(Color.BLACK);
		tvAgreeProtocol.setText(style);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_createAcct_getCheckCode: // 获取验证码
			// The counter is incremented before the check. Clicks 1 and 2 give 1 and 2, which pass
			// `< 3`; click 3 gives 3 and only shows the toast.
			getCodeTimes ++ ;
			if(getCodeTimes < 3){ //验证码最多获取两次
				// The timer starts before the request is sent, so the button is locked even if the
				// request fails.
				timer.start();
				createAcctGetCode();
			}else{
				Utils.showToast(CreateAcctActivity.this, "验证码次数获取过多");
			}
			
			break;
		// 如果左边按钮被点击将直接终止界面；
		case R.id.button_left:
			finish();
			break;
		case R.id.tv_createAcct_agree_protocol:
			Intent protocolIntent = new Intent(CreateAcctActivity.this,ProtocolActivity.class);
			// The view id doubles as the request code; onActivityResult matches on it.
			startActivityForResult(protocolIntent, R.id.tv_createAcct_agree_protocol);
			break;
		case R.id.btn_createAcct_next_step:
			createAcctNextStep();
			break;
		default:
			break;
		}
	}

	/**
	 * 创建账户初始化检查
	 */
	private void createAcctInit(Bundle extras) {
		JSONObject inputParamJson = new JSONObject();
		try {
			// The extras' getString returns null for a missing key, and org.json's put with a null
			// value leaves that key out of the request.
			inputParamJson.put("pMerCode", extras.getString("pMerCode"));
			inputParamJson.put("pMerBillNo", extras.getString("pMerBillNo"));
			inputParamJson.put("pIdentType", extras.getString("pIdentType"));
			inputParamJson.put("pIdentNo", extras.getString("pIdentNo"));
			inputParamJson.put("pRealName", extras.getString("pRealName"));
			inputParamJson.put("pMobileNo", extras.getString("pMobileNo"));
			inputParamJson.put("pEmail", extras.getString("pEmail"));
			inputParamJson.put("pSmDate", extras.getString("pSmDate"));
			inputParamJson.put("pS2SUrl", extras.getString("pS2SUrl"));
			
			logger.e("pMerBillNo===" + inputParamJson.optString("pMerBillNo"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A fresh task is built on every call, because an AsyncTask instance can execute only
		// once.
		createAcctInitTask = new CreateAcctInitTask();
		createAcctInitTask.execute(inputParamJson);
	}

	/**
	 * 获取验证码
	 */
	private void createAcctGetCode() {
		JSONObject p3DesParamJson = new JSONObject();
		try {
			p3DesParamJson.put("pMerCode", pMerCode);
			p3DesParamJson.put("pMerBillNo", pMerBillNo);
			// The mobile number is read from the screen field, which the init reply filled only
			// when it returned status "10".
			p3DesParamJson.put("pMobileNo", tvMobileNo.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		createAcctGetCodeTask = new CreateAcctGetCodeTask();
		createAcctGetCodeTask.execute(p3DesParamJson);
	}

	/**
	 * 下一步
	 */
	@SuppressWarnings("unchecked")
	private void createAcctNextStep() {
		// The checks run in order: a code has been fetched, input is present, input matches, terms
		// are accepted. Only the first failing check shows its toast.
		if (pCode == null) {
			Utils.showToast(CreateAcctActivity.this, "请点击获取验证码！");
		} else {
			if(Utils.checkNullOrEmpty(etCheckCode.getText().toString().trim())){
				Utils.showToast(CreateAcctActivity.this, "请填写验证码");
			}else if(!pCode.equals(etCheckCode.getText().toString().trim())){
				Utils.showToast(CreateAcctActivity.this, "验证码错误!");
			}else if(!cbAgreePro.isChecked()){
				Utils.showToast(CreateAcctActivity.this, "请阅读《个人互联网金融资金管理账户开户服务条款》");
			}else{
				Intent intent = new Intent(CreateAcctActivity.this,CreateAcctPwdActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //若目标Activity已在栈中，则关闭其上方的Activity并将其带到前台
				// Forwards the original extras, now including pMerCode, pMerBillNo and
				// pMerShowName written by the init reply.
				intent.putExtras(startExtras);
				// When the password screen returns, onActivityResult closes this screen whatever
				// the result code.
				startActivityForResult(intent, R.id.btn_createAcct_next_step);
			}
		}

		
	}

	// 创建开户初始化检查异步任务
	private class CreateAcctInitTask extends
			AsyncTask<JSONObject, Integer, Map<String, String>> {
		private Thread thread;

		public CreateAcctInitTask() {
			thread = Thread.currentThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(CreateAcctActivity.this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.connect_server), true,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Map<String, String> doInBackground(JSONObject... params) {
			try {
				// Unlike the get-code task, this task does not reset outputParams first. If the
				// call throws, the task returns whatever the inherited field already held.
				outputParams = service.createAcctVerifyService(params[0]);
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			}
			return outputParams;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result != null) {
				String pErrMsg = result.get("pErrMsg"); // 返回码描述信息
				// 显示服务端提示信息
				Utils.showToast(CreateAcctActivity.this, pErrMsg);
				// getString throws if a key is missing. The catch below then skips every remaining
				// assignment, so the fields and extras after that key stay unchanged.
				String p3DesParam = result.get("p3DesParam");
				try {
					JSONObject outputParamJson = new JSONObject(p3DesParam);
					pMerCode = outputParamJson.getString("pMerCode");
					pMerBillNo = outputParamJson.getString("pMerBillNo");
					String pStatus = outputParamJson.getString("pStatus");
					String pMerShowName = outputParamJson.getString("pMerShowName");

					// Written back into startExtras so the password screen receives the values the
					// server returned.
					startExtras.putString("pMerCode", pMerCode);
					startExtras.putString("pMerBillNo", pMerBillNo);
					startExtras.putString("pMerShowName", pMerShowName);

					// 返回状态为10时，将开户信息填入界面
					if ("10".equals(pStatus)) {
						tvMerName.setText(pMerShowName);
						etIpsAccountName.setText(startExtras.get("pEmail").toString());
						etRealName.setText(startExtras.get("pRealName").toString());
						// Only type "1" gets a label; any other value shows the unknown-type text.
						if("1".equals((startExtras.get("pIdentType").toString()))){
							tvIdentType.setText("身份证");
						}else {
							tvIdentType.setText("证件类型未知");
						}
						
						etIdentNo.setText(startExtras.get("pIdentNo").toString());
						tvMobileNo.setText(startExtras.get("pMobileNo").toString());
					} else if ("9".equals(pStatus)) {
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// A null map means the service threw or returned nothing. The retry dialog then
				// re-runs the init because createAcctGetCodeTask is still null.
				reTryDialog(CreateAcctActivity.this, "网络连接超时,是否重试","网络超时");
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

	// 获取验证码异步任务
	private class CreateAcctGetCodeTask extends
			AsyncTask<JSONObject, Integer, Map<String, String>> {
		private Thread thread;

		public CreateAcctGetCodeTask() {
			thread = Thread.currentThread();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(CreateAcctActivity.this,
					getResources().getString(R.string.please_wait),
					getResources().getString(R.string.connect_server), true,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Map<String, String> doInBackground(JSONObject... params) {
			// Cleared first so that a thrown exception yields null, which triggers the retry
			// dialog instead of reusing an earlier reply.
			outputParams = null;
			try {
				outputParams = service.createAcctGetCodeService(params[0]);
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
				String pErrCode = result.get("pErrCode"); // 返回码
				String pErrMsg = result.get("pErrMsg"); // 返回码描述信息
				// 显示服务端提示信息
				Utils.showToast(CreateAcctActivity.this, pErrMsg);
				// pCode changes only when the error code equals Global.OPERATE_SUCCESS. Otherwise
				// any earlier pCode is kept and the toast shows the server message.
				if (!Utils.checkNullOrEmpty(pErrCode)
						&& Global.OPERATE_SUCCESS.equals(pErrCode)) {
					String p3DesParamStr = result.get("p3DesParam");
					try {
						JSONObject outputParamJson = new JSONObject(
								p3DesParamStr);
						pCode = outputParamJson.getString("pCode");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Global.cookieFlag = 0;
				}
			} else {
				reTryDialog(CreateAcctActivity.this, "网络连接超时,是否重试","网络超时");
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

	// 当异步任务中网络出错时显示给用户的提示信息
	private void reTryDialog(Context context, String content, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		// Retries by re-sending the init check if no get-code request was ever made, otherwise by
		// re-sending the get-code request.
		builder.setPositiveButton("重试",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (createAcctGetCodeTask == null) { // 尚未获取验证码：失败的是初始化检查
							createAcctInit(startExtras);
						} else {
							createAcctGetCode();
						}
					}
				});
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first back press and ignores auto-repeat events. Returning false
		// leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	// 倒计时按钮
	class TimerCount extends CountDownTimer {
		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs when the sixty seconds run out and is the only place the button is made
			// clickable again.
			btnGetCheckCode.setText("重新获取验证码");
			btnGetCheckCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCheckCode.setClickable(false);
			// Integer division gives whole seconds; for example, 59,999 ms left shows "(59)".
			btnGetCheckCode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if(requestCode == R.id.tv_createAcct_agree_protocol){
			if(resultCode == RESULT_OK){
				// Assumes data and its extras are present whenever the result is RESULT_OK. The
				// protocol result is only logged.
				String result = data.getExtras().getString("result");
				logger.e(result);
			}
		}
		// This check is separate from the protocol branch; any return from the password screen
		// closes this screen.
		if(requestCode == R.id.btn_createAcct_next_step){
			finish();
		}
	}
}
