// Stand-in for the UnionPay payment plug-in (com.unionpay.UPPayAssistEx). Billing: every order answers unpaid
// ("fail") unless a test's own call setPaid(true) pays it; a paid order is told to the one that issued it (setPaidNotice).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.function.Consumer;

public class UPPayAssistEx {
	private static boolean paid = false;
	/** UnionPay's back-end notice of a paid order number to its issuer (the trusteeship gateway). */
	private static Consumer<String> paidNotice;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void setPaidNotice(Consumer<String> notice) {
		paidNotice = notice;
	}

	/** Opens the payment screen for order tn; its result comes back to onActivityResult as extra pay_result. */
	public static int startPay(Activity activity, String provider, String spId, String tn, String mode) {
		if (tn == null || tn.length() == 0) {
			return -1;
		}
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return 0;
	}

	/** The plug-in is built in, so there is nothing to install. */
	public static void installUPPayPlugin(Context context) {
	}

	/** Settles the order: success only when paid, else fail. */
	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent result = new Intent();
			result.putExtra("pay_result", paid ? "success" : "fail");
			if (paid && paidNotice != null) {
				paidNotice.accept(getIntent().getStringExtra("tn"));
			}
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
