/*
 * Tests the loan detail screen for borrowId 501. It checks the figures in their display formats
 * and a running countdown, and checks that destroying a screen stops its countdown. Before login,
 * bidding shows only a prompt. After login, it opens the bid screen with the same borrowId.
 * Project details open with type 2 and are read as the HTML passed to the WebView. The screenshot
 * rows are checked, and the image pager opens on the clicked picture. A second test checks that
 * loans 503 and 504 hide the invest button, and that the project text follows the type extra.
 */
package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quanotix.PlatformTestSupport;
import com.quanotix.engine.DataHandler;
import com.quanotix.yumanjinrong.R;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InvestDetailsActivityTest {
	static {
		// Runs at class load, ahead of every test in this class.
		PlatformTestSupport.server();
	}

	/**
	 * Returns the controller so a test can drive the lifecycle, as with pause/stop/destroy below;
	 * the visible invest_details_mc marks that loan data has loaded.
	 */
	private static ActivityController<InvestDetailsActivity> details(long borrowId) throws InterruptedException {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), InvestDetailsActivity.class).putExtra("borrowId", borrowId);
		ActivityController<InvestDetailsActivity> c = Robolectric.buildActivity(InvestDetailsActivity.class, it).setup();
		assertTrue(idleUntil(() -> c.get().findViewById(R.id.invest_details_mc).getVisibility() == View.VISIBLE));
		return c;
	}

	private static InvestDetailsActivity open(long borrowId) throws InterruptedException {
		return details(borrowId).get();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static ProjectDetailsActivity project(Intent it) throws InterruptedException {
		ProjectDetailsActivity act = Robolectric.buildActivity(ProjectDetailsActivity.class, it).setup().get();
		// Waits until the fragment has handed HTML to the WebView.
		assertTrue(idleUntil(() -> page(act) != null));
		return act;
	}

	/** Project details as the fragment shows them: the HTML handed to the WebView. */
	private static String page(ProjectDetailsActivity act) {
		WebView web = (WebView) act.findViewById(R.id.news_content);
		// Null until loadDataWithBaseURL has been called, so project() can poll it.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsLoanFiguresAndCountdownAndAsksLoginBeforeBidding() throws Exception {
		PlatformTestSupport.server().reset();
		InvestDetailsActivity act = open(501);
		assertEquals("车辆周转借款-J20150501", text(act, R.id.invest_details_title));
		assertEquals("50.00万", text(act, R.id.invest_borrow_money));
		assertEquals("12.5%", text(act, R.id.invest_details_annualRate));
		assertEquals("6个月", text(act, R.id.invest_details_deadline));
		assertEquals("按月付息,到期还本", text(act, R.id.invest_details_paymentMode));
		assertEquals("100.00元", text(act, R.id.minAmount));
		assertEquals("27.50万", text(act, R.id.avialable_amount));
		// Countdown text has the form days, hours, minutes, seconds, such as 3天4时5分6秒.
		assertTrue(idleUntil(() -> text(act, R.id.invest_details_remainTime).matches("\\d+天\\d+时\\d+分\\d+秒")));
		assertEquals(View.VISIBLE, act.findViewById(R.id.invest_bt_line).getVisibility());
		// leaving the screen ends its countdown
		ActivityController<InvestDetailsActivity> left = details(501);
		assertTrue(idleUntil(() -> text(left.get(), R.id.invest_details_remainTime).contains("秒")));
		left.pause().stop().destroy();
		String shown = text(left.get(), R.id.invest_details_remainTime);
		// The timeout of 1500 ms makes idleUntil report false when the text never changes, so the
		// destroyed screen's countdown has stopped.
		assertFalse(idleUntil(() -> !text(left.get(), R.id.invest_details_remainTime).equals(shown), 1500));

		act.findViewById(R.id.invest_bt).performClick();
		// Logged out, the invest button only shows the login prompt.
		assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		PlatformTestSupport.login();
		act.findViewById(R.id.invest_bt).performClick();
		Intent bid = shadowOf(act).getNextStartedActivity();
		assertEquals(TenderBidSeekActivity.class.getName(), bid.getComponent().getClassName());
		assertEquals(501L, bid.getLongExtra("borrowId", 0));

		act.findViewById(R.id.project_details_tv).performClick();
		Intent details = shadowOf(act).getNextStartedActivity();
		assertEquals(2, details.getIntExtra("type", 0));
		ProjectDetailsActivity project = project(details);
		String page = page(project);
		// The HTML starts with the borrower section, and its image links point under
		// DataHandler.DOMAIN for project 501.
		assertTrue(page, page.startsWith("借款人信息<br><br>") && page.contains("src=\"" + DataHandler.DOMAIN + "/images/project/501/use.png"));
		ViewGroup shots = (ViewGroup) project.findViewById(R.id.linearlayout_game_screenshots);
		assertEquals(3, shots.getChildCount());
		assertEquals(1, ((ViewGroup) project.findViewById(R.id.linearlayout_game_screenshots2)).getChildCount());
		// Clicking the third screenshot (index 2) must open a pager of 3 images on item 2.
		shots.getChildAt(2).performClick();
		Intent images = shadowOf(project).getNextStartedActivity();
		ViewPager pager = (ViewPager) Robolectric.buildActivity(ImagePagerActivity.class, images).setup().get().findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void buttonHiddenWhenFullOrNotOpenAndProjectDetailsByType() throws Exception {
		PlatformTestSupport.server().reset();
		assertEquals(View.GONE, open(503).findViewById(R.id.invest_bt_line).getVisibility());
		assertEquals(View.GONE, open(504).findViewById(R.id.invest_bt_line).getVisibility());

		Intent it = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailsActivity.class);
		// new Intent(it) copies the intent, so adding type 3 leaves it without a type for the
		// experience case below.
		assertTrue(page(project(new Intent(it).putExtra("type", 3))).startsWith("活期宝介绍"));
		String experience = page(project(it));
		assertTrue(experience.startsWith("体验标说明"));
		// The experience page contains the divider image exactly twice.
		assertEquals(2, StringUtils.countMatches(experience, "src=\"" + DataHandler.DOMAIN + "/images/project/line.png\""));
	}
}
