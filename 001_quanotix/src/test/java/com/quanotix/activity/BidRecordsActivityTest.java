/*
 * Opens BidRecordsActivity as the logged-in user and waits until the adapter reports four
 * positions, the header row included. It then checks that the row at position 2 shows its loan
 * title. Clicking that row must start InvestDetailsActivity carrying the loan's borrowId as a
 * String.
 */
package com.quanotix.activity;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.mhjr.InvestDetailsActivity;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BidRecordsActivityTest {
	static {
		PlatformTestSupport.server();
	}

	@Test
	public void bidRowsOpenTheirLoan() throws Exception {
		PlatformTestSupport.login();
		BidRecordsActivity act = Robolectric.buildActivity(BidRecordsActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.lv_records_bill);
		// a header row comes before the records
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 4));
		// The row is built from the adapter rather than taken from the laid-out list, and that
		// same view is handed to performItemClick.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("店铺扩张借款", ((TextView) row.findViewById(R.id.record_bid_title)).getText().toString());
		list.performItemClick(row, 2, list.getItemIdAtPosition(2));
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(InvestDetailsActivity.class.getName(), detail.getComponent().getClassName());
		// The borrowId is read with getStringExtra, so the list must put it as a String; a numeric
		// extra would read back as null.
		assertEquals("502", detail.getStringExtra("borrowId"));
	}
}
