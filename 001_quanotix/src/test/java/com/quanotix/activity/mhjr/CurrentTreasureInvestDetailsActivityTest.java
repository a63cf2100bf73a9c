package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.dialogSays;
import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.LoginActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.quanotix.trusteeship.OpenAccountActivity;
import com.quanotix.yumanjinrong.R;
import com.tordeza.p2p.activity.StartInitActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CurrentTreasureInvestDetailsActivityTest {
	static {
		PlatformTestSupport.server();
	}

	private static CurrentTreasureInvestDetailsActivity open() throws InterruptedException {
		CurrentTreasureInvestDetailsActivity act = Robolectric.buildActivity(CurrentTreasureInvestDetailsActivity.class).setup().get();
		assertTrue(idleUntil(() -> act.findViewById(R.id.invest_details_mc).getVisibility() == View.VISIBLE));
		return act;
	}

	private static String text(CurrentTreasureInvestDetailsActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProductAndSendsTheInvestToThePlugin() throws Exception {
		PlatformTestSupport.server().reset();
		CurrentTreasureInvestDetailsActivity act = open();
		assertEquals("活期宝", text(act, R.id.invest_details_title));
		assertEquals("6.5%", text(act, R.id.invest_details_annualRate));
		assertEquals("0.00", text(act, R.id.amount));
		act.findViewById(R.id.invest_bt).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("登录", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		PlatformTestSupport.login();
		act = open();
		assertEquals("4500.50元", text(act, R.id.amount));
		act.findViewById(R.id.add_tv).performClick();
		CurrentTreasureInvestDetailsActivity shown = act;
		act.findViewById(R.id.invest_bt).performClick();
		assertTrue(idleUntil(() -> shadowOf(shown).peekNextStartedActivity() != null));
		Intent plugin = shadowOf(act).getNextStartedActivity();
		assertEquals(StartInitActivity.class.getName(), plugin.getComponent().getClassName());
		assertEquals(104, plugin.getIntExtra("busiCode", 0));
		assertEquals("2.00", plugin.getStringExtra("pTrdAmt"));
		assertEquals("6021880000000001", plugin.getStringExtra("pUserAccCode"));
		assertEquals("808801", plugin.getStringExtra("pMerCode"));
	}

	@Test
	public void investRecordsPageThrough204() throws Exception {
		CurrentTreasureInvestDetailsActivity act = open();
		act.findViewById(R.id.borrower_records_bill).performClick();
		Intent records = shadowOf(act).getNextStartedActivity();
		assertEquals(CurrentTreasureRecordBidActivity.class.getName(), records.getComponent().getClassName());
		CurrentTreasureRecordBidActivity list = Robolectric.buildActivity(CurrentTreasureRecordBidActivity.class, records).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(idleUntil(() -> list.mAdpater.getCount() == 18));
		View row = list.mAdpater.getView(0, null, list.mListView);
		assertEquals("zhangsan", ((TextView) row.findViewById(R.id.item_borrower_records_bill_person)).getText().toString());
		list.onPullUpToRefresh(list.mpull);
		assertTrue(idleUntil(() -> list.mAdpater.getCount() == 24));
	}

	@Test
	public void investWithoutTrusteeshipAccountOffersToOpenOne() throws Exception {
		User lisi = JSON.parseObject("{'id':'1002','username':'lisi'}", User.class);
		lisi.setPwd(DataHandler.encrypt3DES("lisi8888"));
		BaseApplication.getInstance().setUser(lisi);
		CurrentTreasureInvestDetailsActivity act = open();
		assertEquals("0.00元", text(act, R.id.amount));
		act.findViewById(R.id.invest_bt).performClick();
		assertTrue(idleUntil(() -> dialogSays("检测到您尚未开户，立即开户？")));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(OpenAccountActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
