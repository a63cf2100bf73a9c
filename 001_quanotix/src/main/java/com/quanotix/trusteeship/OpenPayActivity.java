/*
 * Collects real name, ID number, email and phone to open a third-party trusteeship account. init
 * requests the user's stored details with request type "3", and a Handler fills the four fields
 * from the reply. The OK button checks that every field is non-empty and then sends the values
 * with request type "201" through PayManager.sendProcessToPay. Both requests go through this
 * activity's own Volley queue, created in onCreate.
 */
package com.quanotix.trusteeship;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.activity.BaseActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

import org.json.JSONObject;

public class OpenPayActivity extends BaseActivity implements View.OnClickListener {

	/** 确定按钮 **/
	private Button bnOK;
	/** 真实姓名 **/
	private EditText edtRealname;
	/** 身份证号 **/
	private EditText edtIdNo;
	/** 邮箱 **/
	private EditText edtEmail;
	/** 手机号码 **/
	private EditText edtPhone1;
	private RequestQueue requen;
	private FragmentActivity act = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_open_pay);
		// requen is created here and used by both the details request in init and the submit in
		// gotoOpen.
		requen = Volley.newRequestQueue(act);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(this, null, "开通第三方托管账户", true, 0, R.string.tv_back,
				0);
		// The left area of the title bar works as the back button.
		LinearLayout ll = (LinearLayout) findViewById(R.id.top_left_ll);
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenPayActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void findViews() {
		bnOK = (Button) findViewById(R.id.bn_ok);
		edtRealname = (EditText) findViewById(R.id.edt_realname);
		edtIdNo = (EditText) findViewById(R.id.edt_idNo);
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtPhone1 = (EditText) findViewById(R.id.edt_phone1);
		bnOK.setOnClickListener(this);
	}

	@Override
	protected void init() {
		Map<String, String> param = DataHandler.getParameters("3");
		param.put("id", BaseApplication.getInstance().getCurrentUser().getId());
		// The Handler belongs to the thread that creates it. handleMessage reads msg.obj as the
		// reply text and fills the fields from email, realName, idNo and cellPhone1. Any exception
		// stops the filling at that point, leaves the remaining fields unchanged, and is only
		// logged.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject jo;
				try {
					jo = new JSONObjectForNull(msg.obj.toString());
					edtEmail.setText(jo.getString("email"));
					edtRealname.setText(jo.getString("realName"));
					edtIdNo.setText(jo.getString("idNo"));
					edtPhone1.setText(jo.getString("cellPhone1"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		DataHandler.sendPostRequest(requen, param, act, handler, true, true);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_ok:
			requestCommit();
			break;
		}
	}

	private void requestCommit() {
		// Fields are checked in the order name, ID, email, phone. The first empty one gets a toast
		// and focus, and nothing is sent. For example, a filled name with an empty ID stops at the
		// ID field. Only emptiness is checked, so text made only of spaces passes.
		if (TextUtils.isEmpty(edtRealname.getText())) {
			ToastManager.showShort(act, "请输入真实姓名");
			edtRealname.requestFocus();
		} else if (TextUtils.isEmpty(edtIdNo.getText())) {
			ToastManager.showShort(act, "请输入身份证号");
			edtIdNo.requestFocus();
		} else if (TextUtils.isEmpty(edtEmail.getText())) {
			ToastManager.showShort(act, "请输入邮箱");
			edtEmail.requestFocus();
		} else if (TextUtils.isEmpty(edtPhone1.getText())) {
			ToastManager.showShort(act, "请输入手机号码");
			edtPhone1.requestFocus();
		} else {
			gotoOpen();
		}
	}

	private void gotoOpen() {
		// Request type "201" carries the current user's id plus the four values exactly as typed.
		Map<String, String> param = DataHandler.getParameters("201");
		param.put("userId", BaseApplication.getInstance().getCurrentUser().getId());
		try {
			param.put("realName", edtRealname.getText().toString());
			param.put("idNo", edtIdNo.getText().toString());
			param.put("cellPhone1", edtPhone1.getText().toString());
			param.put("email", edtEmail.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		PayManager.sendProcessToPay(act, requen, param, "开户", true);
	}
}
