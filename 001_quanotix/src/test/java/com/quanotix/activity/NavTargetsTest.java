package com.quanotix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		assertFalse(Robolectric.buildActivity(RegisterActivity.class, reg.intent).setup().get().isFinishing());
		login.findViewById(R.id.find_password_tv).performClick();
		Intent find = shadow.getNextStartedActivity();
		assertEquals(FindPwdActivity.class.getName(), find.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(FindPwdActivity.class, find).setup().get().isFinishing());
	}

	@Test
	public void launcherAndNavigationTargetsAreDeclared() throws Exception {
		BaseApplication app = BaseApplication.getInstance();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
		int empty = 0;
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			Class<?> c = Class.forName(info.name);
			// the navigation-only screens: BaseActivity subclasses with no code of their own
			if (c.getSuperclass() == BaseActivity.class && c.getDeclaredMethods().length == 0) {
				empty++;
				assertFalse(info.name, Robolectric.buildActivity(c.asSubclass(BaseActivity.class)).setup().get().isFinishing());
			}
		}
		assertEquals(35, empty);
	}

	@Test
	public void olderMainScreensHostTheJoinedFragments() throws Exception {
		MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		boolean direct = false;
		for (Fragment f : old.getSupportFragmentManager().getFragments()) {
			direct |= f instanceof DirectInvestFragment && f.isAdded();
		}
		assertTrue(direct);
		MainActivity2back back = Robolectric.buildActivity(MainActivity2back.class).setup().get();
		back.findViewById(R.id.main_tab_invest).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(back.getSupportFragmentManager().findFragmentByTag("1") instanceof DirectInvestFragment);
		back.findViewById(R.id.main_tab_transfer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(back.getSupportFragmentManager().findFragmentByTag("3") instanceof TransferRouteFragment);
	}
}
