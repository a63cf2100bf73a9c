/*
 * Shows the bundled agreement page from the app's assets in a WebView with a visible confirm
 * button. Pressing the button returns RESULT_OK and a fixed "result" text to the caller, then
 * closes the screen.
 */
package com.tordeza.p2p.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.tordeza.p2p.R;
import com.tordeza.p2p.utils.Utils;

public class ProtocolActivity extends Activity implements View.OnClickListener{

	private Button btn_confirm;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.hideTitle(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		btn_confirm = (Button) findViewById(R.id.button_protocol_confirm);
		mWebView = (WebView) findViewById(R.id.webView_registActivity_protocol);
		mWebView.loadUrl("file:///android_asset/protocol.html");
		btn_confirm.setVisibility(View.VISIBLE);
		btn_confirm.setText(getResources().getString(R.string.str_confirm));
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button registers this listener, so every click confirms the same way.
		Intent intent = new Intent();
		intent.putExtra("result", "已阅读协议");
		this.setResult(RESULT_OK, intent);
		finish();
	}

}
