/*
 * Runs a recharge screen in two server round trips. When the screen is created, it sends the
 * incoming order extras for verification and fills in the merchant name, account, bill number,
 * amount and fee from the reply. When the submit button is pressed, it sends the encrypted
 * password from the secure keyboard together with an MD5 signature. A successful submit reply that
 * carries a bank order number starts the UnionPay payment plugin; its result comes back in
 * onActivityResult, is recorded as a status code and is forwarded to ResultActivity. The
 * startExtras Bundle is the shared state: both tasks write reply fields into it, and the result
 * screen receives it whole.
 */
package com.tordeza.p2p.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.tordeza.p2p.service.DataService;
import com.tordeza.p2p.utils.Utils;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener  {
	
    static { 
       // The native library is loaded once, when the class loads; a missing library is caught, so
       // the class still loads.
       try {
           System.loadLibrary("PassGuard");
       } catch (UnsatisfiedLinkError e) {
           // the PassGuardEdit stand-in (stubs/) needs no native library
       }
    } 
    
	private TextView tv_center;
	private TextView tv_top_show;//概要信息显示
	private TextView tvMerName;//商户名显示
	private TextView tvIpsAccountName;//IPS账户
	private TextView tv_mer_bill_num;//商户订单号
	private TextView tv_trd_amount;//订单金额
	private TextView tv_mer_fee;//手续费
		
	private PassGuardEdit et_trans_pwd;//密码输入键盘
	private Button btnRechargeSubmit;

	/**
	 * Holds the launch extras, kept so a retry can reuse them and extended with server reply
	 * fields and pStatus. It stays null when the activity starts without extras, and then no
	 * verification request is sent.
	 */
	private Bundle startExtras;
	
	private String pMerShowName;
	private String pUserEmail;
	
	//从上一层获的的参数
	private String pMerCode;
	private String pMerBillNo;
	private String pMemo1;
	private String pMemo2;
	private String pMemo3;
	
	private String pFee;//手续费
	
	/**
	 * Generated once per activity instance in initPassGuard. It is used both as the keyboard
	 * cipher key and as the salt of the submit signature, and it is sent to the server alongside
	 * the signature.
	 */
	private String pSrandNum;//密码键盘随机因子
	
	private ProgressDialog dialog = null;
	private DataService service = new DataService(this);
	private RechargeVerifyTask rechargeVerifyTask;
	private RechargeSubmitTask rechargeSubmitTask;
	/**
	 * Written by whichever task's doInBackground runs last; both tasks share this one field.
	 */
	private Map<String,String> outputParams = null;
	/**
	 * Holds the amount plus the fee, formatted with thousands separators; for example, 1234.5 plus
	 * 2.00 gives "1,236.50".
	 */
	private String pTotalAmt;//账户实际总支出金额   = 充值金额 + 手续费
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	protected IpsLogger logger = IpsLogger.ipsLog();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.hideTitle(RechargeActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		
		// initView must come first, because initPassGuard and initData both use the views it looks
		// up.
		initView();
		initPassGuard();
		initData();
	}

	public void initView() {
		tv_center = (TextView)findViewById(R.id.textView_center);
		tv_top_show = (TextView)findViewById(R.id.tv_recharge_top_trd_amt);
		
		tvMerName = (TextView)findViewById(R.id.textView_recharge_merName);
		tvIpsAccountName = (TextView)findViewById(R.id.tv_recharge_ips_account_name);
		tv_mer_bill_num = (TextView)findViewById(R.id.tv_recharge_mer_bill_num);
		tv_trd_amount = (TextView)findViewById(R.id.tv_recharge_trd_amount);
		tv_mer_fee= (TextView)findViewById(R.id.tv_recharge_mer_fee);
		
		et_trans_pwd = (PassGuardEdit)findViewById(R.id.et_recharge_trans_pwd);
		btnRechargeSubmit = (Button)findViewById(R.id.btn_recharge_submit);
		btnRechargeSubmit.setOnClickListener(this);
	}
	
	/**
	 * 初始化密码键盘
	 */
	private void initPassGuard(){
		// doActionFunction has an empty body, so the keyboard show and hide hooks do nothing
		// extra.
		doAction action = new doAction() {
            @Override
            public void doActionFunction() {
            }
        };
        
		// Produces 32 characters drawn from a 36-symbol alphabet.
		pSrandNum = randomKey(32);
		et_trans_pwd.setCipherKey(pSrandNum);
		et_trans_pwd.setMaxLength(20); //设置输入密码的最大长度为20
		et_trans_pwd.setButtonPress(true);                  //设置键盘按键被点击时的效果
		et_trans_pwd.setButtonPressAnim(true);              //设置键盘按键被点击时的放大效果
		et_trans_pwd.setLongClickable(false);               //禁止控件被长按
		et_trans_pwd.setReorder(PassGuardEdit.KEY_CHAOS_PRESS_KEY); //设置键盘按键为现乱序，点乱序，不乱序三个值
		et_trans_pwd.setInputRegex("[a-zA-Z0-9@_\\.]"); //设置限制可输入的字符。参考正则表达式
		// 设置键盘显示时，需要执行的动作
		et_trans_pwd.setKeyBoardShowAction(action);
		// 设置键盘隐藏时，需要执行的动作
		et_trans_pwd.setKeyBoardHideAction(action);		
		et_trans_pwd.initPassGuardKeyBoard();
	}
	
	/**
	 * Each character is picked independently and uniformly with SecureRandom, so a length of 32
	 * gives 36^32 possible keys.
	 */
	private static String randomKey(int length) {
		final String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
	
	public void initData() {
		tv_center.setText("充值");

		// When there are no extras, the order fields stay null and neither task is started.
		startExtras = getIntent().getExtras();
		if (startExtras != null) {
			pMerCode = startExtras.getString("pMerCode");
			pMerBillNo = startExtras.getString("pMerBillNo");
			// get returns null for an absent key, and toString then throws; the empty catch leaves
			// that memo field null.
			try {
				pMemo1 = startExtras.get("pMemo1").toString();
			} catch (Exception e1) {
			}
			try {
				pMemo2 = startExtras.get("pMemo2").toString();
			} catch (Exception e1) {
			}
			try {
				pMemo3 = startExtras.get("pMemo3").toString();
			} catch (Exception e) {
			}
			rechargeInit(startExtras);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recharge_submit://充值提交验证
			rechargeSubmit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the verification request from the current fields and the given bundle. Because
	 * org.json's put removes a key whose value is null, extras missing from the bundle are simply
	 * left out of the request.
	 */
	private void rechargeInit(Bundle bundle){
		//验证交易获得手续费等信息
		JSONObject p3DesParamJson = new JSONObject();
		try {
			p3DesParamJson.put("pMerCode", pMerCode);
			p3DesParamJson.put("pMerBillNo", pMerBillNo);
			p3DesParamJson.put("pAcctType", bundle.getString("pAcctType"));
			p3DesParamJson.put("pIdentNo", bundle.getString("pIdentNo"));
			p3DesParamJson.put("pRealName", bundle.getString("pRealName"));
			p3DesParamJson.put("pIpsAcctNo", bundle.getString("pIpsAcctNo"));
			p3DesParamJson.put("pTrdDate", bundle.getString("pTrdDate"));
			p3DesParamJson.put("pTrdAmt", bundle.getString("pTrdAmt"));
			p3DesParamJson.put("pChannelType", bundle.getString("pChannelType"));
			p3DesParamJson.put("pTrdBnkCode", bundle.getString("pTrdBnkCode"));
			p3DesParamJson.put("pMerFee", bundle.getString("pMerFee"));
			p3DesParamJson.put("pIpsFeeType", bundle.getString("pIpsFeeType"));
			p3DesParamJson.put("pS2SUrl", bundle.getString("pS2SUrl"));
			
			logger.i("input===" + "pMerCode=" + pMerCode + ", pMerBillNo=" + pMerBillNo);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		// A fresh task is created on every call, because an AsyncTask instance can execute only
		// once; this is what allows the retry dialog to call here again.
		rechargeVerifyTask = new RechargeVerifyTask();
		rechargeVerifyTask.execute(p3DesParamJson);
	}
	
	
	/**
	 * 验证成功之后提交信息
	 */
	private void rechargeSubmit(){
		
		String pTranPwd; //密码密文
		
		pTranPwd = et_trans_pwd.getOutput1(); 
		et_trans_pwd.getPassLevel();
		
		// An empty password shows a toast, and no request is sent.
		if(Utils.checkNullOrEmpty(pTranPwd)){
			Utils.showToast(this, "请输入交易密码");
		}else{
			JSONObject p3DesParamJson = new JSONObject();
			try {
				p3DesParamJson.put("pMerCode", pMerCode);
				p3DesParamJson.put("pMerBillNo", pMerBillNo);
				p3DesParamJson.put("pTranPwd", pTranPwd);
				
				// The signature covers the random key followed by the ciphertext, in that order.
				String md5Sign = MD5.sign(pSrandNum + pTranPwd);
				p3DesParamJson.put("pSign", md5Sign);
				p3DesParamJson.put("pSrandNum", pSrandNum);
				p3DesParamJson.put("pMemo1", pMemo1);
				p3DesParamJson.put("pMemo2", pMemo2);
				p3DesParamJson.put("pMemo3", pMemo3);
				// 密码密文和签名不写入日志
				logger.i("充值提交请求报文"+"\n" + "input==" + "pMerCode=" + pMerCode + ", pMerBillNo=" + pMerBillNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A new task is created per press. Once it exists, the retry dialog routes to
			// resubmission instead of re-verification.
			rechargeSubmitTask = new RechargeSubmitTask();
			rechargeSubmitTask.execute(p3DesParamJson);
		}
				
	}
	
	/**
	 * Offers a retry after a null task result. A non-null rechargeSubmitTask means submission has
	 * been attempted at least once, so the retry resubmits; otherwise it re-runs verification.
	 */
	private void reTryDialog(Context context, String content, String title) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setPositiveButton("重试",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (rechargeSubmitTask == null) { // 尚未提交：失败的是交易验证
							rechargeInit(startExtras);
						} else {
							rechargeSubmit();
						}
					}
				});
		builder.show();
	}
	
	/**
	 * 处理支付结果
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Returning from the plugin without data leaves startExtras unchanged and shows nothing.
        if(data == null) {  
            return;  
        }  
        String msg = "";  
        String str = data.getExtras().getString("pay_result");
        // Only a "success" result keeps the pErrCode written by the submit task.
        if (!"success".equalsIgnoreCase(str)) {
            startExtras.remove("pErrCode"); // 未支付时不带回下单成功的返回码
        }
        // Maps fail, success and cancel to statuses 9, 10 and 11. Any other value leaves msg empty
        // and pStatus unset, but the dialog is still shown.
        if(str.equalsIgnoreCase("fail")) {  
            msg = "支付失败！";  
            startExtras.putString("pStatus", "9");
        }else if(str.equalsIgnoreCase("success")) {  
            msg = "支付成功！";  
            startExtras.putString("pStatus", "10");
        } else if(str.equalsIgnoreCase("cancel")) {  
            msg = "用户取消了支付";  
            startExtras.putString("pStatus", "11");
        }  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("支付结果通知");  
        builder.setMessage(msg);  
        builder.setInverseBackgroundForced(true);  
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            	// Passes the whole startExtras Bundle on to ResultActivity and then closes this
            	// screen.
            	Utils.startActivity(RechargeActivity.this, ResultActivity.class, startExtras);
                dialog.dismiss();  
                finish();
            }  
        });  
        builder.create().show();  
    }  
	
	/**
	 * 提交充值参数异步任务
	 */
	private class RechargeSubmitTask extends AsyncTask<JSONObject, Integer, Map<String, String>> {
		/**
		 * Captures the thread that constructs the task, which is the thread that calls
		 * rechargeSubmit. onCancelled interrupts this thread.
		 */
		private Thread thread = Thread.currentThread();// 取得当前线程
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses the shared dialog field. It is indeterminate and cancelable, but its cancel
			// listener is empty, so dismissing it with back does not stop the task.
			dialog = ProgressDialog
					.show(RechargeActivity.this, getResources().getString(
							R.string.please_wait), getResources().getString(
							R.string.connect_server), true, true,
							new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
								}
			});
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Map<String, String> doInBackground(JSONObject... params) {
			// Cleared first, so a call that throws makes this task return null and leads to the
			// retry dialog.
			outputParams = null;
			try {
				outputParams = service.rechargeSubmitService(params[0]);
			} catch (Exception e) {
				logger.e(e);
			}
			return outputParams;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null result means the service call threw or returned null.
			if (result != null) {
				String pErrCode = result.get("pErrCode");
				String pErrMsg = result.get("pErrMsg");
				
				// Stored even when null or empty, so ResultActivity always sees this call's code.
				startExtras.putString("pErrCode", pErrCode);
				startExtras.putString("pErrMsg", pErrMsg);
				

				// An empty code skips everything else, including the payment, without showing a
				// message.
				if (!Utils.checkNullOrEmpty(pErrCode)) {
					Utils.showToast(RechargeActivity.this, pErrMsg);
					
					String p3DesParamStr = result.get("p3DesParam");
					try {
						// A missing key makes getString throw; the catch below then ends handling,
						// and no payment starts.
						JSONObject outputParamJson = new JSONObject(p3DesParamStr);
						logger.i("充值提交回应报文"+"\n" + pErrCode);
						pMerCode = outputParamJson.getString("pMerCode");
						pMerBillNo = outputParamJson.getString("pMerBillNo");
						String pTrdAmt = outputParamJson.getString("pTrdAmt");
						String pIpsBillNo = outputParamJson.getString("pIpsBillNo");
						// These locals shadow the memo fields, so the reply memos reach only the
						// Bundle and not the fields.
						String pMemo1 = outputParamJson.getString("pMemo1");
						String pMemo2 = outputParamJson.getString("pMemo2");
						String pMemo3 = outputParamJson.getString("pMemo3");
						startExtras.putString("pIpsBillNo", pIpsBillNo);
						// The server's pTrdAmt is stored under pTotalAmt, replacing nothing from
						// the pTotalAmt field.
						startExtras.putString("pTotalAmt", pTrdAmt);
						startExtras.putString("pMemo1", pMemo1);
						startExtras.putString("pMemo2", pMemo2);
						startExtras.putString("pMemo3", pMemo3);
						System.out.println(pMemo1);
						System.out.println(pMemo2);
						System.out.println(pMemo3);
						
						String pCupBillNo = "";
						// isNull is true both for an absent key and for a JSON null, and either
						// case leaves pCupBillNo empty.
						if (!outputParamJson.isNull("pCupBillNo")) {
							pCupBillNo = outputParamJson.getString("pCupBillNo");
						}
						
						// The plugin is started only when the code is the success value and a bank
						// order number came back; every other case shows the failure toast.
						if(Global.OPERATE_SUCCESS.equals(pErrCode) && !Utils.checkNullOrEmpty(pCupBillNo)){
							Utils.showToast(RechargeActivity.this, "^_^获取银行订单号成功！" + pCupBillNo);
							//---------------------------------------------
							// 发起支付
							// 参数1：上下文，Activity对象
							// 参数2：provider，卡组织(可为空)
							// 参数3：orderId，订单号，由商户后台生成，不能为空
							// 参数4：mode，支付环境，"00"：线上，“01”：测试
							int ret = UPPayAssistEx.startPay(RechargeActivity.this, null, null, pCupBillNo, "00");
							// Only these two return codes lead to the install prompt; any other
							// value just gets logged below.
							if (ret == 2
									|| ret == -1) {
								logger.e(" plugin not found or need upgrade!!!");
								// 插件不存在或者需要升级
								AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
								builder.setTitle("提示");
								builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
								builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which){
												// Hands installation to the UnionPay helper; the
												// payment is not restarted afterwards.
												UPPayAssistEx.installUPPayPlugin(RechargeActivity.this);
												dialog.dismiss();
											}
										});
								builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which){
												dialog.dismiss();
											}
										});
								builder.create().show();
							}
							logger.e("ret==" + ret);
						}else {
							Utils.showToast(RechargeActivity.this, "\u02cb\ufe3f\u02ca获取银行订单号失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				reTryDialog(RechargeActivity.this, "网络连接超时,是否重试", "网络超时");
			}
		}

		/**
		 * Dismisses the shared progress dialog and interrupts the thread captured when the task
		 * was constructed.
		 */
		public void onCancelled() {
			super.onCancelled();
			dialog.dismiss(); // 关闭进度框
			if (!thread.isInterrupted()) { // 如果前线程没有被打断，则打断他
				thread.interrupt();
			}
		}
	}
	
	/**
	 * 交易异步验证
	 */
	private class RechargeVerifyTask extends AsyncTask<JSONObject, Integer, Map<String, String>> {
		private Thread thread = Thread.currentThread();// 取得当前线程
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog
					.show(RechargeActivity.this, getResources().getString(
							R.string.please_wait), getResources().getString(
							R.string.connect_server), true, true,
							new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
								}
			});
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Map<String, String> doInBackground(JSONObject... params) {
			try {
				// Unlike the submit task, this task does not clear outputParams first, so when the
				// call throws it returns whatever the field last held.
				outputParams = service.rechargeVerifyService(params[0]);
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

				// An empty code leaves the screen fields blank and shows nothing.
				if (!Utils.checkNullOrEmpty(pErrCode)) {
					Utils.showToast(RechargeActivity.this, pErrMsg);
					
					String p3DesParamStr = result.get("p3DesParam");
					try {
						JSONObject outputParamJson = new JSONObject(p3DesParamStr);
						logger.e(pErrCode);
						pMerCode = outputParamJson.getString("pMerCode");
						pMerBillNo = outputParamJson.getString("pMerBillNo");
						// pFee is read before the success check, so a reply without pFee throws
						// here, and the screen stays blank even on success.
						pFee = outputParamJson.getString("pFee");
						
						// Only the success code fills the screen and adds the merchant, email and
						// fee to startExtras.
						if(Global.OPERATE_SUCCESS.equals(pErrCode)){
							
							pMerShowName = outputParamJson.getString("pMerShowName");
							pUserEmail = outputParamJson.getString("pUserEmail");
							tvMerName.setText(pMerShowName);//商户显示名称
							tvIpsAccountName.setText(pUserEmail);//IPS账户
							
							startExtras.putString("pMerShowName", pMerShowName);
							startExtras.putString("pUserEmail", pUserEmail);
							startExtras.putString("pFee", pFee);
							
							// 金额显示带千分符
							DecimalFormat df = new DecimalFormat("#,##0.00");
							
							// The amount comes from the launch extras, not from the reply. A
							// missing or non-numeric value throws, which the catch below absorbs.
							BigDecimal bigDecimalTrdAmt = new BigDecimal(startExtras.getString("pTrdAmt"));//交易金额
							
							BigDecimal bigDecimalMerFee = new BigDecimal(pFee);
							
							String sRechargeTopFormat = getResources().getString(R.string.ips_recharge_top_show);
							
							// Adds the amount and the fee before formatting; for example, "1000"
							// and "2.5" give 1002.5, shown as "1,002.50".
							pTotalAmt = df.format(bigDecimalTrdAmt.add(bigDecimalMerFee));
							
							String sRechargeTopShow = String.format(sRechargeTopFormat,pTotalAmt);
							tv_top_show.setText(sRechargeTopShow);
							tv_mer_bill_num.setText(pMerBillNo);
							// The raw launch string is shown here, without thousands separators.
							tv_trd_amount.setText(startExtras.getString("pTrdAmt"));
							
							tv_mer_fee.setText(pFee);
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				reTryDialog(RechargeActivity.this, "网络连接超时,是否重试", "网络超时");
			}
		}

		public void onCancelled() {
			super.onCancelled();
			dialog.dismiss(); // 关闭进度框
			if (!thread.isInterrupted()) { // 如果前线程没有被打断，则打断他
				thread.interrupt();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first back press finishes the screen; a held key repeats with a count above
		// zero and is ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		// super.onKeyDown is never called, and false is returned for every key, so the activity's
		// default key handling is skipped.
		return false;
	}

}
