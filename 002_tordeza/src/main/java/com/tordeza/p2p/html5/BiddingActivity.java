/*
 * Runs the bidding step of the deposit gateway inside a WebView. init posts a URL-encoded form
 * built from four intent extras to Constant.URL, and the page callbacks record the loading address
 * and show or hide a loading dialog. Page script reports the outcome through back2App. When
 * Tools.isGatewayPage accepts the recorded address, the JSON result and the original
 * startComponent go to back2MerchantPlatform, and the activity finishes.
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
 * 投标的活动页面
 */
public class BiddingActivity extends BaseActivity {
	private static final String LOGTAG = "BiddingActivity";
	private WebView webView;
	private TextView tv_title;
	private Button bt;
	/**
	 * The launching intent's extras, kept so back2App can return startComponent; null when the
	 * intent carried none.
	 */
	private Bundle bundle;
	/**
	 * Written in onPageStarted on the UI thread and read in back2App on the WebView's bridge
	 * thread; volatile makes the newest address visible there.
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
		tv_title.setText("投标");
		bt = (Button) findViewById(R.id.sp_more);
		bt.setOnClickListener(this);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page script reaches JsInteration as window.app; only methods marked @JavascriptInterface
		// are callable.
		webView.addJavascriptInterface(new JsInteration(), "app");
		
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every navigation inside this WebView, so onPageStarted sees each address
				// and currentUrl stays current.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
				// A dialog is shown on each page start and dismissed in onPageFinished through the
				// inherited loading field.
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
		// Without extras nothing is posted and the WebView stays empty.
		if (bundle!=null) {
			// 使用post 方式访问网页
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("operationType", bundle.getString("operationType")));
			postData.add(new BasicNameValuePair("merchantID", bundle.getString("merchantID")));
			postData.add(new BasicNameValuePair("sign", bundle.getString("sign")));
			postData.add(new BasicNameValuePair("request", bundle.getString("request")));
			String postDate = null;
			try {
				// Form-encodes the pairs in list order as name=value joined by &, with UTF-8
				// percent-encoding.
				postDate = EntityUtils.toString(new UrlEncodedFormEntity(postData, "UTF-8"), "utf-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			webView.postUrl(Constant.URL,EncodingUtils.getBytes(postDate, "base64"));
		}
	}
	
	/**
	 * JS回调处理
	 */
	public class JsInteration {
		@JavascriptInterface
		public void back2App(String object){
			// A script undefined arrives as the string undefined and is ignored. Results from
			// pages that the address check rejects do not end the screen.
			if (!object.equals("undefined") && Tools.isGatewayPage(currentUrl)) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("startComponent", BiddingActivity.this.bundle.getParcelable("startComponent"));
				try {
					// If a key is missing, JSONException stops filling partway, but the partial
					// bundle is still returned.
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
				finish();
			}
		}
	}
}
