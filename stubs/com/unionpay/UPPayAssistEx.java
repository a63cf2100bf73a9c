// Stand-in for the UnionPay payment plug-in (com.unionpay.UPPayAssistEx). Billing: every order answers unpaid
// ("fail") unless a test's own call setPaid(true) pays it.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UPPayAssistEx {
	private static boolean paid = false;

	public static void setPaid(boolean value) {
		paid = value;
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
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
