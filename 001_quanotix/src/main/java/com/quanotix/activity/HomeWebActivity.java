/*
 * Web screen for a banner link, with a back-button title bar over a single WebView.
 */
package com.quanotix.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanotix.engine.DataHandler;
import com.quanotix.manager.TitleManager;
import com.quanotix.yumanjinrong.R;

/**
 * 首页横幅链接：在 WebView 中打开横幅的 url（相对 DataHandler.DOMAIN）
 */
public class HomeWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home_web);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(this, null, R.string.name, true, 0, R.string.tv_back, 0);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		// A missing "url" extra is appended as the text "null" by string concatenation.
		webView.loadUrl(DataHandler.DOMAIN + getIntent().getStringExtra("url"));
	}
}
