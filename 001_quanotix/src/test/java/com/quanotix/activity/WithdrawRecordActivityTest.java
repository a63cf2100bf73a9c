/*
 * Exercises the withdraw record screen under Robolectric: it loads a first page of 10 rows and
 * checks how the newest row is formatted. It then pages on pull-up, first while offline, which
 * must show a failure toast, and then for real. Last it narrows the list with the status spinner
 * and a start/end date range. The screen is shared through the act and pull fields, so the test
 * must set them before rows, date or search are called. Each search waits for the expected row
 * count and returns how many rows show the success status.
 */
package com.quanotix.activity;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.pulltorefresh.PullToRefreshExListView;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawRecordActivityTest {
	static {
		// Runs at class load, ahead of every test in this class.
		PlatformTestSupport.server();
	}

	private WithdrawRecordActivity act;
	private PullToRefreshExListView pull;

	/** Waits for the list to hold count rows. */
	private ListAdapter rows(int count) throws InterruptedException {
		// The adapter is read once and polled, so the count check sees each reload that lands in
		// the same adapter; assertTrue fails the test if idleUntil gives up.
		ListAdapter rows = pull.getRefreshableView().getAdapter();
		assertTrue(idleUntil(() -> rows.getCount() == count));
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Sets a date field through its dialog (month from 0), or clears it. */
	private void date(int field, int y, int m, int d, int button) {
		act.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months start at 0, so (2015, 4, 10) sets May 10 and the field then reads "2015-05-10".
		dialog.updateDate(y, m, d);
		dialog.getButton(button).performClick();
		// Runs the dialog's posted callbacks so the field text is updated before the caller reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int search(int count) throws InterruptedException {
		act.findViewById(R.id.search).performClick();
		ListAdapter rows = rows(count);
		int paid = 0;
		for (int i = 0; i < count; i++) {
			// Only an exact match on the success status text counts; a failed or pending row adds
			// 0.
			paid += text(rows.getView(i, null, null), R.id.withdraw_status).equals("状态：成功") ? 1 : 0;
		}
		return paid;
	}

	@Test
	public void listsPagesAndFilters() throws Exception {
		// Resets server data so the page sizes and rows asserted below start from a known state.
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		act = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
		pull = (PullToRefreshExListView) act.findViewById(R.id.funds_expand_list);
		View newest = rows(10).getView(0, null, null);
		assertEquals("状态：失败", text(newest, R.id.withdraw_status));
		assertEquals("￥1,200.00", text(newest, R.id.withdraw_amount));
		assertEquals("06-03", text(newest, R.id.withdraw_date));
		assertEquals("2015-06-03 14:21:00", text(newest, R.id.apply_time));
		// A failed withdrawal has no pay time, so the row shows "--".
		assertEquals("--", text(newest, R.id.pay_time));
		assertTrue(pull.hasMoreData());
		// The pull-up runs while the network is off and must end in the request-failed toast; the
		// real pull-up follows.
		assertTrue(PlatformTestSupport.offline(null, () -> act.onPullUpToRefresh(pull),
				() -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		act.onPullUpToRefresh(pull);
		assertEquals("6222020000000001234", text(rows(12).getView(11, null, null), R.id.withdraw_account));
		// The second page added only 2 rows (10 to 12), and after it the list reports no more
		// data.
		assertEquals(false, pull.hasMoreData());

		((Spinner) act.findViewById(R.id.funds_spinner)).setSelection(3);
		// With spinner index 3 all 6 rows are successful, so paid equals the count.
		assertEquals(6, search(6));
		date(R.id.time_one, 2015, 4, 10, DialogInterface.BUTTON_POSITIVE);
		date(R.id.time_two, 2015, 4, 20, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2015-05-10", ((TextView) act.findViewById(R.id.time_one)).getText().toString());
		// A range of May 10 to May 20 narrows the list to 2 rows.
		assertEquals(2, search(2));
		// The neutral button clears the start date; with only the end date left, 4 rows match.
		date(R.id.time_one, 2015, 4, 10, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(4, search(4));
		((Spinner) act.findViewById(R.id.funds_spinner)).setSelection(2);
		// Index 2 keeps one row, and it is not a success, so paid is 0.
		assertEquals(0, search(1));
	}
}
