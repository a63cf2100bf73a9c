/*
 * Drives the points shop screens under Robolectric against the server from PlatformTestSupport. It
 * covers the goods detail's stock and quantity limit, adding and editing addresses, and exchanging
 * goods with the points, stock and records that follow. It also covers the refusals for low stock,
 * low points, no chosen address and an expired login. Most tests reset the server and log in,
 * build an activity, then wait with idleUntil until the reply has filled the views before
 * asserting on text read through the text helper. An exchange leaves DataHandler.update set, so it
 * is cleared after every test to keep the tests independent of order.
 */
package com.quanotix.activity.mhjr;

import static com.quanotix.PlatformTestSupport.dialogSays;
import static com.quanotix.PlatformTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotix.BaseApplication;
import com.quanotix.PlatformTestSupport;
import com.quanotix.activity.LoginActivity;
import com.quanotix.activity.MainActivity2;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.quanotix.fragment.mhjr.PointsRecordsFragment;
import com.quanotix.fragment.mhjr.main.PointsFragmentTest;
import com.quanotix.manager.UserRefreshManager;
import com.quanotix.pulltorefresh.PullToRefreshGridView;
import com.quanotix.yumanjinrong.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsShopTest {
	static {
		// Runs once when the class loads, so server() has been called before any test builds its
		// first activity.
		PlatformTestSupport.server();
	}

	@After
	public void clearUpdateFlag() {
		// exchangeLowersPointsAndStock expects this static flag to be true after an exchange;
		// clearing it after each test stops that value from reaching the next test.
		DataHandler.update = false;
	}

	/**
	 * Reads the text of the TextView with that id under v; a view of another kind fails with a
	 * ClassCastException.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean toast(String text) throws InterruptedException {
		// A toast can only appear after a reply is handled on the main looper, so this keeps
		// idling until the latest toast equals text, and returns false if it never does.
		return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** ActivityUtils.delayFinish waits half a second. */
	private static boolean finishesLater(Activity act) {
		// Moving the looper clock forward runs anything posted with that delay; isFinishing then
		// shows whether the activity asked to close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return act.isFinishing();
	}

	/** The address screen as the goods detail starts it, with its list loaded. */
	private static ActivityController<AddressManageActivity> addresses(String goodsId, String number, int rows) throws Exception {
		// goodsId and the quantity are both passed as String extras.
		ActivityController<AddressManageActivity> c = Robolectric.buildActivity(AddressManageActivity.class,
				new Intent().putExtra("goodsId", goodsId).putExtra("number", number)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.address_list);
		// Waits for the adapter count and the number of laid-out children to both reach rows,
		// because callers then use getChildAt to click a row's radio button.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows));
		return c;
	}

	private static String detailStock(String goodsId) throws Exception {
		// Opens the goods detail for goodsId and waits until the stock line has been filled from
		// the server.
		PointDetailsActivity detail = Robolectric.buildActivity(PointDetailsActivity.class,
				new Intent().putExtra("goodsId", goodsId)).setup().get();
		View root = detail.getWindow().getDecorView();
		assertTrue(idleUntil(() -> text(root, R.id.remainNum).length() > 0));
		// The exchange button bt is enabled exactly when the stock text is not the zero-stock
		// message, and this rule is checked on every call.
		assertEquals(!text(root, R.id.remainNum).equals("库存剩余数量0件"), detail.findViewById(R.id.bt).isEnabled());
		return text(root, R.id.remainNum);
	}

	@Test
	public void soldOutGoodsCannotBeExchanged() throws Exception {
		// After a reset, goods 3 has no stock, so the detail shows zero and detailStock's check
		// also proves the button is disabled.
		PlatformTestSupport.server().reset();
		assertEquals("库存剩余数量0件", detailStock("3"));
	}

	@Test
	public void typedQuantityStopsAtTheMaximum() {
		PointDetailsActivity detail = Robolectric.buildActivity(PointDetailsActivity.class,
				new Intent().putExtra("goodsId", "1")).setup().get();
		TextView quantity = (TextView) detail.findViewById(R.id.add_sub).findViewById(R.id.edt);
		// The field clamps while the text is typed: 25 is above the maximum, so the text becomes
		// 10 and a toast names the limit.
		quantity.setText("25");
		assertEquals("10", quantity.getText().toString());
		assertEquals("亲，数量最大不能超过10哦~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addAndEditAddresses() throws Exception {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		// After the reset the user has one saved address.
		ActivityController<AddressManageActivity> c = addresses("1", "1", 1);
		AddressManageActivity act = c.get();
		ListView list = (ListView) act.findViewById(R.id.address_list);
		assertEquals("北京市朝阳区建国路88号", text(list.getChildAt(0), R.id.address));

		// The add button starts the form with type 1, and the form hides its edit-only section.
		act.findViewById(R.id.add_address).performClick();
		Intent add = shadowOf(act).getNextStartedActivity();
		assertEquals(1, add.getIntExtra("type", 0));
		AddOrEditAddressActivity form = Robolectric.buildActivity(AddOrEditAddressActivity.class, add).setup().get();
		assertEquals(View.GONE, form.findViewById(R.id.editlinearlayout).getVisibility());
		int[] fields = {R.id.receiver, R.id.address, R.id.telphone};
		String[] values = {"王五", "广州市天河区体育西路1号", "13700137000"};
		String[] refusals = {"收货人姓名不能为空", "地址不能为空", "手机号码不能为空"};
		// Each pass presses sure while field i is still empty, expects that field's refusal, then
		// fills it, so the checks run in the order receiver, address, phone.
		for (int i = 0; i < fields.length; i++) {
			form.findViewById(R.id.sure).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			((TextView) form.findViewById(fields[i])).setText(values[i]);
		}
		// With all three fields filled, the add succeeds and the form finishes after its delay.
		form.findViewById(R.id.sure).performClick();
		assertTrue(toast("添加成功"));
		assertTrue(finishesLater(form));

		// Pausing and resuming makes the list reload, so the new address appears as row 1.
		c.pause().resume();
		assertTrue(idleUntil(() -> list.getChildCount() == 2));
		assertEquals("广州市天河区体育西路1号", text(list.getChildAt(1), R.id.address));
		// The row's action button opens the same form for editing: the add section is hidden and
		// the fields are prefilled from the row.
		list.getChildAt(1).findViewById(R.id.action).performClick();
		Intent edit = shadowOf(act).getNextStartedActivity();
		form = Robolectric.buildActivity(AddOrEditAddressActivity.class, edit).setup().get();
		assertEquals(View.GONE, form.findViewById(R.id.addlinearlayout).getVisibility());
		assertEquals("王五", text(form.findViewById(android.R.id.content), R.id.receiver));
		((TextView) form.findViewById(R.id.address)).setText("广州市天河区体育西路2号");
		form.findViewById(R.id.save).performClick();
		assertTrue(toast("修改成功"));

		// After the save, a reload must show the changed address in row 1, still with two rows and
		// not a third.
		c.pause().resume();
		assertTrue(idleUntil(() -> list.getChildCount() == 2
				&& text(list.getChildAt(1), R.id.address).equals("广州市天河区体育西路2号")));
	}

	@Test
	public void exchangeLowersPointsAndStock() throws Exception {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		// Goods 1, quantity 2.
		AddressManageActivity act = addresses("1", "2", 1).get();
		// With no radio button chosen, convert is refused with a toast.
		act.findViewById(R.id.convert).performClick();
		assertEquals("您还没有选择收货地址，请先选择", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) act.findViewById(R.id.address_list);
		// Choosing the first address's radio button lets the exchange go through; the screen then
		// finishes after its delay.
		list.getChildAt(0).findViewById(R.id.rb_left).performClick();
		act.findViewById(R.id.convert).performClick();
		assertTrue(toast("兑换成功"));
		assertTrue(finishesLater(act));
		// After success the flag is set, goods 1 shows 48 in stock, and loginVerify rereads the
		// user, who has 60 points left.
		assertTrue(DataHandler.update);
		assertEquals("库存剩余数量48件", detailStock("1"));
		UserRefreshManager.getInstance().loginVerify();
		assertTrue(idleUntil(() -> BaseApplication.getInstance().getCurrentUser().getAvilablePoint() == 60));
		// The records fragment tagged content lists 18 entries, and row 0 is this exchange: the
		// same goods, 60 points and quantity 2.
		GridView records = PointsFragmentTest.grid(Robolectric.buildActivity(PointsRecordsActivity.class).setup().get()
				.getSupportFragmentManager().findFragmentByTag("content").getView());
		assertTrue(idleUntil(() -> records.getAdapter().getCount() == 18));
		View row = records.getAdapter().getView(0, null, records);
		assertEquals("保温杯", text(row, R.id.name));
		assertEquals("兑换积分60", text(row, R.id.points_num));
		assertEquals("2", text(row, R.id.number));
	}

	@Test
	public void exchangeNeedsStockPointsAndLogin() throws Exception {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		// Each case is a goods id, a quantity and the expected refusal: goods 2 with quantity 3 is
		// more than its stock of 2, and goods 20 with quantity 2 costs more points than the user
		// has.
		String[][] cases = {{"2", "3", "库存不足"}, {"20", "2", "积分不足"}};
		for (String[] c : cases) {
			AddressManageActivity act = addresses(c[0], c[1], 1).get();
			((ListView) act.findViewById(R.id.address_list)).getChildAt(0).findViewById(R.id.rb_left).performClick();
			act.findViewById(R.id.convert).performClick();
			assertTrue(toast(c[2]));
			// A refused exchange leaves the screen open.
			assertFalse(finishesLater(act));
		}
		// Neither refusal changed anything: goods 2 still has 2 in stock and the user still has
		// 120 points.
		assertEquals("库存剩余数量2件", detailStock("2"));
		UserRefreshManager.getInstance().loginVerify();
		assertTrue(idleUntil(() -> BaseApplication.getInstance().getCurrentUser().getAvilablePoint() == 120));

		// more addresses than the screen shows: the ones off screen are looked at too
		for (int i = 0; i < 20; i++) {
			// These go straight into the server's data for user 1001, which makes 21 addresses in
			// all.
			PlatformTestSupport.data().getJSONArray("addresses").add(new com.alibaba.fastjson.JSONObject()
					.fluentPut("id", "39" + i).fluentPut("userId", "1001").fluentPut("address", "地址" + i));
		}
		AddressManageActivity act = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.address_list);
		// The adapter holds 21 entries but fewer rows are laid out; with no radio button chosen,
		// convert must still refuse.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == 21 && list.getChildCount() < 21));
		act.findViewById(R.id.convert).performClick();
		assertEquals("您还没有选择收货地址，请先选择", ShadowToast.getTextOfLatestToast());
		// The reset removes the extra addresses before the login-expiry part.
		PlatformTestSupport.server().reset();

		act = addresses("1", "1", 1).get();
		// With an empty User set as current, the convert request ends in the expired-login dialog,
		// and its positive button leads to LoginActivity.
		BaseApplication.getInstance().setUser(new User());
		((ListView) act.findViewById(R.id.address_list)).getChildAt(0).findViewById(R.id.rb_left).performClick();
		act.findViewById(R.id.convert).performClick();
		assertTrue(idleUntil(() -> dialogSays("登录已过期，请重新登录")));
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exchangeRecordsListAndPage() throws Exception {
		PlatformTestSupport.server().reset();
		PlatformTestSupport.login();
		// Opens the records the way a user does: the points tab, then the top right button.
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		main.findViewById(R.id.main_tab_integral).performClick();
		main.findViewById(R.id.top_right_ll).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PointsRecordsActivity.class.getName(), open.getComponent().getClassName());
		PointsRecordsActivity act = Robolectric.buildActivity(PointsRecordsActivity.class, open).setup().get();
		PointsRecordsFragment records = (PointsRecordsFragment) act.getSupportFragmentManager().findFragmentByTag("content");
		GridView grid = PointsFragmentTest.grid(records.getView());
		// The first page holds 18 records, and a pull up fetches one more, making 19.
		assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 18));
		records.onPullUpToRefresh((PullToRefreshGridView) grid.getParent());
		assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 19));
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("钥匙扣", text(row, R.id.name));
		assertEquals("兑换积分5", text(row, R.id.points_num));
		assertEquals("1", text(row, R.id.number));
		assertEquals("2015-05-20", text(row, R.id.date));
		// The row's button opens the goods detail with that record's goods id, 10.
		row.findViewById(R.id.bt).performClick();
		assertEquals("10", shadowOf(act).getNextStartedActivity().getStringExtra("goodsId"));

		// With an empty user, a fresh records screen finishes itself and starts LoginActivity.
		BaseApplication.getInstance().setUser(new User());
		PointsRecordsActivity expired = Robolectric.buildActivity(PointsRecordsActivity.class, open).setup().get();
		assertTrue(idleUntil(expired::isFinishing));
		assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
	}
}
