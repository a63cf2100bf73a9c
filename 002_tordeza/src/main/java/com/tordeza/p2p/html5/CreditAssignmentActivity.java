/*
 * Hosts the credit-assignment step of the deposit gateway in a WebView. On creation it
 * form-encodes four intent extras and posts them to Constant.URL. Each page start records the
 * address in currentUrl and shows a loading dialog, and each finish dismisses it. Script on a page
 * that Tools.isGatewayPage accepts ends the flow by calling app.back2App with a JSON result. That
 * result is copied, with the caller's startComponent, into a bundle for back2MerchantPlatform
 * before the activity finishes.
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
 * 债权转让的活动页面
 */
public class CreditAssignmentActivity extends BaseActivity {
	private static final String LOGTAG = "CreditAssignmentActivity";
	private WebView webView;
	private TextView tv_title;
	private Button bt;
	/**
	 * Launch extras, the source of the posted fields and of startComponent in back2App. Null when
	 * the intent had no extras.
	 */
	private Bundle bundle;
	/**
	 * Volatile because onPageStarted writes it on the UI thread while back2App reads it on the
	 * bridge thread.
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
		tv_title.setText("债权转让");
		bt = (Button) findViewById(R.id.sp_more);
		bt.setOnClickListener(this);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Script sees JsInteration as app; only @JavascriptInterface methods are reachable.
		webView.addJavascriptInterface(new JsInteration(), "app");
		
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// In-view loading means every navigation passes through onPageStarted.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
				// The dialog from LoadDialog.getInstance is stored in the inherited loading field,
				// which onPageFinished later dismisses.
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
		// With no extras no request is sent.
		if (bundle!=null) {
			// 使用post 方式访问网页
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("operationType", bundle.getString("operationType")));
			postData.add(new BasicNameValuePair("merchantID", bundle.getString("merchantID")));
			postData.add(new BasicNameValuePair("sign", bundle.getString("sign")));
			postData.add(new BasicNameValuePair("request", bundle.getString("request")));
			String postDate = null;
			try {
				// Produces name=value&name=value text in the list's order, UTF-8 percent-encoded.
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
			// Calls that pass the string undefined, or that come while the current address is not
			// a gateway page, are dropped without effect.
			if (!object.equals("undefined") && Tools.isGatewayPage(currentUrl)) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("startComponent", CreditAssignmentActivity.this.bundle.getParcelable("startComponent"));
				try {
					// A missing key halts filling, but the
					// partial bundle is still returned and the activity still finishes.
					JSONObject jsonObject = new JSONObject(object);
					bundle.putString("resultCode", jsonObject.getString("resultCode"));
					bundle.putString("resultMsg", jsonObject.getString("resultMsg"));
					bundle.putString("merchantID", jsonObject.getString("merchantID"));
					bundle.putString("sign", jsonObject.getString("sign"));
					bundle.putString("response", jsonObject.getString("response"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The result bundle goes back to the merchant side first, then finish closes this
				// screen.
				back2MerchantPlatform(bundle);
				finish();
			}
		}
	}
}
