/*
 * Exercises the older MainActivity. Radio tabs and the change-tab broadcast move the ViewPager and
 * keep the checked button in step. The top-left icon toggles the sliding menu, and the menu key
 * opens a dialog. Back must be pressed twice within a short window to finish. find is reused by
 * other tests in this package to locate on-screen messages.
 */
package com.quanotix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static {
		PlatformTestSupport.server();
	}

	/** The TextView under v that shows text, or null (ToastManager's messages are views in the screen). */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		View found = null;
		// The loop stops as soon as a child's subtree returns a match, and for a view that is not
		// a ViewGroup it does not run at all.
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found = find(((ViewGroup) v).getChildAt(i), text);
		}
		return found;
	}

	@Test
	public void tabsSideMenuMenuKeyAndDoubleBackExit() throws Exception {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) act.findViewById(R.id.main_vp);
		RadioGroup tabs = (RadioGroup) act.findViewById(R.id.main_tab_group);
		tabs.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		// Index 4 must both page the pager and check radio button 4, so the broadcast path updates
		// the tabs as well as the pages.
		act.sendBroadcast(new Intent("action_change_bottom_tab").putExtra("bottom_tab_index", 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, pager.getCurrentItem());
		assertTrue(((RadioButton) tabs.getChildAt(4)).isChecked());
		tabs.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());

		act.findViewById(R.id.top_left_icon).performClick();
		assertTrue(act.getSlidingMenu().isMenuShowing());
		act.findViewById(R.id.top_left_icon).performClick();
		assertFalse(act.getSlidingMenu().isMenuShowing());

		act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		sheet.dismiss();

		View screen = act.getWindow().getDecorView();
		act.onBackPressed();
		assertNotNull(find(screen, "再按一次退出程序"));
		// A real pause of 4.1 seconds lets the first press expire. The next press then acts as a
		// first press again and must not finish, and the press right after it finishes.
		Thread.sleep(4100);
		act.onBackPressed();
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}
}
