/*
 * Follows a home banner into its web page. Once MainActivity2's loop pager has an adapter, a
 * banner click is made and the intent it starts is captured. That intent is fed to
 * HomeWebActivity, which must load the news URL under DataHandler.DOMAIN and show the app name as
 * its title instead of the news title.
 */
package com.quanotix.activity;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.engine.DataHandler;
import com.quanotix.pagerindicator.AutoLoopViewPager;
import com.quanotix.yumanjinrong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeWebActivityTest {
	static {
		PlatformTestSupport.server();
	}

	@Test
	public void homeBannerOpensItsPageUnderTheAppTitle() throws Exception {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		AutoLoopViewPager banners = (AutoLoopViewPager) main.findViewById(R.id.autoLoop);
		assertTrue(idleUntil(() -> banners.getAdapter() != null));
		// Passing false skips the scroll animation, so the page change takes effect at once,
		// before the click.
		banners.setCurrentItem(1, false);
		banners.getChildAt(1).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeWebActivity.class.getName(), it.getComponent().getClassName());

		HomeWebActivity web = Robolectric.buildActivity(HomeWebActivity.class, it).setup().get();
		// The expected URL is built from DataHandler.DOMAIN, so it follows whatever domain the app
		// is built with.
		assertEquals(DataHandler.DOMAIN + "/app/news/12", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("裕满金融", ((TextView) web.findViewById(R.id.top_title_tv)).getText().toString());
	}
}
