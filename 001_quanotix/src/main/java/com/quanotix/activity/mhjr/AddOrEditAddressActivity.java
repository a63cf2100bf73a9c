/*
 * Form for adding or editing a delivery address. The "type" intent extra chooses the mode: 1 shows
 * the add layout, and any other value shows the edit layout pre-filled from the receiver,
 * telphone, address and postcode extras. The sure and save buttons both validate the form, then
 * send one request with the field values. When type is 2, that request also carries the "id"
 * extra. handData shows the server's message and closes the screen after a delay when the error
 * code is -1.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.BaseApplication;
import com.quanotix.activity.BaseActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.ActivityUtils;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.TitleManager;
import com.quanotix.widget.AreaPicker;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrEditAddressActivity extends BaseActivity implements View.OnClickListener {
	private AreaPicker currentArea;
	TextView sure, cancel, save;
	LinearLayout addlinearlayout, editlinearlayout;
	EditText receiver, telphone, address, postcode;
	int type;
	private Handler handData = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jor = (JSONObject) msg.obj;
			try {
				Toast.makeText(AddOrEditAddressActivity.this, jor.getString("msg"), Toast.LENGTH_SHORT).show();
				// A reply without "msg" throws before the error check, so neither the toast nor
				// the finish happens.
				if (JSONManager.getError(jor) == -1) ActivityUtils.delayFinish(AddOrEditAddressActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must come first, because initListener and initData dereference the view fields
		// it fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_or_edit_address);
		initView();
		initListener();
		initData();
		initRequest();
	}

	private void initListener() {
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	private void initData() {
		// A missing extra gives 0, which falls into the edit branch.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			TitleManager.showTitle(this, null, "新增收货人地址", true, 0, R.string.tv_back, 0);
			addlinearlayout.setVisibility(View.VISIBLE);
			editlinearlayout.setVisibility(View.GONE);
		} else {
			TitleManager.showTitle(this, null, "修改收货人地址", true, 0, R.string.tv_back, 0);
			addlinearlayout.setVisibility(View.GONE);
			editlinearlayout.setVisibility(View.VISIBLE);
			receiver.setText(getIntent().getStringExtra("receiver"));
			telphone.setText(getIntent().getStringExtra("telphone"));
			address.setText(getIntent().getStringExtra("address"));
			postcode.setText(getIntent().getStringExtra("postcode"));
		}
	}

	private void initRequest() {

	}

	void initView() {
		currentArea = (AreaPicker) findViewById(R.id.currentArea);
		addlinearlayout = (LinearLayout) findViewById(R.id.addlinearlayout);
		editlinearlayout = (LinearLayout) findViewById(R.id.editlinearlayout);
		sure = (TextView) findViewById(R.id.sure);
		cancel = (TextView) findViewById(R.id.cancel);
		save = (TextView) findViewById(R.id.save);
		receiver = (EditText) findViewById(R.id.receiver);
		telphone = (EditText) findViewById(R.id.telphone);
		address = (EditText) findViewById(R.id.address);
		postcode = (EditText) findViewById(R.id.postcode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sure:
				if (checkEditText()) requestData();
				break;
			case R.id.cancel:
				finish();
				break;
			case R.id.save:
				if (checkEditText()) requestData();
				break;
		}
	}

	/**
	 * Checks receiver, then address, then phone, and toasts only the first empty one. Postcode is
	 * optional. StringUtils.isEmpty tests only for zero length, so a field of spaces passes.
	 */
	public boolean checkEditText() {
		if (StringUtils.isEmpty(receiver.getText().toString())) {
			Toast.makeText(this, "收货人姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(address.getText().toString())) {
			Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(telphone.getText().toString())) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	private void requestData() {
		// The user id comes from the BaseApplication singleton's current user.
		Map<String, String> mp = DataHandler.getNewParameters(214);
		BaseApplication bai = BaseApplication.getInstance();
		mp.put("userId", bai.getCurrentUser().getId());
		mp.put("receiver", receiver.getText().toString());
		mp.put("telphone", telphone.getText().toString());
		mp.put("address", address.getText().toString());
		mp.put("postcode", postcode.getText().toString());
		// Only type 2 sends the record id. Any other type sends no id.
		if (type == 2) mp.put("id", getIntent().getStringExtra("id"));
		DataHandler.sendTrueRequest(reque, mp, this, handData, true);
	}

}
