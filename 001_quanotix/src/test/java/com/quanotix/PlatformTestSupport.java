package com.quanotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.sun.net.httpserver.HttpServer;
import com.tordeza.GatewayTestSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformServer;

/**
 * Starts the platform stand-in once (per class loader) on a free 127.0.0.1 port and points the app at it through the
 * system property {@code quanotix.domain}: touch this class before com.quanotix.engine.DataHandler loads.
 */
public final class PlatformTestSupport {
	private static final PlatformServer SERVER = new PlatformServer(new File("stubs/standin/platform.json"));

	static {
		GatewayTestSupport.server();
		SERVER.start(0);
		System.setProperty("quanotix.domain", SERVER.baseUrl());
		if (!SERVER.baseUrl().equals(DataHandler.DOMAIN)) {
			throw new IllegalStateException("DataHandler was loaded before PlatformTestSupport: " + DataHandler.DOMAIN);
		}
	}

	private PlatformTestSupport() {
	}

	/** Logs the seeded user zhangsan in, as LoginActivity leaves him. */
	public static User login() {
		User user = JSON.parseObject("{'id':'1001','username':'zhangsan','headImg':'/images/head/1001.png'}", User.class);
		user.setPwd(DataHandler.encrypt3DES("abc12345"));
		BaseApplication.getInstance().setUser(user);
		return user;
	}

	public static PlatformServer server() {
		return SERVER;
	}

	/** The platform stand-in's state, for a test that needs rows the seed lacks (reset() puts it back). */
	public static JSONObject data() throws ReflectiveOperationException {
		Field data = PlatformServer.class.getDeclaredField("data");
		data.setAccessible(true);
		return (JSONObject) data.get(SERVER);
	}

	/** Runs the main looper until done holds (true) or maxMillis pass (false). */
	public static boolean idleUntil(BooleanSupplier done, long maxMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Whether the latest alert dialog shows msg (a late reply to an earlier test may have shown another one). */
	public static boolean dialogSays(String msg) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && msg.equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	/** Runs action with the platform stand-in down until done holds, then starts it again on its port; whether done held.
	 * Meanwhile its port refuses connections (reply null: requests fail as on a lost connection) or answers every request
	 * with reply. */
	public static boolean offline(String reply, Runnable action, BooleanSupplier done) throws Exception {
		int port = Integer.parseInt(SERVER.baseUrl().substring(SERVER.baseUrl().lastIndexOf(':') + 1));
		SERVER.stop();
		HttpServer faulty = reply == null ? null : GatewayTestSupport.answering(port, reply);
		try {
			action.run();
			return idleUntil(done);
		} finally {
			if (faulty != null) {
				faulty.stop(0);
			}
			SERVER.start(port);
		}
	}

	public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
		return idleUntil(done, 5000);
	}
}
