/*
 * Tests the html5 screens that show a gateway page in a WebView and take its result through a
 * JavaScript interface named app. PostingWebView records the URL and body a screen posts instead
 * of loading them. One test replays that post against the gateway over HTTP, pulls the
 * app.back2App('...') argument out of the page and feeds it to the interface. The other tests
 * check that results are taken only after a Constant.URL page has started, and that escaped quotes
 * reach the merchant's response extra intact.
 */
package com.tordeza.p2p.html5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordeza.p2p.Constant;
import com.tordeza.p2p.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewScreenTest.PostingWebView.class)
public class WebViewScreenTest {

	/** Keeps what the screen posts, so the test can load that page from the gateway as the WebView would. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postedUrl;
		byte[] postedData;

		/**
		 * Only records the post and loads no page, so the test itself decides what the WebView's
		 * client and interface see.
		 */
		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			postedData = postData;
		}
	}

	@Test
	public void createAcctPageHandsResultBack() throws Exception {
		String request = "{\"userName\":\"li@tordeza.example\",\"realName\":\"李四\",\"identNo\":\"110101199202021234\",\"mobileNo\":\"13900000000\",\"payPwd\":\"87654321\"}";
		Intent intent = H5Fixture.start(CreateAcctActivity.class, "CREATE_ACCT", "app.createAcct", request);
		CreateAcctActivity screen = Robolectric.buildActivity(CreateAcctActivity.class, intent).setup().get();
		assertEquals("云付开户", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		WebView webView = (WebView) screen.findViewById(R.id.webView);
		PostingWebView shadow = (PostingWebView) shadowOf(webView);
		assertEquals(Constant.URL, shadow.postedUrl);

		// Sends the recorded body back as a form-encoded POST, the request a WebView's postUrl
		// would make.
		HttpURLConnection conn = (HttpURLConnection) new URL(shadow.postedUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(shadow.postedData);
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which stops the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				page.write(buf, 0, n);
			}
		}
		// Group 1 is the body of the single-quoted back2App argument. A backslash escapes the next
		// character, so an escaped quote does not end the match.
		Matcher call = Pattern.compile("app\\.back2App\\('((?:[^'\\\\]|\\\\.)*)'\\)").matcher(page.toString("UTF-8"));
		assertTrue(call.find());
		// Reporting that a Constant.URL page started is what lets back2App results through, as the
		// next test checks for three screens.
		shadow.getWebViewClient().onPageStarted(webView, Constant.URL, null);
		CreateAcctActivity.JsInteration app = (CreateAcctActivity.JsInteration) shadow.getJavascriptInterface("app");
		ShadowActivity screenShadow = shadowOf(screen);

		// The string undefined is ignored: no screen is started and this one stays open.
		app.back2App("undefined");
		assertNull(screenShadow.getNextStartedActivity());
		assertFalse(screen.isFinishing());

		// Keeps the character after each backslash, so an escaped quote becomes a plain quote and
		// a doubled backslash becomes a single one.
		app.back2App(call.group(1).replaceAll("\\\\(.)", "$1"));
		Intent back = screenShadow.getNextStartedActivity();
		assertEquals(H5Fixture.MERCHANT, back.getComponent());
		assertEquals("000000", back.getStringExtra("resultCode"));
		assertTrue(back.getStringExtra("response").contains("ipsAcctNo="));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void paymentPagesTakeResultsOnlyFromTheGateway() throws Exception {
		String result = "{\"resultCode\":\"000000\",\"resultMsg\":\"\",\"merchantID\":\"8088010001\",\"sign\":\"\",\"response\":\"\"}";
		// All three screens get a RECHARGE intent. Each has its own interface class, so back2App
		// is called by reflection.
		for (Class<? extends Activity> cls : Arrays.asList(RechargeActivity.class, RepaymentActivity.class, WithdrawalActivity.class)) {
			Activity screen = Robolectric.buildActivity(cls, H5Fixture.start(cls, "RECHARGE", "app.deposit", "{}")).setup().get();
			WebView webView = (WebView) screen.findViewById(R.id.webView);
			PostingWebView shadow = (PostingWebView) shadowOf(webView);
			Object app = shadow.getJavascriptInterface("app");
			Method back2App = app.getClass().getMethod("back2App", String.class);
			// A page from another host started, so this result must be dropped. After a
			// Constant.URL page starts, the same result goes back to the merchant.
			shadow.getWebViewClient().onPageStarted(webView, "https://elsewhere.example/pay", null);
			back2App.invoke(app, result);
			assertNull(shadowOf(screen).getNextStartedActivity());
			shadow.getWebViewClient().onPageStarted(webView, Constant.URL, null);
			back2App.invoke(app, result);
			assertEquals(H5Fixture.MERCHANT, shadowOf(screen).getNextStartedActivity().getComponent());
		}
	}

	@Test
	public void biddingResultKeepsEscapedQuotes() throws Exception {
		String request = "{\"merBillNo\":\"TB001\",\"realName\":\"张三\"}";
		Intent intent = H5Fixture.start(BiddingActivity.class, "BIDDING", "app.bidding", request);
		BiddingActivity screen = Robolectric.buildActivity(BiddingActivity.class, intent).setup().get();
		WebView webView = (WebView) screen.findViewById(R.id.webView);
		PostingWebView shadow = (PostingWebView) shadowOf(webView);
		// The request travels URL-encoded inside the posted form body.
		assertTrue(new String(shadow.postedData, "UTF-8").contains(URLEncoder.encode(request, "UTF-8")));

		shadow.getWebViewClient().onPageStarted(webView, Constant.URL, null);
		// JSONObject.toString escapes the quotes inside response, and the extra must come out
		// equal to the original string.
		String response = "{\"merBillNo\":\"TB001\",\"status\":\"10\"}";
		((BiddingActivity.JsInteration) shadow.getJavascriptInterface("app")).back2App(new JSONObject()
				.put("resultCode", "000000").put("resultMsg", "MG00000F|操作成功").put("merchantID", "8088010001")
				.put("sign", "").put("response", response).toString());
		assertEquals(response, shadowOf(screen).getNextStartedActivity().getStringExtra("response"));
	}
}
