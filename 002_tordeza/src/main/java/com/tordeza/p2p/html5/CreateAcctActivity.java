/*
 * Runs the account-opening step of the deposit gateway in a WebView. init posts four intent extras
 * as a UTF-8 form to Constant.URL, and onPageStarted stores the loading address and shows a dialog
 * that onPageFinished hides. Page script calls app.back2App with a JSON result. If
 * Tools.isGatewayPage accepts the stored address, the result fields and the caller's
 * startComponent are passed to back2MerchantPlatform and the screen closes.
 */
package com.tordeza.p2p.html5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tordeza.p2p.BaseActivity;
import com.tordeza.p2p.Constant;
import com.tordeza.p2p.R;
import com.tordeza.p2p.dialog.LoadDialog;
import com.tordeza.p2p.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建用户的活动页面
 */
public class CreateAcctActivity extends BaseActivity {
	private static final String LOGTAG = "CreateAcctActivity";
	private WebView webView;
	private TextView tv_title;
	private Button bt;
	/**
	 * Extras of the launching intent; back2App reads startComponent from it to route the result
	 * back. Null if the intent had none.
	 */
	private Bundle bundle;
	/**
	 * Set on the UI thread and read on the JavaScript bridge thread, hence volatile.
	 */
	private volatile String currentUrl;
	
	/**
	 * 初始化Activity相关触发的函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		tv_title.setText("云付开户");
		bt = (Button) findViewById(R.id.sp_more);
		bt.setOnClickListener(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsInteration(), "app");
		// Gives the WebView input focus so form fields on the gateway page can take key input.
		webView.requestFocus();
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// All links open in this WebView, so each page start updates currentUrl.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Stored before the dialog is shown so the gateway check sees the latest page
				// started.
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
				loading =LoadDialog.getInstance(context);
				loading.setSpinnerType(2);
				loading.setMessage("加载中...");
				loading.show();
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.dismissHUD();
			}
		});
		
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// Nothing is posted when the intent has no extras.
		if (bundle!=null) {
			// 使用post 方式访问网页
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("operationType", bundle.getString("operationType")));
			postData.add(new BasicNameValuePair("merchantID", bundle.getString("merchantID")));
			postData.add(new BasicNameValuePair("sign", bundle.getString("sign")));
			postData.add(new BasicNameValuePair("request", bundle.getString("request")));
			String postData1 = null;
			try {
				// Encoded as operationType, merchantID, sign and request pairs joined by &,
				// percent-encoded in UTF-8.
				postData1 = EntityUtils.toString(new UrlEncodedFormEntity(postData, "UTF-8"), "utf-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			webView.postUrl(Constant.URL,EncodingUtils.getBytes(postData1, "base64"));
		}
	}
	
	/**
	 * JS回调处理
	 */
	public class JsInteration {
		@JavascriptInterface
		public void back2App(String object){
			// Ignores the string undefined, which a missing script argument becomes, and any call
			// made while the stored address fails the gateway check.
			if (!object.equals("undefined") && Tools.isGatewayPage(currentUrl)) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("startComponent", CreateAcctActivity.this.bundle.getParcelable("startComponent"));
				try {
					// A missing key ends filling
					// early, yet the partial bundle is still sent back.
					JSONObject jsonObject = new JSONObject(object);
					bundle.putString("resultCode", jsonObject.getString("resultCode"));
					bundle.putString("resultMsg", jsonObject.getString("resultMsg"));
					bundle.putString("merchantID", jsonObject.getString("merchantID"));
					bundle.putString("sign", jsonObject.getString("sign"));
					bundle.putString("response", jsonObject.getString("response"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				back2MerchantPlatform(bundle);
				// Closes the screen only after the result has been handed to
				// back2MerchantPlatform.
				finish();
			}
		}
	}
}
