/*
 * Exercises the bid screen and the payment web screen it leads to. open builds
 * TenderBidSeekActivity and waits for its balance, and confirm types an amount and returns any new
 * dialog. submit replays the payment form's POST to the server, and pay feeds that reply to the
 * page's JavaScript object and returns the result dialog's message. Tests then reopen the bid
 * screen to see whether the balance, the remaining loan amount and the red packets changed, which
 * they do only after a paid result.
 */
package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.engine.DataHandler;
import com.quanotix.trusteeship.RechargeWithdrawActivity;
import com.quanotix.trusteeship.WebViewPaymentActivity;
import com.quanotix.yumanjinrong.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TenderBidSeekActivityTest {
	static {
		PlatformTestSupport.server();
	}

	/** The bid screen as DirectInvestAdapter (from 1, a loan) or CurrentTreasureFragment (from 2) starts it, once loaded. */
	private static TenderBidSeekActivity open(int from, long borrowId) throws InterruptedException {
		// from selects a loan (1) or the demand product (2), and borrowId selects the loan; the
		// demand product is opened with 0.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), TenderBidSeekActivity.class).putExtra("X_X", 1)
				.putExtra("from", from).putExtra("borrowId", borrowId);
		TenderBidSeekActivity act = Robolectric.buildActivity(TenderBidSeekActivity.class, it).setup().get();
		// The balance stays empty until the server reply is shown, so non-empty text means the
		// screen has loaded.
		assertTrue(idleUntil(() -> text(act, R.id.balanceAmount).length() > 0));
		return act;
	}

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Types the amount and presses the confirm button; the dialog that shows, or null. */
	private static Dialog confirm(TenderBidSeekActivity act, String amount) {
		// ShadowDialog keeps the latest dialog across calls, so comparing with the one present
		// before the click separates a new dialog from an old one; null means no dialog was shown.
		Dialog before = ShadowDialog.getLatestDialog();
		((EditText) act.findViewById(R.id.inputAmount)).setText(amount);
		act.findViewById(R.id.toBid).performClick();
		return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
	}

	/** What the payment page's form does in a browser: posts its fields to its action (relative to DOMAIN). */
	private static String submit(String form) throws Exception {
		// Takes the form's action and every name/value pair written as name then value in that
		// order; an input written any other way is skipped.
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form), input = Pattern.compile(
				"name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form);
		assertTrue(action.find());
		StringBuilder body = new StringBuilder();
		while (input.find()) {
			// Builds a form body: pairs joined by &, values URL-encoded as UTF-8, names left as
			// written.
			body.append(body.length() == 0 ? "" : "&").append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8"));
		}
		// The action is appended to DOMAIN, so it must be a path on that host.
		HttpURLConnection http = (HttpURLConnection) new URL(DataHandler.DOMAIN + action.group(1)).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		try (InputStream in = http.getInputStream()) {
			// Reads the reply one byte at a time until the end of the stream, then decodes it as
			// UTF-8.
			for (int b; (b = in.read()) >= 0;) {
				page.write(b);
			}
		}
		return page.toString("UTF-8");
	}

	/** The payment screen PayManager opens, handed the return page as its script would (on the JavaScript bridge's own
	 * thread); the result dialog's message. */
	private static String pay(Intent it, boolean paid) throws Exception {
		WebViewPaymentActivity act = Robolectric.buildActivity(WebViewPaymentActivity.class, it).setup().get();
		WebView web = (WebView) act.findViewById(R.id.webView);
		// The page is loaded as data with DOMAIN as its base URL, which is the prefix submit puts
		// in front of the action.
		assertEquals(DataHandler.DOMAIN, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		// The server's paid flag decides whether the form's reply reports payment, so it is set
		// before submit.
		PlatformTestSupport.server().setPaid(paid);
		String page = submit(shadowOf(web).getLastLoadDataWithBaseURL().data);
		// Tells the web client that the return page has started loading, as a browser would after
		// the form posts.
		shadowOf(web).getWebViewClient().onPageStarted(web, DataHandler.DOMAIN + "/ips/returnInvest", null);
		Object js = shadowOf(web).getJavascriptInterface("localObj");
		// setAccessible lets invoke reach the method even when the bridge object's class is not
		// public.
		Method show = js.getClass().getMethod("showResult", String.class);
		show.setAccessible(true);
		// The call runs on a separate thread, as a JavaScript bridge call does; join waits for it,
		// and idling the main looper then runs what it posted, which shows the result dialog.
		Thread bridge = new Thread(() -> {
			try {
				show.invoke(js, page);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing OK sets result code 100 with an error extra of -1 when paid and -3 when not.
		result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, shadowOf(act).getResultCode());
		assertEquals(paid ? -1 : -3, shadowOf(act).getResultIntent().getIntExtra("error", 0));
		return shadowOf(result).getMessage().toString();
	}

	@Test
	public void bidGoesThroughTheTrusteeshipFormAndCountsOnlyOncePaid() throws Exception {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		TenderBidSeekActivity act = open(1, 501);
		// Before any payment: balance 14,000.00, maximum 275000 and 3 spinner entries, with item 1
		// the 20 yuan packet.
		assertEquals("14,000.00", text(act, R.id.balanceAmount));
		assertEquals("100元", text(act, R.id.minAmount));
		assertEquals("275000元", text(act, R.id.maxAmount));
		Spinner packets = (Spinner) act.findViewById(R.id.spinner);
		assertEquals(3, packets.getAdapter().getCount());
		assertEquals("20元", packets.getAdapter().getItem(1));
		packets.setSelection(1);

		Dialog sure = confirm(act, "1000");
		// An amount of 1000 with the packet chosen produces a confirmation that names both.
		assertEquals("确定投入金额1,000.00元?并使用20.0元红包", ((TextView) sure.findViewById(R.id.warn_content_tv)).getText().toString());
		sure.findViewById(R.id.warn_sure_bt).performClick();
		assertTrue(idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null));
		Intent form = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewPaymentActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("投标", form.getStringExtra("type"));

		// The unpaid result leaves the reopened screen unchanged.
		assertEquals("交易未支付", pay(form, false));
		TenderBidSeekActivity again = open(1, 501);
		assertEquals("14,000.00", text(again, R.id.balanceAmount));
		assertEquals("275000元", text(again, R.id.maxAmount));

		// Paying the same form succeeds and broadcasts refresh_index. Reopening then shows
		// 14,000.00 less 1,000 plus the 20 yuan packet, which is 13,020.00, a maximum 1,000 lower
		// at 274000, and one spinner entry fewer.
		assertEquals("投标成功", pay(form, true));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.quanotix.refresh_index".equals(i.getAction())));
		TenderBidSeekActivity after = open(1, 501);
		assertEquals("13,020.00", text(after, R.id.balanceAmount));
		assertEquals("274000元", text(after, R.id.maxAmount));
		assertEquals(2, ((Spinner) after.findViewById(R.id.spinner)).getAdapter().getCount());
	}

	@Test
	public void paymentPageThatIsNoResultOrHasNoMsg() throws Exception {
		// A bare form as the html extra is enough to build the screen.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewPaymentActivity.class).putExtra("html", "<form></form>")
				.putExtra("type", "投标");
		WebViewPaymentActivity act = Robolectric.buildActivity(WebViewPaymentActivity.class, it).setup().get();
		WebView web = (WebView) act.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().onPageStarted(web, DataHandler.DOMAIN + "/ips/returnInvest", null);
		// While the return page loads, full progress leaves the web view hidden.
		act.getCurProgress(100);
		assertEquals(View.INVISIBLE, web.getVisibility());
		Object js = shadowOf(web).getJavascriptInterface("localObj");
		Method show = js.getClass().getMethod("showResult", String.class);
		show.setAccessible(true);
		// A body with braces that is not JSON, and one without braces, both show the web view
		// again rather than a result dialog.
		show.invoke(js, "<body>{服务器繁忙}</body>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		web.setVisibility(View.INVISIBLE);
		show.invoke(js, "<body>服务器繁忙</body>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, web.getVisibility());

		// A JSON body with error -3 shows the result dialog, and its OK sets result 100 with error
		// -3.
		show.invoke(js, "<body>{\"error\":-3}</body>");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, shadowOf(act).getResultCode());
		assertEquals(-3, shadowOf(act).getResultIntent().getIntExtra("error", 0));
	}

	@Test
	public void amountChecksAndTheDemandProduct() throws Exception {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		TenderBidSeekActivity act = open(1, 502);
		EditText amount = (EditText) act.findViewById(R.id.inputAmount);
		// Typing 5 right after 500 is kept at first; two seconds later it has been raised to 50,
		// and increase then adds 1.
		amount.setText("500");
		amount.setText("5");
		assertEquals("5", text(act, R.id.inputAmount));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("50", text(act, R.id.inputAmount));
		act.findViewById(R.id.increase).performClick();
		assertEquals("51", text(act, R.id.inputAmount));
		// Empty and 30 are both refused without a dialog, and 30 shows a toast asking for a
		// suitable amount.
		assertNull(confirm(act, ""));
		assertNull(confirm(act, "30"));
		assertEquals("请输入合适的金额", ShadowToast.getTextOfLatestToast());
		// 9000 is refused too and 400 ms later lowered to 8000, after which pressing bid asks to
		// confirm 8,000.00.
		assertNull(confirm(act, "9000"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("8000", text(act, R.id.inputAmount));
		act.findViewById(R.id.toBid).performClick();
		Dialog max = ShadowDialog.getLatestDialog();
		assertEquals("确定投入金额8,000.00元?", ((TextView) max.findViewById(R.id.warn_content_tv)).getText().toString());

		PlatformTestSupport.server().reset();
		act = open(1, 501);
		// On loan 501, 20000 is above the 14,000.00 balance, so the dialog offers to recharge; its
		// button opens RechargeWithdrawActivity with isRechange true.
		Dialog recharge = confirm(act, "20000");
		assertEquals("去充值页面充值！", ((TextView) recharge.findViewById(R.id.warn_content_tv)).getText().toString());
		recharge.findViewById(R.id.warn_sure_bt).performClick();
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(RechargeWithdrawActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getBooleanExtra("isRechange", false));
		// back from recharging: the reload lists the red packets once
		TextView balance = (TextView) act.findViewById(R.id.balanceAmount);
		// Clearing the balance lets the wait below see when the reload started by onResume has
		// finished.
		balance.setText("");
		act.onResume();
		assertTrue(idleUntil(() -> balance.length() > 0));
		assertEquals(3, ((Spinner) act.findViewById(R.id.spinner)).getAdapter().getCount());

		// The demand product changes the button text and hides the seek area; 0 is refused and 500
		// goes through the same payment path.
		TenderBidSeekActivity demand = open(2, 0);
		assertEquals("确认转入", text(demand, R.id.toBid));
		assertEquals(View.GONE, demand.findViewById(R.id.seekWrap).getVisibility());
		assertNull(confirm(demand, "0"));
		confirm(demand, "500").findViewById(R.id.warn_sure_bt).performClick();
		assertTrue(idleUntil(() -> shadowOf(demand).peekNextStartedActivity() != null));
		assertEquals("转入成功", pay(shadowOf(demand).getNextStartedActivity(), true));
	}
}
