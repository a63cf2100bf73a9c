/*
 * Runs AuditBidActivity against the server that is started once per class in the static block.
 * Logged in, the list fills with two loans. A loan row opens InvestDetailsActivity with that
 * loan's borrowId and page type 1. Pressing the "more" footer loads an empty page, which hides the
 * footer and leaves the count at two. Logged out, the first request brings up the expired-login
 * dialog, whose positive button starts LoginActivity.
 */
package com.quanotix.activity;

import static com.quanotix.PlatformTestSupport.dialogSays;
import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.mhjr.InvestDetailsActivity;
import com.quanotix.yumanjinrong.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AuditBidActivityTest {
	static {
		PlatformTestSupport.server();
	}

	@Test
	public void listsLoansUnderAuditAndPagesToTheEnd() throws Exception {
		PlatformTestSupport.login();
		AuditBidActivity act = Robolectric.buildActivity(AuditBidActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.lv_audit_bid);
		// The adapter is only set once the response has been handled, so the test waits for it
		// before reading rows.
		assertTrue(idleUntil(() -> list.getAdapter() != null));
		// The list's adapter is a HeaderViewListAdapter; counting its wrapped adapter leaves
		// header and footer rows out, so 2 means two loans.
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// Position 2 is counted in the outer adapter, with header rows included, and the same
		// position is then used for the click.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("经营周转借款", ((TextView) row.findViewById(R.id.audit_bid_title)).getText().toString());
		assertEquals("待审核资料：0/6", ((TextView) row.findViewById(R.id.audit_bid_count)).getText().toString());
		list.performItemClick(row, 2, list.getItemIdAtPosition(2));
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(InvestDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("602", detail.getStringExtra("borrowId"));
		assertEquals(1, detail.getIntExtra("page_type", 0));

		// find searches the list's child views for a TextView with exactly this text, so the
		// footer must already be laid out in the list.
		View more = MainActivityTest.find(list, "查看更多");
		more.performClick();
		// Advances the main looper clock by one second so that delayed work posted by the click
		// runs before the wait below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View screen = act.getWindow().getDecorView();
		// The empty-page message is a view placed in the screen, so the whole decor view is
		// searched for it rather than a toast.
		assertTrue(idleUntil(() -> MainActivityTest.find(screen, "暂无内容") != null));
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void expiredLogInAsksToLogInAgain() throws Exception {
		// Without a login call the request goes out logged out, and the server's answer triggers
		// the expired-login dialog.
		AuditBidActivity act = Robolectric.buildActivity(AuditBidActivity.class).setup().get();
		assertTrue(idleUntil(() -> dialogSays("登录已过期，请重新登录")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the click's posted work is what records the started LoginActivity on the shadow.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
