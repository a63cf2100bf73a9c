/*
 * Shows the combined-freeze bidding or credit-assignment page in a WebView, choosing the title
 * from the business extra and posting the same four-field form to Constant.URL. It extends
 * Activity directly, so it sets its own context, hides the window title and handles clicks itself:
 * sp_more toggles a dropdown popup whose four buttons route back into onClick. The script object
 * registered as control has no methods, so pages have no callback into the app here, and no
 * loading dialog is shown.
 */
package com.tordeza.p2p.html5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tordeza.p2p.Constant;
import com.tordeza.p2p.R;
import com.tordeza.p2p.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

/**
 * 组合冻结资金类型
 */
public class CombFreezeActivity extends Activity implements
		View.OnClickListener {
	private static final String LOGTAG = "CombFreezeActivity";
	private WebView webView;
	private PopupWindow popupwindow;
	private TextView tv_title;
	private Button bt;

	/**
	 * Set to this at the start of onCreate; the popup sizing and the toasts in onClick use it.
	 */
	protected Context context;
	
	/**
	 * 初始化Activity相关触发的函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		this.init();
		
	}
	
	/**
	 * Activity相关函数的定义
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init() {
		webView = (WebView) findViewById(R.id.webView);
		tv_title = (TextView) findViewById(R.id.tv_title);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String business = intent.getStringExtra("business");
		// Any other business value leaves the title from the layout unchanged.
		if (business.equals(Constant.Business.COMB_BIDDING)) {
			tv_title.setText("投标");
		}else if (business.equals(Constant.Business.COMB_CREDIT_ASSIGNMENT)){
			tv_title.setText("债权转让");
		}
		bt = (Button) findViewById(R.id.sp_more);
		bt.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Named control rather than app, and JsInteration declares no methods, so nothing is
		// exposed to page script.
		webView.addJavascriptInterface(new JsInteration(), "control");

		webView.setWebChromeClient(new WebChromeClient() {

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		if (bundle!=null) {
			// 使用post 方式访问网页
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("operationType", bundle.getString("operationType")));
			postData.add(new BasicNameValuePair("merchantID", bundle.getString("merchantID")));
			postData.add(new BasicNameValuePair("sign", bundle.getString("sign")));
			postData.add(new BasicNameValuePair("request", bundle.getString("request")));
			String postDate = null;
			try {
				// Same encoding as the sibling screens: name=value pairs in list order, joined by
				// & and UTF-8 percent-encoded.
				postDate = EntityUtils.toString(new UrlEncodedFormEntity(postData, "UTF-8"), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			webView.postUrl(Constant.URL,EncodingUtils.getBytes(postDate, "base64"));
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sp_more:
			// The one button both opens and closes the menu, and each open builds a new popup.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 5);
			}
			break;
		// The menu button ids reach here only after initmPopupWindowView has attached this
		// listener. Three entries just show a toast, and the upload entry opens
		// UploadIdCardActivity.
		case R.id.btn_upload_idcard:
			startActivity(new Intent(this, UploadIdCardActivity.class));
			popupwindow.dismiss();
			break;
		case R.id.btn_manage_password:
			Toast.makeText(context, "密码管理", Toast.LENGTH_LONG).show();
			popupwindow.dismiss();
			break;
		case R.id.btn_account_balance:
			Toast.makeText(context, "账户余额", Toast.LENGTH_LONG).show();
			popupwindow.dismiss();
			break;
		case R.id.btn_manage_bankcard:
			Toast.makeText(context, "银行卡管理", Toast.LENGTH_LONG).show();
			popupwindow.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a new focusable popup from the spinneritem layout, 120 by 160 dp converted to pixels
	 * by DensityUtil.dip2px.
	 */
	public void initmPopupWindowView() {

		View customView = getLayoutInflater().inflate(R.layout.spinneritem,
				null, false);
		int width = DensityUtil.dip2px(context, 120);
		int height = DensityUtil.dip2px(context, 160);
		popupwindow = new PopupWindow(customView, width, height);
		popupwindow.setFocusable(true);

		customView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch the popup root receives closes it and clears the field, so the next
				// sp_more click builds a fresh one; returning false leaves the event unconsumed.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		Button btn_account_balance = (Button) customView
				.findViewById(R.id.btn_account_balance);
		Button btn_manage_bankcard = (Button) customView
				.findViewById(R.id.btn_manage_bankcard);
		Button btn_manage_password = (Button) customView
				.findViewById(R.id.btn_manage_password);
		Button btn_upload_idcard = (Button) customView
				.findViewById(R.id.btn_upload_idcard);

		// All four buttons share onClick, which tells them apart by id.
		btn_account_balance.setOnClickListener(this);
		btn_manage_bankcard.setOnClickListener(this);
		btn_manage_password.setOnClickListener(this);
		btn_upload_idcard.setOnClickListener(this);
	}

	/**
	 * JS回调处理
	 */
	public class JsInteration {
	}
}
