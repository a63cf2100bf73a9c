/*
 * Sends a payment request through DataHandler.sendTrueRequest. When its handler receives the reply
 * object, it opens WebViewPaymentActivity with the reply's htmlParam form and the title as the
 * type extra.
 */
package com.quanotix.trusteeship;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.quanotix.engine.DataHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 托管支付：发送请求，成功回复中的表单 htmlParam 在 WebViewPaymentActivity 中提交（type = 标题）
 */
public class PayManager {

	public static void sendProcessToPay(final Activity act, RequestQueue queue, Map<String, String> param, final String title,
			boolean showDialog) {
		DataHandler.sendTrueRequest(queue, param, act, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// optString yields an empty string when htmlParam is absent, so the activity still
				// starts, with an empty html extra.
				String html = ((JSONObject) msg.obj).optString("htmlParam");
				act.startActivity(new Intent(act, WebViewPaymentActivity.class).putExtra("html", html).putExtra("type", title));
			}
		}, showDialog);
	}
}
