/*
 * Tests the settings list of the More screen. Row 1 shows the service phone number. Row 0 runs a
 * version check: with the installed version it only toasts that the app is up to date, and after
 * the installed version code is set to 0 it offers an update dialog. Row 4 logs out. It notifies
 * listeners registered with UserRefreshManager, leaves the user logged out and finishes the
 * screen.
 */
package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.dialogSays;
import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.entity.User;
import com.quanotix.manager.UserRefreshManager;
import com.quanotix.yumanjinrong.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	static {
		// Runs at class load, ahead of every test in this class.
		PlatformTestSupport.server();
	}

	private static void click(ListView list, int pos) {
		// Passes the position as the item id as well.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	@Test
	public void phoneVersionAndLogout() throws Exception {
		BaseApplication app = BaseApplication.getInstance();
		app.setUser(JSON.parseObject("{'id':'1001','username':'zhangsan'}", User.class));
		MoreActivity act = Robolectric.buildActivity(MoreActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listView);
		assertTrue(idleUntil(() -> "400-800-6688".equals(
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.right_tv)).getText().toString())));

		click(list, 0);
		assertTrue(idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		// The up-to-date path shows a toast only; no alert dialog has been shown yet.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// A version code of 0 puts the installed app below the server's version, so the next check
		// offers an update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(0);
		click(list, 0);
		assertTrue(idleUntil(() -> dialogSays("检测到新版本，是否进行更新？")));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.dismiss();

		List<String> heard = new ArrayList<String>();
		UserRefreshManager.Refresh listener = (error, msg) -> heard.add(error + " " + msg);
		// UserRefreshManager is a shared instance, so the finally block removes the listener even
		// if the click throws.
		UserRefreshManager.getInstance().addView(listener);
		try {
			click(list, 4);
		} finally {
			UserRefreshManager.getInstance().removeView(listener);
		}
		// Exactly one notification arrives, with error -1 and the logged-out message.
		assertEquals("[-1 已退出]", heard.toString());
		assertFalse(app.getCurrentUser().isLogged());
		assertTrue(act.isFinishing());
	}
}
