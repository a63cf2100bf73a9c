/*
 * Starts html5/SDK screens as a merchant app would. start() first registers the merchant's result
 * screen as exported, so screens can hand results back to it, then builds the intent with an MD5
 * sign. idleUntil() polls a condition while it runs the main looper.
 */
package com.tordeza.p2p.html5;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.tordeza.GatewayTestSupport;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Starts html5/SDK screens as a merchant app would: seeded merchant 8088010001, signed request, exported result screen. */
public final class H5Fixture {
	public static final ComponentName MERCHANT = new ComponentName("com.merchant.demo", "com.merchant.demo.PayResultActivity");

	static {
		// Calls GatewayTestSupport.server() when the class loads, so whatever it sets up exists
		// before any test starts a screen.
		GatewayTestSupport.server();
	}

	public static Intent start(Class<?> screen, String business, String operationType, String request) throws Exception {
		ActivityInfo info = new ActivityInfo();
		info.packageName = MERCHANT.getPackageName();
		info.name = MERCHANT.getClassName();
		info.exported = true;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		// The sign is the MD5 of the request followed by the merchant key, as 32 lower-case hex
		// digits. %032x keeps leading zeros: a digest starting 0x0a gives 0a..., not a 31-digit
		// string.
		byte[] md5 = MessageDigest.getInstance("MD5").digest((request + "tordezaMerchantMd5Key").getBytes("UTF-8"));
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("business", business)
				.putExtra("operationType", operationType).putExtra("merchantID", "8088010001")
				.putExtra("sign", String.format("%032x", new BigInteger(1, md5))).putExtra("request", request)
				.putExtra("startComponent", MERCHANT);
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 10 s and runs the main looper each time. On timeout it just
		// returns, so the caller's own asserts report the failure.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
