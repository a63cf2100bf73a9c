/*
 * Shows the outcome of one business operation whose results arrive as Intent extras, then sends
 * the user back to the component that started the flow. onCreate attaches the result layout, and
 * initControl reads the extras once into startExtras. It picks one layout section by the integer
 * busiCode, fills that section's labels and shows either its success or its failure views. The
 * same startExtras bundle is used later by back2MerchantPlatform, reached from the
 * back-to-merchant button or the back key. That method forwards every extra to the stored start
 * component, launches it only when isMerchantComponent allows, and then closes the app's
 * activities. initControl must run before back2MerchantPlatform, because the latter reads
 * startExtras.
 */
package com.tordeza.p2p.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordeza.p2p.R;
import com.tordeza.p2p.config.ExitApp;
import com.tordeza.p2p.config.Global;
import com.tordeza.p2p.logger.IpsLogger;
import com.tordeza.p2p.utils.Utils;

/**
 * 操作结果页面
 */
public class ResultActivity extends Activity implements View.OnClickListener {
	/**日志*/
	protected IpsLogger logger=IpsLogger.ipsLog();
	private TextView tv_center;	

	/**
	 * Extras of the starting Intent, kept unchanged after initControl. The bundle carries both the
	 * display data and the "startComponent" used for the return trip. It stays null when the
	 * Intent had no extras.
	 */
	private Bundle startExtras;
	/**
	 * Set only inside the branches for busiCode 100 to 105 and left null otherwise. Each branch
	 * overwrites it from the same "pErrCode" extra.
	 */
	public String pErrCode;
	
	/**
	 * Assigned and given a listener only when the Intent carried extras.
	 */
	private Button btn_back_merchant;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called ahead of super.onCreate and setContentView, so whatever it changes on the window
		// is in place before the layout is attached.
		Utils.hideTitle(this);
		super.onCreate(savedInstanceState);
		// This code only ever makes views visible and never hides any, so every section's starting
		// visibility comes from this layout.
		setContentView(R.layout.result);
		
		initControl();
	}
	
	/**
	 * Fills the shared title and exactly one result section chosen by busiCode. It also wires the
	 * return button whenever extras exist, even if no branch matched.
	 */
	private void initControl() {		
		//设置主界面标题
		tv_center = (TextView) findViewById(R.id.textView_center);
		tv_center.setText("环迅支付");
		
		// The three format strings are loaded once and shared by all branches. Each is used with
		// String.format and one argument: the platform display name, the account email, or an
		// amount string.
		String sPlatformFormat = getResources().getString(R.string.platform_name);//平台
		String sIpsAccountNameFormat = getResources().getString(R.string.ips_account_name);//账户名
		String sAmtYuanFormat = getResources().getString(R.string.ips_amt_yuan);//元
		
		startExtras = this.getIntent().getExtras();
		// Without extras no section is filled and the button gets no listener, which leaves the
		// back key as the only way out.
		if( startExtras != null ) {
			// Bundle.getInt gives 0 for a missing key, and 0 matches no branch, so the screen then
			// shows only the title.
			int busiCode = startExtras.getInt("busiCode");
			
			// Account opening decides success by comparing pErrCode with Global.OPERATE_SUCCESS.
			// equals is called on the constant, so a null pErrCode simply counts as failure.
			if( busiCode == 100 ) {//开立账户
				LinearLayout ll_create_acct = (LinearLayout)findViewById(R.id.linearlayout_result_create_acct);
				ImageView iv_regist_success = (ImageView)findViewById(R.id.imageView_result_create_acct_regist_success);
				ImageView iv_regist_fail = (ImageView)findViewById(R.id.imageView_result_create_acct_regist_fail);
				ll_create_acct.setVisibility(View.VISIBLE);
				
				TextView tv_platform_name = (TextView)findViewById(R.id.textView_result_create_acct_platform_name);
				tv_platform_name.setText(startExtras.getString("pMerShowName"));
				
				TextView tv_accout_status = (TextView)findViewById(R.id.textView_result_create_acct_accout_status);
				
				pErrCode = startExtras.getString("pErrCode");
				if( Global.OPERATE_SUCCESS.equals(pErrCode) ) {
					iv_regist_success.setVisibility(View.VISIBLE);
					String sSuccessFormat = getResources().getString(R.string.regist_acct_success);
					// The welcome text is built from the real-name extra rather than the account
					// email used by the other branches.
					String sWelcomeString = String.format(sSuccessFormat, startExtras.getString("pRealName"));				
					tv_accout_status.setText(sWelcomeString);
				}else{
					iv_regist_fail.setVisibility(View.VISIBLE);
					String sFailFormat = getResources().getString(R.string.regist_acct_fail);
					// On failure the raw error code is inserted into the message and the text
					// turns red.
					String sErrorString = String.format(sFailFormat, startExtras.getString("pErrCode"));				
					tv_accout_status.setText(sErrorString);					
					
					tv_accout_status.setTextColor(Color.RED);
				}
			}else if( busiCode == 101 ) {//充值
				LinearLayout ll_recharge = (LinearLayout)findViewById(R.id.linearlayout_result_recharge);
				TextView tv_recharge_platform_name = (TextView)findViewById(R.id.textView_result_recharge_platform_name);
				TextView tv_recharge_account_name = (TextView)findViewById(R.id.textView_result_recharge_accoutn_name);
				ImageView iv_recharge_success = (ImageView)findViewById(R.id.imageView_result_recharge_success);
				TextView tv_recharge_success = (TextView)findViewById(R.id.textView_result_recharge_success);
				ImageView iv_recharge_fail = (ImageView)findViewById(R.id.imageView_result_recharge_fail);
				TextView tv_recharge_fail = (TextView)findViewById(R.id.textView_result_recharge_fail);
				
				ll_recharge.setVisibility(View.VISIBLE);
				
				tv_recharge_platform_name.setText(String.format(sPlatformFormat, startExtras.getString("pMerShowName")));
				tv_recharge_account_name.setText(String.format(sIpsAccountNameFormat, startExtras.getString("pUserEmail")));
				
				pErrCode = startExtras.getString("pErrCode");
				// Recharge is the only branch that decides success from the "pStatus" extra being
				// the string "10" rather than from pErrCode. pErrCode is still stored in the
				// field.
				if( "10".equals(startExtras.getString("pStatus")) ) {
					iv_recharge_success.setVisibility(View.VISIBLE);
					tv_recharge_success.setVisibility(View.VISIBLE);
				} else {
					iv_recharge_fail.setVisibility(View.VISIBLE);
					tv_recharge_fail.setVisibility(View.VISIBLE);
					
					tv_recharge_fail.setTextColor(Color.RED);
				}
				
				TextView tv_recharge_total_amt = (TextView)findViewById(R.id.textView_result_recharge_total_amt);
				TextView tv_recharge_trd_amt = (TextView)findViewById(R.id.textView_result_recharge_trd_amt);
				TextView tv_recharge_mer_fee = (TextView)findViewById(R.id.textView_result_recharge_mer_fee);
				TextView tv_recharge_bill_no = (TextView)findViewById(R.id.textView_result_recharge_bill_no);			
				
				// Amounts are taken as strings from the extras and inserted into the yuan format
				// as they are, with no parsing or rounding. Any decimal formatting therefore has
				// to be present in the extra already.
				tv_recharge_total_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pTotalAmt")));
				tv_recharge_trd_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pTrdAmt")));
				tv_recharge_mer_fee.setText(String.format(sAmtYuanFormat, startExtras.getString("pFee")));
				tv_recharge_bill_no.setText(startExtras.getString("pMerBillNo"));
			}else if( busiCode == 102 ) {//提现
				LinearLayout ll_withdrawal = (LinearLayout)findViewById(R.id.linearlayout_result_withdrawal);
				TextView tv_withdrawal_platform_name = (TextView)findViewById(R.id.textView_result_withdrawal_platform_name);
				TextView tv_withdrawal_account_name = (TextView)findViewById(R.id.textView_result_withdrawal_accoutn_name);
				ImageView iv_withdrawal_success = (ImageView)findViewById(R.id.imageView_result_withdrawal_success);
				TextView tv_withdrawal_success = (TextView)findViewById(R.id.textView_result_withdrawal_success);
				TextView tv_withdrawal_success_hint = (TextView)findViewById(R.id.textView_result_withdrawal_success_hint);
				ImageView iv_withdrawal_fail = (ImageView)findViewById(R.id.imageView_result_withdrawal_fail);
				TextView tv_withdrawal_fail = (TextView)findViewById(R.id.textView_result_withdrawal_fail);
				
				ll_withdrawal.setVisibility(View.VISIBLE);
				
				tv_withdrawal_platform_name.setText(String.format(sPlatformFormat, startExtras.getString("pMerShowName")));
				tv_withdrawal_account_name.setText(String.format(sIpsAccountNameFormat, startExtras.getString("pUserEmail")));
				
				pErrCode = startExtras.getString("pErrCode");
				// Withdrawal, like every branch except recharge, tests pErrCode against
				// Global.OPERATE_SUCCESS.
				if( Global.OPERATE_SUCCESS.equals(pErrCode) ) {
					iv_withdrawal_success.setVisibility(View.VISIBLE);
					tv_withdrawal_success.setVisibility(View.VISIBLE);
				} else {
					iv_withdrawal_fail.setVisibility(View.VISIBLE);
					tv_withdrawal_fail.setVisibility(View.VISIBLE);
					
					// The failure label's layout text is replaced by a message that embeds the
					// error code, unlike the bidding and repayment failure labels, which keep
					// their layout text.
					String sFailFormat = getResources().getString(R.string.ips_withdrawal_fail);
					String sErrorString = String.format(sFailFormat, startExtras.getString("pErrCode"));
					tv_withdrawal_fail.setText(sErrorString);
					
					tv_withdrawal_fail.setTextColor(Color.RED);
				}
				
				TextView tv_withdrawal_total_amt = (TextView)findViewById(R.id.textView_result_withdrawal_total_amt);
				TextView tv_withdrawal_trd_amt = (TextView)findViewById(R.id.textView_result_withdrawal_trd_amt);
				TextView tv_withdrawal_mer_fee = (TextView)findViewById(R.id.textView_result_withdrawal_mer_fee);
				TextView tv_withdrawal_bill_no = (TextView)findViewById(R.id.textView_result_withdrawal_bill_no);
				
				tv_withdrawal_total_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pTotalAmt")));
				tv_withdrawal_trd_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pTrdAmt")));
				tv_withdrawal_mer_fee.setText(String.format(sAmtYuanFormat, startExtras.getString("pFee")));
				tv_withdrawal_bill_no.setText(startExtras.getString("pMerBillNo"));
			}else if( busiCode == 104 ) {//投标
				LinearLayout ll_bidding = (LinearLayout)findViewById(R.id.linearlayout_result_bidding);
				TextView tv_bidding_platform_name = (TextView)findViewById(R.id.textView_result_bidding_platform_name);
				TextView tv_bidding_account_name = (TextView)findViewById(R.id.textView_result_bidding_accoutn_name);
				ImageView iv_bidding_success = (ImageView)findViewById(R.id.imageView_result_bidding_success);
				TextView tv_bidding_success = (TextView)findViewById(R.id.textView_result_bidding_success);
				ImageView iv_bidding_fail = (ImageView)findViewById(R.id.imageView_result_bidding_fail);
				TextView tv_bidding_fail = (TextView)findViewById(R.id.textView_result_bidding_fail);
				
				ll_bidding.setVisibility(View.VISIBLE);
				
				tv_bidding_platform_name.setText(String.format(sPlatformFormat, startExtras.getString("pMerShowName")));
				tv_bidding_account_name.setText(String.format(sIpsAccountNameFormat, startExtras.getString("pUserEmail")));
				
				pErrCode = startExtras.getString("pErrCode");
				if( Global.OPERATE_SUCCESS.equals(pErrCode) ) {
					iv_bidding_success.setVisibility(View.VISIBLE);
					tv_bidding_success.setVisibility(View.VISIBLE);
				} else {
					// Bidding failure only reveals the failure views; their text and colour stay
					// as the layout defines them.
					iv_bidding_fail.setVisibility(View.VISIBLE);
					tv_bidding_fail.setVisibility(View.VISIBLE);
				}
				
				TextView tv_bidding_total_amt = (TextView)findViewById(R.id.textView_result_bidding_total_amt);
				TextView tv_bidding_trd_amt = (TextView)findViewById(R.id.textView_result_bidding_trd_amt);
				TextView tv_bidding_mer_fee = (TextView)findViewById(R.id.textView_result_bidding_mer_fee);
				TextView tv_bidding_bill_no = (TextView)findViewById(R.id.textView_result_bidding_bill_no);
				
				// The total here comes from "pTransferAmt", whereas the other branches read
				// "pTotalAmt".
				tv_bidding_total_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pTransferAmt")));
				tv_bidding_trd_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pTrdAmt")));
				tv_bidding_mer_fee.setText(String.format(sAmtYuanFormat, startExtras.getString("pFee")));
				tv_bidding_bill_no.setText(startExtras.getString("pMerBillNo"));
			}else if( busiCode == 103 ) {//债权转让
				LinearLayout ll_credit_aginment = (LinearLayout)findViewById(R.id.linearlayout_result_credit_asignment);
				TextView tv_credit_asignment_platform_name = (TextView)findViewById(R.id.textView_result_credit_asignment_platform_name);
				TextView tv_credit_asignment_account_name = (TextView)findViewById(R.id.textView_result_credit_asignment_accoutn_name);
				ImageView iv_credit_asignment_success = (ImageView)findViewById(R.id.imageView_result_credit_asignment_success);
				TextView tv_credit_asignment_success = (TextView)findViewById(R.id.textView_result_credit_asignment_success);
				ImageView iv_credit_asignment_fail = (ImageView)findViewById(R.id.imageView_result_credit_asignment_fail);
				TextView tv_credit_asignment_fail = (TextView)findViewById(R.id.textView_result_credit_asignment_fail);
				
				ll_credit_aginment.setVisibility(View.VISIBLE);
				
				tv_credit_asignment_platform_name.setText(String.format(sPlatformFormat, startExtras.getString("pMerShowName")));
				tv_credit_asignment_account_name.setText(String.format(sIpsAccountNameFormat, startExtras.getString("pUserEmail")));
				
				pErrCode = startExtras.getString("pErrCode");
				if( Global.OPERATE_SUCCESS.equals(pErrCode) ) {
					iv_credit_asignment_success.setVisibility(View.VISIBLE);
					tv_credit_asignment_success.setVisibility(View.VISIBLE);
				} else {
					iv_credit_asignment_fail.setVisibility(View.VISIBLE);
					tv_credit_asignment_fail.setVisibility(View.VISIBLE);
				}
				
				TextView tv_credit_asignment_total_amt = (TextView)findViewById(R.id.textView_result_credit_asignment_total_amt);
				TextView tv_credit_asignment_cret_amt = (TextView)findViewById(R.id.textView_result_credit_asignment_cret_amt);
				TextView tv_credit_asignment_pay_amt = (TextView)findViewById(R.id.textView_result_credit_asignment_pay_amt);
				TextView tv_credit_asignment_mer_fee = (TextView)findViewById(R.id.textView_result_credit_asignment_mer_fee);
				TextView tv_credit_asignment_bill_no = (TextView)findViewById(R.id.textView_result_credit_asignment_bill_no);
				
				tv_credit_asignment_total_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pTotalAmt")));
				tv_credit_asignment_cret_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pCretAmt")));
				tv_credit_asignment_pay_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pPayAmt")));
				tv_credit_asignment_mer_fee.setText(String.format(sAmtYuanFormat, startExtras.getString("pToFee")));
				tv_credit_asignment_bill_no.setText(startExtras.getString("pMerBillNo"));
			}else if( busiCode == 105 ) {//还款
				LinearLayout ll_repayment = (LinearLayout)findViewById(R.id.linearlayout_result_repayment);
				TextView tv_repayment_platform_name = (TextView)findViewById(R.id.textView_result_repayment_platform_name);
				TextView tv_repayment_account_name = (TextView)findViewById(R.id.textView_result_repayment_accoutn_name);
				ImageView iv_repayment_success = (ImageView)findViewById(R.id.imageView_result_repayment_success);
				TextView tv_repayment_success = (TextView)findViewById(R.id.textView_result_repayment_success);
				ImageView iv_repayment_fail = (ImageView)findViewById(R.id.imageView_result_repayment_fail);
				TextView tv_repayment_fail = (TextView)findViewById(R.id.textView_result_repayment_fail);
				
				ll_repayment.setVisibility(View.VISIBLE);
				
				tv_repayment_platform_name.setText(String.format(sPlatformFormat, startExtras.getString("pMerShowName")));
				tv_repayment_account_name.setText(String.format(sIpsAccountNameFormat, startExtras.getString("pUserEmail")));
				
				pErrCode = startExtras.getString("pErrCode");
				// Repayment has three outcomes. Success shows the success views with their layout
				// text.
				if( Global.OPERATE_SUCCESS.equals(pErrCode) ) {
					iv_repayment_success.setVisibility(View.VISIBLE);
					tv_repayment_success.setVisibility(View.VISIBLE);
				}else if( Global.IPS_IS_DEALING.equals(pErrCode) ){//处理中的错误时显示对应文字
					iv_repayment_success.setVisibility(View.VISIBLE);
					tv_repayment_success.setVisibility(View.VISIBLE);
					tv_repayment_success.setText(startExtras.getString("pErrMsg"));
				} else {
					iv_repayment_fail.setVisibility(View.VISIBLE);
					tv_repayment_fail.setVisibility(View.VISIBLE);
				}
				
				TextView tv_repayment_total_amt = (TextView)findViewById(R.id.textView_result_repayment_total_amt);
				TextView tv_repayment_trd_amt = (TextView)findViewById(R.id.textView_result_repayment_trd_amt);
				TextView tv_repayment_mer_fee = (TextView)findViewById(R.id.textView_result_repayment_mer_fee);
				TextView tv_repayment_bill_no = (TextView)findViewById(R.id.textView_result_repayment_bill_no);
				
				tv_repayment_total_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pTotalAmt")));
				// For repayment the trade amount and fee come from "pOutAmt" and "pOutFee".
				tv_repayment_trd_amt.setText(String.format(sAmtYuanFormat, startExtras.getString("pOutAmt")));
				tv_repayment_mer_fee.setText(String.format(sAmtYuanFormat, startExtras.getString("pOutFee")));
				tv_repayment_bill_no.setText(startExtras.getString("pMerBillNo"));
			}
			
			// Wired for any busiCode, including values that matched no branch.
			btn_back_merchant = (Button)findViewById(R.id.btn_result_back_merchant_platform);
			btn_back_merchant.setOnClickListener(this);
		}
	
	}

	@Override
	public void onClick(View v) {
		// Only the return button registers this listener, so every other id falls through to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.btn_result_back_merchant_platform:
			back2MerchantPlatform();
			break;

		default:
			break;
		}
	}
	
	//返回商户平台，将启动参数原样传回商户的启动组件
	public void back2MerchantPlatform() {
		// Builds an Intent aimed at the component that started this flow and passes along
		// everything this screen received.
		Intent backIntent = new Intent();
		
		// Logs the stored start component before it is cast and used.
		logger.e(startExtras.getParcelable("startComponent"));
		ComponentName startComponent = (ComponentName)startExtras.getParcelable("startComponent");
		backIntent.setComponent(startComponent);//设置组件；
		
		// putExtras copies every key of startExtras, so the receiver gets the original launch
		// parameters, "startComponent" included, together with the result fields shown here.
		backIntent.putExtras(startExtras);
		
		// The launch depends on isMerchantComponent, but the exit below runs either way. A
		// component that fails the check still closes the app without being started.
		if (isMerchantComponent(startComponent)) {
			startActivity(backIntent);
		}
		
		// Per its comment this ends every Activity of the program; finish then also closes this
		// one explicitly.
		ExitApp.getInstance().exit();//结束当前程序所有的Activity
		finish();
	}
	
	/**
	 * Returns true without any lookup when the component is null or belongs to a different
	 * package. For a component in this app's own package, it asks PackageManager and returns that
	 * activity's exported flag. A name that PackageManager cannot find gives false. For example,
	 * an own-package activity with exported false is not launched, and the app simply closes.
	 */
	private boolean isMerchantComponent(ComponentName component) {
		if (component == null || !getPackageName().equals(component.getPackageName())) {
			return true;
		}
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(component, 0);
			return info.exported;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Back acts on ACTION_DOWN and leads to back2MerchantPlatform, the same path as the button.
	 * Because true is returned for every key, no other key reaches the default handling. That
	 * includes back, so the system's own back behaviour never runs here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action = event.getAction();
		if ( action == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {				
				back2MerchantPlatform();	
			}
		}
        return true; 
	}
	
	@Override
    protected void onStop() {        
        super.onStop();                
    }
	
	@Override 
    protected void onDestroy() { 
        super.onDestroy(); 
    }
	
}
