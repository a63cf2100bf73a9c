/*
 * Shows a withdrawal page in a WebView and reports its result back through a JavaScript bridge
 * named "app". On creation it form-encodes four values from the launching intent's extras and
 * POSTs them to Constant.URL. The WebViewClient records each page's URL in currentUrl and shows a
 * loading dialog while the page loads. When a gateway page calls back2App, the JSON result and the
 * caller's startComponent are packed into a new Bundle, passed to back2MerchantPlatform, and the
 * activity finishes.
 */
package com.tordeza.p2p.html5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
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

public class WithdrawalActivity extends BaseActivity {

	private static final String LOGTAG = "WithdrawalActivity";

	private WebView webView;
	private TextView tv_title;

	private Button bt;
	private Bundle bundle;
	/**
	 * Written by onPageStarted on the UI thread and read by back2App, which WebView runs on its
	 * own background thread; volatile makes the newest URL visible there.
	 */
	private volatile String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		init();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init() {
		webView = (WebView) findViewById(R.id.webView);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("提现");
		bt = (Button) findViewById(R.id.sp_more);
		bt.setOnClickListener(this);

		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts can reach this object as window.app, but only methods marked
		// @JavascriptInterface can be called.
		webView.addJavascriptInterface(new JsInteration(), "app");
		webView.setWebChromeClient(webChromeClient);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this same WebView instead of handing it to another app;
				// returning true tells WebView the URL has been dealt with here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
				loading = LoadDialog.getInstance(context);
				loading.setSpinnerType(2);
				loading.setMessage("加载中...");
				loading.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Dismisses the dialog created by the most recent onPageStarted.
				loading.dismissHUD();
			}

		});

		Intent intent = getIntent();

		bundle = intent.getExtras();

		// Without extras nothing is posted, and the WebView stays blank.
		if (bundle != null) {

			List<NameValuePair> paramList = new ArrayList<NameValuePair>();

			paramList.add(new BasicNameValuePair("operationType", bundle.getString("operationType")));
			paramList.add(new BasicNameValuePair("merchantID", bundle.getString("merchantID")));
			paramList.add(new BasicNameValuePair("sign", bundle.getString("sign")));
			paramList.add(new BasicNameValuePair("request", bundle.getString("request")));

			String params = null;

			try {

				// Gives a string such as operationType=a&merchantID=b&sign=c&request=d, with each
				// value URL-encoded as UTF-8; if encoding throws, params stays null.
				params = EntityUtils.toString(new UrlEncodedFormEntity(paramList, "UTF-8"), "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println(params);

			webView.postUrl(Constant.URL, EncodingUtils.getBytes(params, "base64"));

		}

	}

	// 提供给JS调用的方法，data为回传参数
	public class JsInteration {
		/**
		 * Acts only when the page passes a real value and Tools.isGatewayPage accepts the page now
		 * loaded; other calls do nothing.
		 */
		@JavascriptInterface
		public void back2App(String data) {

			// data = {"resultCode":"000000","resultMsg":"", "merchantID":"",
			// "sign":"","response":""}

			if (!data.equals("undefined") && Tools.isGatewayPage(currentUrl)) {

				Bundle extras = new Bundle();

				extras.putParcelable("startComponent", bundle.getParcelable("startComponent"));

				try {
					// Backslashes are removed first so escaped text such as
					// {\"resultCode\":\"000000\"} parses. A parse error or a missing key leaves
					// the later fields unset, but the result is still returned and the activity
					// finishes.
					JSONObject jsonObject = new JSONObject(data.replace("\\", ""));
					extras.putString("resultCode", jsonObject.getString("resultCode"));
					extras.putString("resultMsg", jsonObject.getString("resultMsg"));
					extras.putString("merchantID", jsonObject.getString("merchantID"));
					extras.putString("sign", jsonObject.getString("sign"));
					extras.putString("response", jsonObject.getString("response"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

				back2MerchantPlatform(extras);
				finish();

			}
		}

	}

}
