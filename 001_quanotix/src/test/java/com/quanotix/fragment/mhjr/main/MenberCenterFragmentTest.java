/*
 * Opens the account tab of the main activity for the seeded signed-in user and checks the member
 * figures it shows. Each entry row and both children of the expandable tree must start their
 * screens. After the application's user is swapped, a refresh broadcast must redraw the tab with
 * the new user's figures.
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

import com.alibaba.fastjson.JSON;
import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.AccountSecurityActivity;
import com.quanotix.activity.DealRecordActivity;
import com.quanotix.activity.MainActivity2;
import com.quanotix.activity.mhjr.BillAndTransferActivity;
import com.quanotix.activity.mhjr.CurrentTreasureIvestRecordsActivity;
import com.quanotix.activity.mhjr.CurrentTreasureManageActivity;
import com.quanotix.activity.mhjr.ExeperienceManageActivity;
import com.quanotix.activity.mhjr.RedPacketManageActivity;
import com.quanotix.entity.User;
import com.quanotix.engine.DataHandler;
import com.quanotix.trusteeship.RechargeWithdrawActivity;
import com.quanotix.view.IphoneTreeView;
import com.quanotix.widget.LabelTextRow;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenberCenterFragmentTest {
	static {
		PlatformTestSupport.server();
	}

	/**
	 * Clicking the account tab and idling the looper lets the tab's fragment be found by tag "5"
	 * afterwards.
	 */
	private static MainActivity2 accountTab() {
		MainActivity2 act = Robolectric.buildActivity(MainActivity2.class).setup().get();
		act.findViewById(R.id.main_tab_account).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	private static String text(View root, int id) {
		View v = root.findViewById(id);
		// A LabelTextRow keeps its value in child 1, so the helper reads that child instead of the
		// row; any other view must be a TextView.
		return ((TextView) (v instanceof LabelTextRow ? ((LabelTextRow) v).getChildAt(1) : v)).getText().toString();
	}

	@Test
	public void showsFiguresOpensEntriesAndRefreshes() throws Exception {
		// Signing in before the activity is built lets the tab's first load see the seeded user.
		PlatformTestSupport.login();
		MainActivity2 act = accountTab();
		View tab = act.getSupportFragmentManager().findFragmentByTag("5").getView();
		assertTrue(idleUntil(() -> text(tab, R.id.member_name_tv).equals("您好:zhangsan")));
		assertEquals("1.50万", text(tab, R.id.accounts_value_tv));
		assertEquals("1.40万", text(tab, R.id.available_amount));
		assertEquals("1000.00元", text(tab, R.id.frozen_amount));
		assertEquals("120", text(tab, R.id.available_points));
		assertEquals("326.50元", text(tab, R.id.accumulated_income));

		ShadowActivity shadow = shadowOf(act);
		// rows and targets are parallel arrays: clicking rows[i] must start targets[i], and
		// recharge and withdraw both open RechargeWithdrawActivity.
		int[] rows = {R.id.recharge, R.id.withdraw, R.id.funds_manage, R.id.financial_management, R.id.red_packet_manage,
				R.id.security_settings, R.id.experience_tickets, R.id.current_treasure};
		Class<?>[] targets = {RechargeWithdrawActivity.class, RechargeWithdrawActivity.class, DealRecordActivity.class,
				BillAndTransferActivity.class, RedPacketManageActivity.class, AccountSecurityActivity.class,
				ExeperienceManageActivity.class, CurrentTreasureManageActivity.class};
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			Intent next = shadow.getNextStartedActivity();
			assertEquals(targets[i].getName(), next.getComponent().getClassName());
			// The first two entries differ only in the isRechange extra: true for recharge at
			// index 0, false for withdraw at index 1.
			if (i < 2) {
				assertEquals(i == 0, next.getBooleanExtra("isRechange", false));
			}
		}
		IphoneTreeView tree = (IphoneTreeView) tab.findViewById(R.id.iphone_tree_view);
		// Group 0 is expanded first; each child view is then built straight from the adapter with
		// a null convert view, and its name label is clicked.
		tree.expandGroup(0);
		Class<?>[] treeTargets = {CurrentTreasureIvestRecordsActivity.class, CurrentTreasureManageActivity.class};
		for (int i = 0; i < 2; i++) {
			tree.getExpandableListAdapter().getChildView(0, i, false, null, tree).findViewById(R.id.contact_list_item_name)
					.performClick();
			assertEquals(treeTargets[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
		tab.findViewById(R.id.happy_hotel).performClick();
		assertEquals("暂请期待", ShadowToast.getTextOfLatestToast());

		// A user lisi with id 1002, whose password goes through DataHandler.encrypt3DES, replaces
		// the current user before the refresh broadcast, so the redraw must show lisi with zero
		// figures.
		User other = JSON.parseObject("{'id':'1002','username':'lisi'}", User.class);
		other.setPwd(DataHandler.encrypt3DES("lisi8888"));
		BaseApplication.getInstance().setUser(other);
		act.sendBroadcast(new Intent("com.quanotix.refresh_user"));
		assertTrue(idleUntil(() -> text(tab, R.id.member_name_tv).equals("您好:lisi")));
		assertEquals("0.00元", text(tab, R.id.accounts_value_tv));
		assertEquals("0", text(tab, R.id.available_points));
	}
}
