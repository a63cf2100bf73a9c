/*
 * Fills the trusteeship pay-account form one field at a time. Each empty field must give its own
 * toast and take focus. The form is then submitted, and the test checks the payment web screen it
 * opens; a second screen opened afterwards must come back prefilled with the same four values.
 */
package com.quanotix.trusteeship;

import static com.quanotix.trusteeship.OpenAccountActivityTest.user;
import static com.tordeza.p2p.activity.NativeFlow.text;
import static com.tordeza.p2p.activity.NativeFlow.toast;
import static com.tordeza.p2p.activity.NativeFlow.type;
import static com.tordeza.p2p.activity.NativeFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quanotix.PlatformTestSupport;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenPayActivityTest {
	static {
		PlatformTestSupport.server();
	}

	/**
	 * The order is the one the screen checks fields in, and it lines up by index with asks and
	 * values below.
	 */
	private static final int[] FIELDS = {R.id.edt_realname, R.id.edt_idNo, R.id.edt_email, R.id.edt_phone1};

	@Test
	public void checksSubmitsAndPrefills() {
		user("1002");
		OpenPayActivity act = Robolectric.buildActivity(OpenPayActivity.class).setup().get();
		String[] asks = {"请输入真实姓名", "请输入身份证号", "请输入邮箱", "请输入手机号码"};
		String[] values = {"李四", "110101199303033456", "lisi@example.com", "13900000000"};
		for (int i = 0; i < FIELDS.length; i++) {
			act.findViewById(R.id.bn_ok).performClick();
			assertEquals(asks[i], toast());
			assertTrue(act.findViewById(FIELDS[i]).isFocused());
			type(act, FIELDS[i], values[i]);
		}
		act.findViewById(R.id.bn_ok).performClick();
		// The test polls for the started screen instead of reading it at once.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent form = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewPaymentActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("开户", form.getStringExtra("type"));
		// The form html must carry the typed id number as the pIdentNo field.
		assertTrue(form.getStringExtra("html").contains("name=\"pIdentNo\" value=\"110101199303033456\""));

		OpenPayActivity again = Robolectric.buildActivity(OpenPayActivity.class).setup().get();
		// The wait uses the filled phone field as the sign that prefilling is done.
		waitFor(() -> !text(again, R.id.edt_phone1).isEmpty());
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(values[i], text(again, FIELDS[i]));
		}
	}
}
