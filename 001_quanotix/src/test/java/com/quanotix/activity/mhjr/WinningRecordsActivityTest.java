/*
 * Tests the winning records list and the case with no user. The list sits in the fragment tagged
 * content and is paged through AccountLists.pullUp. PlatformTestSupport.offline runs one pull up
 * while requests fail, so the footer's reaction to a failure can be checked before paging goes on.
 */
package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static com.quanotix.activity.mhjr.AccountLists.count;
import static com.quanotix.activity.mhjr.AccountLists.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WinningRecordsActivityTest {
	static {
		PlatformTestSupport.server();
	}

	private static WinningRecordsActivity start() {
		return Robolectric.buildActivity(WinningRecordsActivity.class).setup().get();
	}

	@Test
	public void listsPrizesAndPagesOnPullUp() throws Exception {
		PlatformTestSupport.login();
		WinningRecordsActivity act = start();
		ListView lv = AccountLists.list(act.getSupportFragmentManager().findFragmentByTag("content"));
		// The first page has 18 rows.
		assertTrue(idleUntil(() -> count(lv) == 18));
		assertEquals("10元红包|2015-06-01|待发放", row(lv, 0));
		View footer = ((ViewGroup) lv.getParent()).getChildAt(2);
		// A failed pull up must hide the footer, which is the third child of the list's parent.
		assertTrue(PlatformTestSupport.offline(null, () -> AccountLists.pullUp(lv), () -> footer.getVisibility() == View.GONE));
		// Back online, a pull up brings the last 2 rows for 20 in all, and a further pull up adds
		// nothing within 500 ms.
		AccountLists.pullUp(lv);
		assertTrue(idleUntil(() -> count(lv) == 20));
		assertEquals("50元体验金|2015-06-20|已发放", row(lv, 19));
		AccountLists.pullUp(lv);
		assertFalse(idleUntil(() -> count(lv) > 20, 500));
	}

	@Test
	public void loggedOutIsSentToLogIn() throws Exception {
		// With no user, the screen shows a toast, starts LoginActivity and finishes.
		BaseApplication.getInstance().setUser(null);
		WinningRecordsActivity act = start();
		assertTrue(idleUntil(act::isFinishing));
		assertEquals("未登录或者登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
