/*
 * Adds the older demand-product list fragment to a set-up main activity and runs the main looper
 * until the list holds two products from the test server. It then checks the second row's rate and
 * amount. Clicking that row's left area must start the demand-product detail screen with borrow id
 * 702.
 */
package com.quanotix.fragment.mhjr.main;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.MainActivity2;
import com.quanotix.activity.mhjr.CurrentTreasureInvestDetailsActivity;
import com.quanotix.yumanjinrong.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrentTreasureFragmentOldTest {
	static {
		PlatformTestSupport.server();
	}

	@Test
	public void demandProductsOpenTheirDetail() throws Exception {
		MainActivity2 act = Robolectric.buildActivity(MainActivity2.class).setup().get();
		CurrentTreasureFragmentOld list = new CurrentTreasureFragmentOld();
		act.getSupportFragmentManager().beginTransaction().add(R.id.fragment1, list).commit();
		// Advancing the looper clock one second lets delayed work, such as the fragment's first
		// load, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(idleUntil(() -> list.investAdapter.getCount() == 2));
		// A null convert view makes the adapter build a fresh row for position 1, the second
		// product.
		View row = list.investAdapter.getView(1, null, list.mInvestListView);
		assertEquals("7.2%", ((TextView) row.findViewById(R.id.tv_invest_rate)).getText().toString());
		assertEquals("30.00万", ((TextView) row.findViewById(R.id.tv_invest_money)).getText().toString());
		row.findViewById(R.id.left_lly).performClick();
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(CurrentTreasureInvestDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(702L, detail.getLongExtra("borrowId", 0));
	}
}
