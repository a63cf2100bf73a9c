/*
 * Opens ManagerTeamActivity and waits for it to put HTML into its web view with
 * loadDataWithBaseURL. The base URL must be DataHandler.DOMAIN, and the markup must carry absolute
 * image URLs under that domain. The expected markup has two paragraphs that both use the ceo
 * image.
 */
package com.quanotix.activity;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.engine.DataHandler;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ManagerTeamActivityTest {
	static {
		PlatformTestSupport.server();
	}

	@Test
	public void showsTheTeamPageWithImagesFromTheServer() throws Exception {
		ManagerTeamActivity act = Robolectric.buildActivity(ManagerTeamActivity.class).setup().get();
		ShadowWebView web = shadowOf((WebView) act.findViewById(R.id.manger_team_webView));
		// The last loadDataWithBaseURL record stays null until the page response has been handled,
		// so its presence marks the load.
		assertTrue(idleUntil(() -> web.getLastLoadDataWithBaseURL() != null));
		assertEquals(DataHandler.DOMAIN, web.getLastLoadDataWithBaseURL().baseUrl);
		String ceo = "<img src=\"" + DataHandler.DOMAIN + "/images/team/ceo.png\" alt=\"ceo\" />";
		assertEquals("<h3>管理团队</h3><p>" + ceo + "总经理</p><p>" + ceo + "法定代表人</p>", web.getLastLoadDataWithBaseURL().data);
	}
}
