/*
 * Shows one product's details and lets a logged-in user invest in it. The load box starts out
 * loading, and a tap on it calls setRequest, which sends request 203 with the user id. initListen
 * routes the reply by error code: -1 fills the title, rate and amount through initData, -2 shows
 * the expired-login dialog, and any other code shows the server message. The resulting mData map
 * is passed to the project-details and bid-record screens. The invest button sends request 16 with
 * the chosen amount through TrusteeshipMgr.
 */
package com.quanotix.activity.mhjr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.activity.BaseActivity2;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.UIManager;
import com.quanotix.trusteeship.IPSManager;
import com.quanotix.trusteeship.TrusteeshipMgr;
import com.quanotix.utils.Calculator;
import com.quanotix.view.AddAndSubView;
import com.quanotix.view.LoadStatusBox;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

import org.json.JSONObject;

public class CurrentTreasureInvestDetailsActivity extends BaseActivity2 implements View.OnClickListener{

	private String TAG = "InvestDetailsActivity";
	private TextView invest_details_title, invest_details_annualRate,amount;

	private Map<String, Object> mData;
	private RequestQueue requen;
	private LoadStatusBox loadbox;

	AddAndSubView add_sub;
	private Button mButton;
	/**
	 * Static and never changed in this class. It is written into the extras bundle and into mData
	 * under "type".
	 */
	static int type = 3;
	private int pageType;
	/**
	 * Set after a bid is sent, so that onResume can put the page back into loading once the user
	 * returns.
	 */
	private boolean isUpdate;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_current_treasure_invest_details);
		super.onCreate(savedInstanceState);
		// The details area stays hidden until initData handles a successful reply.
		findViewById(R.id.invest_details_mc).setVisibility(View.INVISIBLE);
		findViews();
		initListener();
		init();
	}

	private void initListener() {
		findViewById(R.id.project_details_tv).setOnClickListener(this);
		findViewById(R.id.borrower_records_bill).setOnClickListener(this);
		mButton.setOnClickListener(this);
	}

	@Override
	protected void onPreActionBar() {

	}

	protected void findViews() {
		invest_details_title = (TextView) findViewById(R.id.invest_details_title);
		invest_details_annualRate = (TextView) findViewById(R.id.invest_details_annualRate);
		amount = (TextView) findViewById(R.id.amount);
		mButton = (Button) this.findViewById(R.id.invest_bt);
		add_sub = (AddAndSubView) findViewById(R.id.add_sub);
	}

	protected void init() {
		add_sub.setNum(1L);
		requen = Volley.newRequestQueue(this);
		loadbox = (LoadStatusBox)findViewById(R.id.loadStatusBox);
		loadbox.setOnClickListener(this);
		loadbox.loading();

	}

	public void setRequest() {
		Map<String, String> p = DataHandler.getParameters(203);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The request parameters built below do not include this value.
			bundle.putInt("type", type);
		}
		p.put("userId", BaseApplication.getInstance().getCurrentUser().getId() + "");
		JsonObjectRequest request = new JsonObjectRequest(
				DataHandler.getBuildUrl(p), null, initListen,
				DataHandler.getEor(this, loadbox));
		requen.add(request);
	}

	private Response.Listener<JSONObject> initListen = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jobj) {

			// A code of -2 means the login expired and -1 means success. Any other code is treated
			// as a failure and its message is shown.
			if (JSONManager.getError(jobj) == -2) {
				UIManager.getLoginDialog(CurrentTreasureInvestDetailsActivity.this,
						R.string.please_login_expired);
				loadbox.failed();
			} else if (JSONManager.getError(jobj) == -1) {
				initData(jobj);
			} else {
				loadbox.failed();
				Toast.makeText(CurrentTreasureInvestDetailsActivity.this,
						JSONManager.getMsg(jobj), Toast.LENGTH_SHORT).show();
			}

		}
	};

	protected void initData(JSONObject jobj) {
		Log.i(TAG, jobj.toString());

		findViewById(R.id.invest_details_mc).setVisibility(View.VISIBLE);

		loadbox.success();
		mData = JSONManager.getMapForJson(jobj);
		// Adds type so it travels with mData to the screens opened from onClick.
		mData.put("type", type);
		setActivityTitle(mData.get("borrowTitle").toString());

		invest_details_title.setText(mData.get("borrowTitle").toString());
		invest_details_annualRate.setText(mData.get("annualRate").toString()
				+ "%");
		// A missing amount key would make toString throw, so 0.00 is shown instead.
		if (mData.containsKey("amount")) {
			
			amount.setText(Calculator.getAmountFromat(mData.get("amount").toString()));
		}else{
			amount.setText("0.00");
		}
	}

	@Override
	protected void onResume() {

		// Goes back to loading only after a bid sent from this screen while DataHandler.update is
		// set. Clearing the flag makes this happen once per bid.
		if (DataHandler.update && isUpdate) {
			isUpdate = false;
			loadbox.loading();
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		User user = BaseApplication.getInstance().getCurrentUser();
		boolean isLogged = user.isLogged();
		switch (v.getId()) {
		case R.id.project_details_tv:
			UIManager.switcher(CurrentTreasureInvestDetailsActivity.this,
					ProjectDetailsActivity.class, mData);
			break;
		case R.id.borrower_records_bill:
			UIManager.switcher(CurrentTreasureInvestDetailsActivity.this, CurrentTreasureRecordBidActivity.class,
					mData);
			break;
		case R.id.invest_bt:
			
			// Only investing needs a login; the two record buttons work without one.
			if (!isLogged) {
				UIManager.getLoginDialog(CurrentTreasureInvestDetailsActivity.this,
						R.string.please_login);
				return;
			}
			Map<String, String> map = DataHandler
					.getNewParameters("16");
			map.put("userId", BaseApplication.getInstance().getCurrentUser()
					.getId()
					+ "");
			// The amount is the whole number held by add_sub, which init starts at 1.
			map.put("amount", add_sub.getNum()+ "");
			
			// Nothing is sent when trusteeship is disabled, and isUpdate then stays false.
			if (TrusteeshipMgr.isEnable()) {
				TrusteeshipMgr.bidInvest( this,requen, map);
				isUpdate = true;
			}
			break;
		// Tapping the load box is the only place the details request is sent.
		case R.id.loadStatusBox:
			setRequest();
			break;
		default:
			break;
		}

		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Hands the returning intent to IPSManager with code 104.
		IPSManager.getIntentFromIPS(this, intent, 104, true);
	}
}
