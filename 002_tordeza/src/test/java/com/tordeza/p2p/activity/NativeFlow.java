package com.tordeza.p2p.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.passguard.PassGuardEdit;

import com.quanotix.trusteeship.IPSManager;
import com.sun.net.httpserver.HttpServer;
import com.tordeza.GatewayTestSupport;
import com.tordeza.p2p.R;
import com.quanotix.PlatformTestSupport;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Drives the native plug-in as a merchant screen does: entry, gateway replies, the screens it starts. */
public class NativeFlow {
	static {
		PlatformTestSupport.server();
	}

	/** The merchant screen that starts the plug-in and gets its result back. */
	public static class Merchant extends Activity {
	}

	static Merchant merchant() {
		ActivityInfo info = new ActivityInfo();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		info.name = Merchant.class.getName();
		info.exported = true;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		return Robolectric.buildActivity(Merchant.class).setup().get();
	}

	/** The app's IPSManager starts the business from a platform reply; returns the screen opened next (null: none). */
	static Activity enter(Merchant merchant, int code, JSONObject reply) {
		IPSManager.sendIPSProcess(merchant, reply, code);
		return entered(merchant);
	}

	/** The plug-in was started from a screen: its entry runs; returns the screen opened next (null: none). */
	public static Activity entered(Activity merchant) {
		final StartInitActivity init = next(merchant, StartInitActivity.class);
		waitFor(() -> init.isFinishing());
		Intent intent = shadowOf(init).getNextStartedActivity();
		return intent == null ? null : build(intent);
	}

	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return cls.cast(build(intent));
	}

	public static Activity build(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks a view, then waits until the progress dialog of the request it sent (if any) is gone. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("no reply in time");
	}

	/** Account opening, bank screen: picks the first province, city and district as the bank's location. */
	public static void pickArea(Activity bnk) {
		click(bnk, R.id.tv_createAcctBnk_bank_location);
		Intent areaIntent = shadowOf(bnk).peekNextStartedActivity();
		ProvCityDistrictActivity area = next(bnk, ProvCityDistrictActivity.class);
		ListView list = (ListView) ((ViewGroup) area.findViewById(android.R.id.content)).getChildAt(0);
		for (int level = 0; level < 3; level++) {
			list.performItemClick(null, 0, 0);
		}
		shadowOf(bnk).receiveResult(areaIntent, Activity.RESULT_OK, shadowOf(area).getResultIntent());
	}

	/** Opens a screen with no extras and types a password into its secure field; returns what the field ciphers. */
	static String cipher(Class<? extends Activity> cls, int pwd) {
		Activity screen = Robolectric.buildActivity(cls).setup().get();
		type(screen, pwd, "test1234");
		return ((PassGuardEdit) screen.findViewById(pwd)).getOutput1();
	}

	/** Fails if the plug-in's log holds any of the values. */
	static void assertNotLogged(String... values) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IpsP2p")) {
			for (String value : values) {
				assertFalse(item.msg, item.msg.contains(value));
			}
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A platform reply for an IPS request: error -1 and the p... fields. */
	static JSONObject reply(String... pairs) {
		try {
			JSONObject json = new JSONObject().put("error", -1);
			for (int i = 0; i < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1]);
			}
			return json;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Until closed, the gateway's port answers every post with this reply (the gateway stops meanwhile). */
	static AutoCloseable gatewayAnswers(String reply) throws IOException {
		int port = URI.create(GatewayTestSupport.baseUrl()).getPort();
		GatewayTestSupport.server().stop();
		HttpServer answer = GatewayTestSupport.answering(port, reply);
		return () -> {
			answer.stop(0);
			GatewayTestSupport.server().start(port);
		};
	}

	/** The merchant screen hands the plug-in's return to IPSManager; returns what it toasts (null: nothing). */
	static String receive(Merchant merchant, Intent back, int code) {
		assertEquals(Merchant.class.getName(), back.getComponent().getClassName());
		int shown = ShadowToast.shownToastCount();
		IPSManager.getIntentFromIPS(merchant, back, code, false);
		return ShadowToast.shownToastCount() > shown ? toast() : null;
	}
}
