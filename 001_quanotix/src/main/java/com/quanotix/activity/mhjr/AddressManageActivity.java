/*
 * Lists the user's delivery addresses for single choice and exchanges a goods item for delivery to
 * the chosen address. The list is fetched on each onResume and on an OK result, so it reloads
 * after returning from AddOrEditAddressActivity. handData replaces the adapter contents with the
 * parsed "list" and keeps the same list in temp. The convert button requires a selection from
 * getSelecUser, then sends the address id with the goodsId and number intent extras.
 * handConvertData shows the server's message, opens the login dialog on error -2, and on -1 sets
 * DataHandler.update and closes the screen after a delay.
 */
package com.quanotix.activity.mhjr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quanotix.BaseApplication;
import com.quanotix.activity.BaseActivity2;
import com.quanotix.adapter.mhyr.AddressManageAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.Address;
import com.quanotix.manager.ActivityUtils;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.UIManager;
import com.quanotix.utils.GetAssets;
import com.quanotix.yumanjinrong.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageActivity extends BaseActivity2 {

	ListView lv;
	TextView addAddress;
	Button convert;

	private AddressManageAdapter adapter;
	/**
	 * Passed to the adapter so that it can trigger a redraw by sending a message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Same order as the adapter rows. getSelecUser relies on this to map a row position to an
	 * address.
	 */
	List<Address> temp;
	private Handler handData = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jor = (JSONObject) msg.obj;
			try {
				temp = JSON.parseArray(jor.getJSONArray("list").toString(), Address.class);
				adapter.clear();
				adapter.addAll(temp);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	private Handler handConvertData = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jor = (JSONObject) msg.obj;
			try {
				Toast.makeText(AddressManageActivity.this, jor.getString("msg"), Toast.LENGTH_SHORT).show();
				if (JSONManager.getError(jor) == -2) {
					UIManager.getLoginDialog(AddressManageActivity.this, R.string.please_login_expired);
				} else if (JSONManager.getError(jor) == -1) {
					DataHandler.update = true;
					ActivityUtils.delayFinish(AddressManageActivity.this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		lv = (ListView) findViewById(R.id.address_list);
		adapter = new AddressManageAdapter(this, handler);
		lv.setAdapter(adapter);
		// Single choice mode lets one row be selected at a time.
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		addAddress = (TextView) findViewById(R.id.add_address);
		convert = (Button) findViewById(R.id.convert);
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestData();
	}

	/**
	 * Feeds a bundled asset file through handData with what 200, as if it were a server reply.
	 */
	public void requestDataWithTest() {
		Message msg = Message.obtain();
		msg.what = 200;
		String json = GetAssets.getFromAssets("addressmanagelist.txt", this);
		try {
			msg.obj = (new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handData.sendMessage(msg);
	}

	private void initListener() {
		addAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Value 1 under the "type" key opens the add/edit screen in add mode.
				map.put(type, 1);
				UIManager.switcher(AddressManageActivity.this, AddOrEditAddressActivity.class, map);
			}
		});
		convert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getSelecUser() != null) {
					requestDataConvert();
				} else {
					Toast.makeText(AddressManageActivity.this, "您还没有选择收货地址，请先选择", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Intent extra key read by AddOrEditAddressActivity to choose between add and edit.
	 */
	public static final String type = "type";
	public static final int addAskCode = 2185;
	public static final int editAskCode = 2456;

	@Override
	protected void onPreActionBar() {
		setActivityTitle(R.string.address_sure);
		setRightMenuMode(CustomeMode);
	}

	private void requestDataConvert() {
		// Sends the chosen address id along with the goodsId and number extras this screen was
		// started with.
		Map<String, String> mp = DataHandler.getNewParameters(217);
		BaseApplication ba = (BaseApplication) getApplication();
		mp.put("userId", ba.getCurrentUser().getId() + "");
		mp.put("addressId", getSelecUser().getId());
		mp.put("goodsId", getIntent().getStringExtra("goodsId"));
		mp.put("exchangeNum", getIntent().getStringExtra("number") + "");
		DataHandler.sendTrueRequest(requen, mp, this, handConvertData, true);
	}

	String no;
	Address selectUser;

	private void requestData() {
		Map<String, String> mp = DataHandler.getNewParameters(213);
		BaseApplication ba = (BaseApplication) getApplication();
		mp.put("userId", ba.getCurrentUser().getId() + "");
		DataHandler.sendTrueRequest(requen, mp, this, handData, true);
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent it) {
		// The request code is ignored, so any OK result reloads the list.
		if (resultCode == Activity.RESULT_OK) {
			requestData();
		}
	}

	/**
	 * Returns the address whose row has rb_left checked, binding row i afresh (rows off screen have
	 * no child view) and pairing it with temp entry i. Returns null when none is checked.
	 */
	public Address getSelecUser() {
		int j = lv.getCount();
		for (int i = 0; i < j; i++) {
			View v = adapter.getView(i, null, lv);
			RadioButton rdoBtn = (RadioButton) v.findViewById(R.id.rb_left);
			if (rdoBtn.isChecked()) {
				selectUser = temp.get(i);
				return selectUser;
			}
		}
		return null;
	}
}
