/*
 * Checks that screens open without finishing at once. The login screen's register link starts
 * RegisterActivity for a result with request code 171, and the find-password link starts
 * FindPwdActivity. As a logged-in user, every manifest activity under com.quanotix. is built with
 * the extras its callers supply, given 300 of idle time, and must still be running. The last test
 * checks that MainActivity and MainActivity2back host the invest and transfer fragments.
 */
package com.quanotix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.fragment.mhjr.main.DirectInvestFragment;
import com.quanotix.fragment.mhjr.main.TransferRouteFragment;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NavTargetsTest {
	static {
		PlatformTestSupport.server();
	}

	@Test
	public void loginOpensRegisterAndFindPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(login);
		login.findViewById(R.id.register).performClick();
		ShadowActivity.IntentForResult reg = shadow.getNextStartedActivityForResult();
		assertEquals(171, reg.requestCode);
		assertEquals(RegisterActivity.class.getName(), reg.intent.getComponent().getClassName());
		// Building the captured intent shows the target accepts exactly what the login screen
		// sends without closing.
		assertFalse(Robolectric.buildActivity(RegisterActivity.class, reg.intent).setup().get().isFinishing());
		login.findViewById(R.id.find_password_tv).performClick();
		Intent find = shadow.getNextStartedActivity();
		assertEquals(FindPwdActivity.class.getName(), find.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(FindPwdActivity.class, find).setup().get().isFinishing());
	}

	@Test
	public void everyScreenOpensWithItsCallersExtras() throws Exception {
		// as a logged-in user: screens whose first request needs a log-in close on the stand-in's -2 otherwise
		PlatformTestSupport.login();
		BaseApplication app = BaseApplication.getInstance();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
		int opened = 0;
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			// Only activities whose class name starts with the app's package prefix are opened, so
			// other manifest entries are not counted.
			if (!info.name.startsWith("com.quanotix.")) {
				continue;
			}
			Class<? extends Activity> c = Class.forName(info.name).asSubclass(Activity.class);
			// callersIntent adds the extras each screen's onCreate reads; unlisted screens get an
			// intent with no extras.
			Activity a = Robolectric.buildActivity(c, callersIntent(c)).setup().get();
			PlatformTestSupport.idleUntil(() -> false, 300);
			// The activity name is the failure message, naming the screen that closed.
			assertFalse(info.name, a.isFinishing());
			opened++;
		}
		// 67 pins the number of app activities opened; adding or removing one in the manifest
		// changes it.
		assertEquals(67, opened);
	}

	/** The extras the callers put (putExtra, UIManager.switcher maps) for the screens whose onCreate reads them. */
	private static Intent callersIntent(Class<?> c) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), c);
		// Matching is by simple name, so classes with the same simple name in different packages
		// get the same extras.
		switch (c.getSimpleName()) {
		case "AuditSubjectsActivity":
			return in.putExtra("list", "[{\"name\":\"身份证\",\"isVisible\":true}]");
		case "CurrentTreasureRecordBidActivity":
			return in.putExtra("tariffId", "1");
		case "InvestDetailsActivity":
			return in.putExtra("borrowId", "1");
		case "CurrentTreasureInvestDetailsActivity":
		case "ExperienceInvestDetailsActivity":
			// These screens take borrowId as a long while InvestDetailsActivity takes a String; a
			// mismatched type makes Android's typed getter return its default.
			return in.putExtra("borrowId", 1L);
		case "TenderBidSeekActivity":
			return in.putExtra("X_X", 1).putExtra("borrowId", 1L).putExtra("from", 2);
		case "ProjectDetailsActivity":
			return in.putExtra("type", 3);
		case "PointDetailsActivity":
			return in.putExtra("goodsId", "1");
		case "AddOrEditAddressActivity":
			return in.putExtra("type", 2).putExtra("id", "1").putExtra("receiver", "张三").putExtra("telphone", "13800000000")
					.putExtra("address", "北京").putExtra("postcode", "100000");
		case "RechargeWithdrawActivity":
			return in.putExtra("isRechange", true);
		case "WebViewPaymentActivity":
			return in.putExtra("html", "<form></form>").putExtra("type", "充值");
		case "ImagePagerActivity":
			return in.putExtra("tag", 0).putExtra("list_img", new java.util.ArrayList<String>(java.util.Arrays.asList("/images/1.png")));
		default:
			return in;
		}
	}

	@Test
	public void olderMainScreensHostTheJoinedFragments() throws Exception {
		MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		boolean direct = false;
		for (Fragment f : old.getSupportFragmentManager().getFragments()) {
			// Because of the or-assignment, direct stays true once any added DirectInvestFragment
			// is seen, whatever fragments follow.
			direct |= f instanceof DirectInvestFragment && f.isAdded();
		}
		assertTrue(direct);
		MainActivity2back back = Robolectric.buildActivity(MainActivity2back.class).setup().get();
		back.findViewById(R.id.main_tab_invest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// MainActivity2back uses the same tags as MainActivity2, "1" for invest and "3" for
		// transfer.
		assertTrue(back.getSupportFragmentManager().findFragmentByTag("1") instanceof DirectInvestFragment);
		back.findViewById(R.id.main_tab_transfer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(back.getSupportFragmentManager().findFragmentByTag("3") instanceof TransferRouteFragment);
	}
}
