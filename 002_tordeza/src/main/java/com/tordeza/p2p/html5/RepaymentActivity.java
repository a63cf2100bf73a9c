/*
 * Loads the repayment gateway page in a WebView by POSTing the operationType, merchantID, sign and
 * request extras of the launching intent to Constant.URL. Links clicked inside it stay in the same
 * WebView. Each page load is bracketed by a loading dialog that appears on start and is dismissed
 * on finish. When the page calls app.back2App with a JSON result, the result fields and the
 * original "startComponent" are packed into a Bundle and handed to back2MerchantPlatform, and then
 * the activity finishes. The flow matches RechargeActivity except for the title and the absence of
 * an explicit focus request.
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

/**
 * 还款的HTML5方式
 *
 */
public class RepaymentActivity extends BaseActivity {
	private static final String LOGTAG = "RepaymentActivity";
	private TextView tv_title;
	private Button bt;
	private WebView webView;
	private Bundle bundle;
	/**
	 * volatile because the UI-thread page callback writes it and the JavaScript bridge thread
	 * reads it in back2App.
	 */
	private volatile String currentUrl;



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		init();
	}

	/**
	 * 初始化
	 */
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	private void init (){
		webView = (WebView) findViewById(R.id.webView);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("还款");
		bt = (Button) findViewById(R.id.sp_more);
		bt.setOnClickListener(this);

		//设置支持js交互
		webView.getSettings().setJavaScriptEnabled(true);
		// Registers JsInteration under the name "app"; scripts can call only its
		// @JavascriptInterface method.
		webView.addJavascriptInterface(new JsInteration(), "app");
		//监听网页加载的情况
		webView.setWebChromeClient(webChromeClient);
		//当需要从一个网页跳转到另一个网页时，目标网页仍然在当前 WebView显示
		webView.setWebViewClient(new WebViewClient(){
			//重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果 return false，意味着Android程序不处理，Webview 自己去请求URL
				// 如果return true，表示Android程序告诉WebView，我来处理这个URL请求
				view.loadUrl(url);
				return true;
			}

			//加载网页前显示的dialog
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Saved first, so the gateway check in back2App sees the page now loading.
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
				// Each start shows a fresh dialog, which onPageFinished dismisses through the same
				// field.
				loading = LoadDialog.getInstance(context);
				loading.setSpinnerType(2);
				loading.setMessage("加载中...");
				loading.show();
			}
			//webview控件加载完成的显示
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.dismissHUD();
			}

		});

		Intent intent = getIntent();
		bundle = intent.getExtras();

		// A launch without extras skips the POST, leaving an empty page.
		if(bundle != null){
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			postParameters.add(new BasicNameValuePair("operationType", bundle.getString("operationType")));
			postParameters.add(new BasicNameValuePair("merchantID", bundle.getString("merchantID")));
			postParameters.add(new BasicNameValuePair("sign", bundle.getString("sign")));
			postParameters.add(new BasicNameValuePair("request", bundle.getString("request")));

			// Url-encoded form body built from the four extras and used as the POST payload.
			String postDate=null;
			try {
				postDate = EntityUtils.toString(new UrlEncodedFormEntity(postParameters, "UTF-8"),"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			//以POST方式加载网关页面
			webView.postUrl(Constant.URL, EncodingUtils.getBytes(postDate, "base64"));
		}
	}

	/**
	 * Android与js交互的接口
	 *
	 */
	public class JsInteration {

		/**
		 * app加入的接口，用于与Js交互
		 * @param object
		 */
		@JavascriptInterface
		public void back2App(String object) {
			// The callback is ignored for the literal "undefined" or when the current URL is not
			// accepted by Tools.isGatewayPage.
			if(!object.equals("undefined") && Tools.isGatewayPage(currentUrl)){
				Bundle bundle2 =new Bundle();
				// Keeps the caller's component so the merchant activity that started repayment
				// receives the result.
				bundle2.putParcelable("startComponent", bundle.getParcelable("startComponent"));

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(object);
					// A missing key throws here, so later keys are skipped, but the bundle is
					// still passed on.
					bundle2.putString("resultCode", jsonObject.getString("resultCode"));
					bundle2.putString("resultMsg", jsonObject.getString("resultMsg"));
					bundle2.putString("merchantID", jsonObject.getString("merchantID"));
					bundle2.putString("sign", jsonObject.getString("sign"));
					bundle2.putString("response", jsonObject.getString("response"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				back2MerchantPlatform(bundle2);
				finish();
			}
		}
	}
}
