/*
 * Shows a splash layout with the app version, fades it in over 800 ms, and when the fade ends
 * routes the user according to the "business" extra of the launching intent. A recharge whose
 * depositType is "1" first posts an init request through the inherited request and callServer.
 * InitRechargeListener then either opens UpmpChargeActivity or reports the API result back to the
 * component stored under "startComponent". Deposit type "2" and every other business value open an
 * HTML5 activity directly and forward all extras. srcExtras, business and destIntent are fields
 * because the listener and back2MerchantPlatform still need them after the network reply, long
 * after redirectTo has returned.
 */
package com.tordeza.p2p.html5;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tordeza.p2p.BaseActivity;
import com.tordeza.p2p.Constant;
import com.tordeza.p2p.R;
import com.tordeza.p2p.nohttp.HttpListener;
import com.tordeza.p2p.sdkapp.UpmpChargeActivity;
import com.tordeza.p2p.sdkapp.model.InitResponse;
import com.tordeza.p2p.utils.AppUtils;
import com.tordeza.p2p.utils.Tools;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Response;

/**
 * 启动Logo画面，渐变动画结束后根据业务类型跳转到对应页面
 *
 */
public class LogoActivity extends BaseActivity {
	private static final String LOGTAG = "LogoActivity";
	
	/**
	 * Fade length in milliseconds; the redirect runs only in onAnimationEnd, so this is also how
	 * long the splash stays before anything else happens.
	 */
	private static final int SHOW_TIME = 800;
	
	/**
	 * Expected values of the "depositType" extra: "1" goes to the native charge flow through a
	 * server init call, "2" goes to the web gateway in RechargeActivity.
	 */
	public static final String 普通充值 = "1";
	public static final String 还款充值 = "2";
	
	private RelativeLayout relativeLayout_loading;
	private TextView tv_version_name;
	
	private Intent destIntent;	
	/**
	 * Kept as fields rather than locals because InitRechargeListener and back2MerchantPlatform
	 * read the caller's extras after the asynchronous init request returns.
	 */
	private Intent srcIntent ;
	private Bundle srcExtras ;
	/**
	 * Set in redirectTo and copied again into the UpmpChargeActivity intent by the listener.
	 */
	private String business = null;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);

        //将该Activity添加到activityList中便于管理
        AppUtils.getInstance().addActivity(this);

		//实例化Request对象
		request = NoHttp.createStringRequest(Constant.URL, RequestMethod.POST);

		srcIntent = getIntent();
		srcExtras = srcIntent.getExtras();

		relativeLayout_loading = (RelativeLayout)findViewById(R.id.relative_layout_loading_init);

		tv_version_name = (TextView) findViewById(R.id.tv_start_init_version_name);
		String mVersionNameFormat = this.getResources().getString(R.string.ips_start_init_version);
		// Substitutes the value returned by Tools.getAppVersion into the string resource's format
		// placeholder.
		String mVersionName = String.format(mVersionNameFormat, Tools.getAppVersion(this));
		tv_version_name.setText(mVersionName);
		
		//执行渐变动画，默认展示时间0.8秒
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(SHOW_TIME);	
		// Fades from 30% to full opacity; the listener below is attached in the same call, before
		// any frame is drawn, so its end callback still fires.
		relativeLayout_loading.startAnimation(alphaAnimation);
			
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {}		
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i(LOGTAG, "AnimationEnd:" + animation.getDuration());
				
				redirectTo(); //渐变动画结束后执行跳转
			}
		});
	}
	
	/**
	 * 根据业务类型跳转到充值，开户，提现，投标，债权转让，还款或组合冻结页面
	 */
	private void redirectTo(){
		// With no extras nothing is started or finished, and the splash simply remains on screen.
		if(srcExtras != null){
			business = srcExtras.getString("business");
			if(business.equals(Constant.Business.RECHARGE)){//充值
				String depositType = srcExtras.getString("depositType"); //充值类型：1.普通充值  2.还款充值
				String operationType = srcExtras.getString("operationType");
				Log.e(LOGTAG, "充值类型:" + depositType + " 操作类型:" + operationType);
				
				// The "1" path does not finish here; the activity finishes only once the listener
				// either opens the charge screen or returns to the merchant.
				if(depositType.equals(普通充值)){
	        		toUpmpCharge(srcExtras); //直接调用银联控件，加载网关
				}else if(depositType.equals(还款充值)){
					destIntent = new Intent(this, RechargeActivity.class);//调用网页加载网关
					destIntent.putExtra("business", business);
					// putExtras copies every source extra, so the target receives the caller's
					// merchantID, sign, request and startComponent alongside business.
					destIntent.putExtras(srcExtras);
					startActivity(destIntent);
					finish();
				}
			}else{//开户，提现，投标，债权转让，还款，组合冻结
				// Each branch only picks the target class; both combination variants share
				// CombFreezeActivity, and the common start-and-finish code follows the chain.
				if(business.equals(Constant.Business.CREATE_ACCT)){
					destIntent = new Intent(this, CreateAcctActivity.class);
				}else if(business.equals(Constant.Business.WITHDRAWAL)){
					destIntent = new Intent(this, WithdrawalActivity.class);
				}else if(business.equals(Constant.Business.BIDDING)){
					destIntent = new Intent(this, BiddingActivity.class);
				}else if(business.equals(Constant.Business.CREDIT_ASSIGNMENT)){
					destIntent = new Intent(this, CreditAssignmentActivity.class);
				}else if(business.equals(Constant.Business.REPAYMENT)){
					destIntent = new Intent(this, RepaymentActivity.class);
				}else if(business.equals(Constant.Business.COMB_BIDDING)){
					destIntent = new Intent(this, CombFreezeActivity.class);
				}else if(business.equals(Constant.Business.COMB_CREDIT_ASSIGNMENT)){
					destIntent = new Intent(this, CombFreezeActivity.class);
				}
				
				destIntent.putExtra("business", business);
				destIntent.putExtras(srcExtras);
				startActivity(destIntent);
				finish();
			}
			// Fade transition for the activity just started; on the depositType "1" path it runs
			// before the network reply, and the listener applies it again.
			this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
	
    /**
     * 加载银联控件初始化模块
     */
    public void toUpmpCharge(Bundle srcExtras){
		//封装参数
		srcExtras.putString("operationType", "app.deposit"); 
		request.setParamsEncoding("UTF-8");
		// operationType is read back after being overwritten with "app.deposit" just above, so the
		// server always receives that value; the modified bundle is also what gets forwarded to
		// UpmpChargeActivity later.
		request.add("operationType", srcExtras.getString("operationType"));
		request.add("merchantID", srcExtras.getString("merchantID"));
		request.add("sign", srcExtras.getString("sign"));
		request.add("request", srcExtras.getString("request"));
		// Sent as the fixed value "N" on every init request.
		request.add("chkTradePsw", "N");
		
		httpListener = new InitRechargeListener();
		//请求网络数据
		if (callServer != null) {
			// Uses what = 0; the reply arrives in InitRechargeListener.
			callServer.add(this, 0, request, httpListener, true, true);
		} else {
			// Only logs, so the user stays on the splash with no feedback.
			Logger.e("网络初始化异常...");
		}
    }
	
	/**
	 * Handles the init reply: on a success code it opens the charge screen with the raw JSON,
	 * otherwise it shows the message and sends the result fields back to the merchant.
	 */
	class InitRechargeListener implements HttpListener<String>{

		@Override //请求成功的回调
		public void onSucceed(int what, Response<String> response) {
			// Replies with any status other than 200 are ignored entirely, leaving the splash
			// open.
			if (response.getHeaders().getResponseCode() == 200) {
				Logger.e(response.get());

				String upmpInitResponse = response.get();
				// Parsed with fastjson into InitResponse, while the raw string is kept to pass on
				// unchanged.
				InitResponse initResp = JSON.parseObject(upmpInitResponse, InitResponse.class);
				
				//API返回信息封装
				String resultCode = initResp.getResultCode();
				String resultMsg  = initResp.getResultMsg();
				
				//API初始化成功之后正常进入到银联插件支付页面
				if(Constant.ResultCode.操作成功.equals(resultCode)){

					// The untouched response text travels as "upmpInitResponse" so
					// UpmpChargeActivity can use the init data itself.
					destIntent = new Intent(LogoActivity.this, UpmpChargeActivity.class);
					destIntent.putExtra("business", business);
					destIntent.putExtra("upmpInitResponse", upmpInitResponse);
					destIntent.putExtras(srcExtras);
					startActivity(destIntent);				
					finish();
				}else{
					if(resultMsg != null){
						// split takes a regex, so the pipe is escaped; "E01|Card declined" gives
						// two parts and the toast shows "Card declined", while a message without
						// "|" is shown whole.
						String[] msgArr = resultMsg.split("\\|");
						Tools.showToast(LogoActivity.this, msgArr.length > 1 ? msgArr[1]:resultMsg);
					}				
					// Result fields copied from the API response so the merchant app receives the
					// same keys that the web flows return.
					Bundle backExtras = new Bundle();
					backExtras.putString("resultCode", initResp.getResultCode());
					backExtras.putString("resultMsg", initResp.getResultMsg());
					backExtras.putString("merchantID", initResp.getMerchantID());					
					backExtras.putString("sign", initResp.getSign());
					backExtras.putString("response", initResp.getResponse());
					
					back2MerchantPlatform(backExtras);
				}
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}

		@Override //请求失败的回调
		public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
			// Only a dialog is shown; the activity is not finished, so the user stays on the
			// splash after dismissing it.
			showMessageDialog("请求失败", exception.getMessage());
		}
		
	}
	
	/**
	 * 显示提示信息对话框
	 */
	public void showMessageDialog(CharSequence title, CharSequence message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// The only button just dismisses the dialog, with no retry.
		builder.setPositiveButton("朕知道了", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			
		});
		
		builder.show();
	}
	
	/**
	 * 业务处理完成后跳转回到商户平台Activity
	 */
	public void back2MerchantPlatform(Bundle backExtras){		
		Intent backIntent = new Intent();
		//将提前获取商户的组件名称从srcExtras取出，来跳转回到商户的Activity
		Logger.i(srcExtras.getParcelable("startComponent").toString());
		ComponentName startComponent = (ComponentName) srcExtras.getParcelable("startComponent");
		backIntent.setComponent(startComponent);
		backIntent.addCategory(Intent.CATEGORY_DEFAULT);
		backIntent.putExtras(backExtras);
		// The result is delivered only when PackageManager reports the target as exported;
		// otherwise the activity just finishes without returning anything.
		if (isExportedActivity(startComponent)) {
			startActivity(backIntent);
		}
		finish();
	}

	/**
	 * Returns false when the component cannot be found, so a missing target counts as not
	 * startable.
	 */
	private boolean isExportedActivity(ComponentName component) {
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(component, 0);
			return info.exported;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	
	 /**
     * 用来打印所有的Extras
     * @param extras
     */
    protected void printExtras(Bundle extras){
    	// Logs every key and value between two banner lines, or a warning when there are no
    	// extras.
    	if(extras != null){
    		Log.e(LOGTAG, "\u2554*************************\u6253\u5370\u5f00\u59cb*************************\u2557");
    		for(String key : extras.keySet()){
    			Log.i(LOGTAG, key + ": " + extras.get(key));
    		}
    		Log.e(LOGTAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u6253\u5370\u7ed3\u675f\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
    	}else{
    		Log.w(LOGTAG, "Extras is null");
    	}
    }
}
