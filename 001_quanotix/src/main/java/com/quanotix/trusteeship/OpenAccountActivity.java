/*
 * Loads the user's account-opening data and lets them open a trusteeship account. onResume sends
 * one request while the static isRefresh flag is set. The reply handler checks that four identity
 * fields are filled in. If they are, it keeps the reply and enables the button; if not, it offers
 * AccountInfoActivity. Tapping the button passes the kept reply to IPSManager.sendIPSProcess with
 * business code 100. The plugin's answer arrives in onNewIntent and goes to
 * IPSManager.getIntentFromIPS, which finishes this activity on a recognised result.
 */
package com.quanotix.trusteeship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanotix.BaseApplication;
import com.quanotix.activity.AccountInfoActivity;
import com.quanotix.activity.BaseActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.L;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.UIManager;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开户
 * 
 */
public class OpenAccountActivity extends BaseActivity implements View.OnClickListener {
	/** 确定开户按钮 */
	private Button btnOpen;
	/** 动态数据 */
	private JSONObject initJson;
	/** 如果确认开户后返回 不finish 本activity 那么刷新 开户按钮 */
	public static boolean isRefresh = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_open_account);
		TitleManager.showTitle(this, null, "开户", true, 0,
				R.string.tv_back, 0);
		super.onCreate(savedInstanceState);
	}
	
	
	
	@Override
	protected void init() {
		super.init();
		// init sets the flag so the first onResume loads the data. onResume clears it, so later
		// resumes skip the request unless other code sets the public flag again.
		isRefresh = true;
		btnOpen = (Button) $(R.id.btnOpen);
		btnOpen.setOnClickListener(this);
		
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (isRefresh) {
			sendRequest();
			isRefresh = false;
		}
	}
	
	void sendRequest() {
		// Request type 223 carries the current user's id, so getCurrentUser must return a user
		// here.
		Map<String, String> param = DataHandler.getNewParameters(223);
		param.put("userId", BaseApplication.getInstance().getCurrentUser().getId());
		param.put("app", "1");
		JsonObjectRequest request = new JsonObjectRequest
		(DataHandler.getBuildUrl(param), null, _succ, DataHandler.getEor(fa));
		// A 30-second timeout with zero retries means a slow reply fails once and is not resent.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 
                0, 
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		reque.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOpen://开户
			// initJson stays null until a complete reply has arrived. sendIPSProcess ignores null,
			// so a tap before then does nothing.
			IPSManager.sendIPSProcess(fa , initJson , 100);
			break;
		}
	}
	
	/** 接收后台返回的开户信息 */
	Response.Listener<JSONObject> _succ = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			
			L.v(response.toString());
			// Only error code -1 is handled. Any other reply is logged and otherwise ignored.
			int code = JSONManager.getError(response);
			if (code == -1) {
				
				try {
					//判断资料是否完整
					if (response.get("pIdentNo")==null||response.get("pIdentNo").toString().equals("null"))
						response.put("pIdentNo", "");
					if (response.get("pMobileNo")==null||response.get("pMobileNo").toString().equals("null"))
						response.put("pMobileNo", "");
					if (response.get("pRealName")==null||response.get("pRealName").toString().equals("null"))
						response.put("pRealName", "");
					if (response.get("pEmail")==null||response.get("pEmail").toString().equals("null"))
						response.put("pEmail", "");
					
					if (StringUtils.isNotBlank(response.getString("pIdentNo")) 
							&& StringUtils.isNotBlank(response.getString("pRealName")) 
							&& StringUtils.isNotBlank(response.getString("pEmail"))
							&& StringUtils.isNotBlank(response.getString("pMobileNo"))) {
						initJson = response;
						btnOpen.setEnabled(true);
					} else {

						// If any of the four fields is blank, the button stays as it is and the
						// user is offered the profile screen instead.
						View.OnClickListener _lis = new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								startActivity(new Intent(fa , AccountInfoActivity.class));
							}
						};
						UIManager.getCommonDialog(fa, "您尚未完善个人信息，立即完善？",
								_lis).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The plugin returns here with a new intent. Business code 100 matches the one used by the
		// button, and true finishes this activity after a recognised result.
		IPSManager.getIntentFromIPS(this ,intent , 100 , true);
	}
	
	
}
