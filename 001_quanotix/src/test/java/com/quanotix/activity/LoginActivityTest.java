/*
 * Walks LoginActivity from refusals to a log-in: empty name, empty password, three wrong passwords
 * that bring up the image-code row, a wrong code, then the right code. Success starts the
 * gesture-unlock screen and finishes the login screen. The application then holds the user with
 * the 3DES-encrypted password, and shared preferences hold the user info without that password. A
 * second login screen fills in the last name, offers it again from the recent-user drop-down, and
 * its right menu returns to MainActivity2 still logged out.
 */
package com.quanotix.activity;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.quanotix.view.ValidateCode;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	static {
		PlatformTestSupport.server();
	}

	/**
	 * Takes the toast count before the click and waits for either a new toast or a started
	 * activity. On success it may return an older toast's text, which is why the successful call
	 * ignores the result.
	 */
	private static String tryLogin(LoginActivity act) throws InterruptedException {
		int shown = ShadowToast.shownToastCount();
		act.findViewById(R.id.login_login_bt).performClick();
		assertTrue(idleUntil(() -> ShadowToast.shownToastCount() > shown || shadowOf(act).peekNextStartedActivity() != null));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void logsInAfterRefusals() throws Exception {
		// Starting the refusal count at zero makes the code row appear exactly on the third wrong
		// password below; after a successful log-in the count is expected back at zero.
		DataHandler.errorNum = 0;
		LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = (EditText) act.findViewById(R.id.login_username_et), pwd = (EditText) act.findViewById(R.id.login_pwd_et);
		EditText code = (EditText) act.findViewById(R.id.img_code_edt);
		View codeRow = act.findViewById(R.id.imgCodelly);
		assertEquals("请输入用户名", tryLogin(act));
		name.setText("zhangsan");
		assertEquals("请输入密码", tryLogin(act));
		pwd.setText("abc1234");
		// Traced: on i = 1 and i = 2 the code row stays GONE, and on i = 3 it turns VISIBLE.
		for (int i = 1; i <= 3; i++) {
			assertEquals("用户名或密码错误", tryLogin(act));
			assertEquals(i < 3 ? View.GONE : View.VISIBLE, codeRow.getVisibility());
		}
		// Appending "x" makes the code wrong whatever ValidateCode generated, and the password is
		// switched to the correct one so that the code is the only fault.
		code.setText(ValidateCode.getInstance().getCode() + "x");
		pwd.setText("abc12345");
		assertEquals("图文验证码错误,请重新输入", tryLogin(act));
		assertFalse(BaseApplication.getInstance().getCurrentUser().isLogged());
		code.setText(ValidateCode.getInstance().getCode());
		tryLogin(act);
		ShadowActivity shadow = shadowOf(act);
		assertEquals(UnlockGesturePasswordActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		User user = BaseApplication.getInstance().getCurrentUser();
		assertEquals("1001", user.getId());
		assertEquals(14000.0, user.getAvailableBalance(), 0.001);
		assertEquals(DataHandler.encrypt3DES("abc12345"), user.getPwd());
		String saved = act.getSharedPreferences("user_info", 0).getString("user_info", "");
		// The saved JSON must carry the user id but not the encrypted password string held by the
		// user object.
		assertTrue(saved.contains("1001") && !saved.contains(user.getPwd()));
		assertEquals(0, DataHandler.errorNum);

		// recent users: the drop-down fills the name; '进入首页' goes back to the main screen logged out
		act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		name = (EditText) act.findViewById(R.id.login_username_et);
		// The new screen starts with the name of the last user filled in from what the first
		// log-in saved.
		assertEquals("zhangsan", name.getText().toString());
		name.setText("");
		act.findViewById(R.id.img_more_user).performClick();
		PopupWindow drop = shadowOf(act.getApplication()).getLatestPopupWindow();
		assertTrue(drop.isShowing());
		((ViewGroup) drop.getContentView()).getChildAt(0).performClick();
		assertEquals("zhangsan", name.getText().toString());
		shadow = shadowOf(act);
		shadow.clickMenuItem(R.id.rightMenu);
		assertEquals(MainActivity2.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		assertFalse(BaseApplication.getInstance().getCurrentUser().isLogged());
	}
}
