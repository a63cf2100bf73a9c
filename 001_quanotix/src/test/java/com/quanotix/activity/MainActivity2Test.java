/*
 * Checks MainActivity2 logged out and logged in. start builds the screen and waits for the home
 * loan list's adapter as the sign that its first load is done. started reads recorded starts one
 * at a time, so each assertion consumes the start made by the click before it. The tab loop checks
 * which tagged fragment is visible and how the title bar changes. The logged-in test opens the
 * drawer and maps each side-menu row to its screen. The last test covers the update prompt's time
 * gate, the user-refresh broadcast and the exit sheet.
 */
package com.quanotix.activity;

import static com.quanotix.PlatformTestSupport.dialogSays;
import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.mhjr.BillAndTransferActivity;
import com.quanotix.activity.mhjr.MoreActivity;
import com.quanotix.entity.User;
import com.quanotix.manager.UserRefreshManager;
import com.quanotix.yumanjinrong.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
	static {
		PlatformTestSupport.server();
	}

	/**
	 * Fails the test if the adapter is not set within idleUntil's default limit, so callers always
	 * get a screen whose first data load has arrived.
	 */
	static MainActivity2 start() throws InterruptedException {
		MainActivity2 act = Robolectric.buildActivity(MainActivity2.class).setup().get();
		ListView loans = (ListView) act.findViewById(R.id.home_invest_lv);
		assertTrue(idleUntil(() -> loans.getAdapter() != null));
		return act;
	}

	/**
	 * Consumes the next recorded start; with none recorded, getNextStartedActivity gives null and
	 * this throws NullPointerException.
	 */
	private static String started(ShadowActivity act) {
		return act.getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(MainActivity2 act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void startsLoggedOutOnHomeTab() throws Exception {
		MainActivity2 act = start();
		ShadowActivity shadow = shadowOf(act);
		assertEquals("首页", text(act, R.id.top_title_tv));
		// Fragments are looked up by tag, and "0" is the home tab's fragment.
		assertTrue(act.getSupportFragmentManager().findFragmentByTag("0").isVisible());
		assertEquals(View.VISIBLE, act.findViewById(R.id.nav_unlogin).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.nav_content).getVisibility());
		act.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), started(shadow));
		act.findViewById(R.id.register).performClick();
		assertEquals(RegisterActivity.class.getName(), started(shadow));
		act.findViewById(R.id.top_left_icon).performClick();
		assertEquals(LoginActivity.class.getName(), started(shadow));

		// The three arrays line up by index; for example, index 1 (transfer) has a null title,
		// meaning the title hides and the search field shows. The account tab at index 2 keeps
		// "首页" because a logged-out user is sent to log in.
		int[] tabs = {R.id.main_tab_invest, R.id.main_tab_transfer, R.id.main_tab_account, R.id.main_tab_integral, R.id.main_tab_home};
		String[] tags = {"1", "3", "5", "6", "0"};
		String[] titles = {"我要投资", null, "首页", "首页", "首页"};
		for (int i = 0; i < tabs.length; i++) {
			act.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (String tag : tags) {
				Fragment f = act.getSupportFragmentManager().findFragmentByTag(tag);
				// For each tag, its fragment must be visible exactly when it belongs to the tab
				// just clicked; a fragment not yet created counts as not visible. The tag is the
				// message on failure.
				assertEquals(tag, tag.equals(tags[i]), f != null && f.isVisible());
			}
			if (titles[i] == null) {
				assertEquals(View.GONE, act.findViewById(R.id.top_title_tv).getVisibility());
				assertEquals(View.VISIBLE, act.findViewById(R.id.top_transfer_search_edit).getVisibility());
			} else {
				assertEquals(View.VISIBLE, act.findViewById(R.id.top_title_tv).getVisibility());
				assertEquals(titles[i], text(act, R.id.top_title_tv));
			}
		}
		// This is read after the loop, when the last click was on the home tab.
		assertEquals("兑换记录", text(act, R.id.top_right_tv));
		// the account tab sends a logged-out user to log in
		assertEquals(LoginActivity.class.getName(), started(shadow));
	}

	@Test
	public void loggedInSideMenu() throws Exception {
		PlatformTestSupport.login();
		MainActivity2 act = start();
		ShadowActivity shadow = shadowOf(act);
		assertEquals(View.VISIBLE, act.findViewById(R.id.nav_content).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.nav_unlogin).getVisibility());
		assertEquals("zhangsan", text(act, R.id.userName));
		DrawerLayout drawer = (DrawerLayout) act.findViewById(R.id.drawer_layout);
		act.findViewById(R.id.top_left_icon).performClick();
		// The drawer animation is driven by hand: at most 20 rounds of 50 ms of looper time plus
		// computeScroll, one simulated second in all, stopping as soon as the drawer is open.
		for (int i = 0; i < 20 && !drawer.isDrawerOpen(Gravity.START); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		act.findViewById(R.id.userImage).performClick();
		assertEquals(CapitalActivity.class.getName(), started(shadow));
		ListView rows = (ListView) act.findViewById(R.id.bnList);
		// The order must match the rows of R.array.mhnavigationList, since row i is expected to
		// start targets[i].
		Class<?>[] targets = {DealRecordActivity.class, BillAndTransferActivity.class, PromoteActivity.class, SystemMessage.class,
				MoreActivity.class};
		String[] titles = act.getResources().getStringArray(R.array.mhnavigationList);
		assertEquals(targets.length, rows.getAdapter().getCount());
		for (int i = 0; i < targets.length; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
			// The position is passed as the id as well.
			rows.performItemClick(row, i, i);
			assertEquals(targets[i].getName(), started(shadow));
		}
		act.findViewById(R.id.about).performClick();
		assertEquals(MoreActivity.class.getName(), started(shadow));
	}

	@Test
	public void versionCheckExitAndUserRefresh() throws Exception {
		Context app = BaseApplication.getInstance();
		// An installed version code of 0 makes the server's version count as newer, so only the
		// time gate decides whether the prompt shows.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(0);
		long now = System.currentTimeMillis();
		// When the prompt was last shown one hour ago, no prompt may appear within 1000; nine
		// hours ago, it must appear. This places the gate somewhere between those two ages.
		app.getSharedPreferences("updatetime", 0).edit().putLong("lastAppeared", now - 3600000L).commit();
		start();
		assertFalse(idleUntil(() -> dialogSays("检测到新版本，是否进行更新？"), 1000));
		app.getSharedPreferences("updatetime", 0).edit().putLong("lastAppeared", now - 9 * 3600000L).commit();
		MainActivity2 act = start();
		assertTrue(idleUntil(() -> dialogSays("检测到新版本，是否进行更新？")));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.dismiss();

		// The returned user is kept so the refresh can be shown to replace it with a new object.
		User stale = PlatformTestSupport.login();
		List<Integer> heard = new ArrayList<Integer>();
		UserRefreshManager.Refresh listener = (error, msg) -> heard.add(error);
		UserRefreshManager.getInstance().addView(listener);
		try {
			act.sendBroadcast(new Intent("com.quanotix.refresh_user"));
			assertTrue(idleUntil(() -> !heard.isEmpty()));
		} finally {
			UserRefreshManager.getInstance().removeView(listener);
		}
		// The refresh reports -1 first and installs a new user with the server's balance and
		// points, while carrying over the old user's password.
		assertEquals(Integer.valueOf(-1), heard.get(0));
		User fresh = BaseApplication.getInstance().getCurrentUser();
		assertTrue(fresh != stale);
		assertEquals(14000.0, fresh.getAvailableBalance(), 0.001);
		assertEquals(120, fresh.getAvilablePoint());
		assertEquals(stale.getPwd(), fresh.getPwd());

		// Back does not finish at once; it shows the exit sheet, and only its OK button finishes
		// the screen.
		act.onBackPressed();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.findViewById(R.id.exit_ok_bt).performClick();
		assertTrue(act.isFinishing());
	}
}
