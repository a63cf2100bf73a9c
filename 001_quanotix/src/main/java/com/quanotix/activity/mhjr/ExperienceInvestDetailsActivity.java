/*
 * Shows the details of an experience-fund investment offer and lets a logged-in user confirm it.
 * Views are bound first, and the details stay hidden while the load box shows its loading state.
 * Clicking the load box sends request 202 through a Volley queue, and initListen routes the reply
 * by its error code to initData, a login dialog or a failure toast. initData fills the text views,
 * keeps the amount and income in fields, and adds or shows the project fragment. The invest button
 * opens a confirmation dialog whose OK sends request 208, after which handBid returns RESULT_OK
 * and closes the screen.
 */
package com.quanotix.activity.mhjr;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.quanotix.activity.BaseActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.quanotix.fragment.mhjr.PeojectDetailsFragment;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;
import com.quanotix.utils.Calculator;
import com.quanotix.view.ExpandableTextView;
import com.quanotix.view.LoadStatusBox;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the invest button, the load box and the share icon, so onClick
 * dispatches on the view id.
 */
public class ExperienceInvestDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	private String TAG = "InvestDetailsActivity";

	/** 详情的json */
	private Map<String, Object> mData;

	/** 页面类型 */
	private int pageType; 

	/** 底部按钮 */
	private Button mButton;

	/** 是否需要刷新 */
	private boolean isUpdate;
	
	/**
	 * 对话框
	 */
	private Dialog mDialog;

	/**
	 * 请求队列
	 */
	private RequestQueue requen;

	/**
	 * 加载框
	 */
	private LoadStatusBox loadbox;
	/**
	 * 标题
	 */
	private TextView invest_details_title;
	/**
	 * 年利率
	 */
	private TextView invest_details_annualRate;
	/**
	 * 期限
	 */
	private TextView invest_details_deadline;
	
	/**
	 * 可用体验金
	 */
	double availableExperienceAmount;
	/**
	 * 可用体验金
	 */
	TextView availableExperienceAmount_tv;
	
	/**
	 * 预期收益
	 */
	double income;
	/**
	 * 预期收益
	 */
	TextView income_tv;
	
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	PeojectDetailsFragment mPeojectDetailsFragment;

	

	boolean inpayment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_experience_invest_details);
		super.onCreate(savedInstanceState);
		
		// 数据加载完成前隐藏详情内容
		findViewById(R.id.invest_details_mc).setVisibility(View.INVISIBLE);
		
		// findViews must run before initListener, because initListener uses mButton, which
		// findViews assigns.
		findViews();
		initListener();
		init();
	}
	

	private void initListener() {
		mButton.setOnClickListener(this);
	}

	@Override
	protected void findViews() {
		invest_details_title = (TextView)findViewById(R.id.invest_details_title);
		invest_details_annualRate = (TextView)findViewById(R.id.invest_details_annualRate);
		invest_details_deadline = (TextView)findViewById(R.id.invest_details_deadline);
		
		((TextView)findViewById(R.id.sample3).findViewById(R.id.expandable_title)).setText("风控审核");
		((ExpandableTextView)findViewById(R.id.sample3).findViewById(R.id.expand_text_view)).setText("　");
		
		
		availableExperienceAmount_tv = (TextView)findViewById(R.id.availableExperienceAmount);
		income_tv = (TextView)findViewById(R.id.income);
		
		mButton = (Button) findViewById(R.id.invest_bt);
	}

	@Override
	protected void init() {
		requen = Volley.newRequestQueue(this);
		loadbox = (LoadStatusBox) findViewById(R.id.loadStatusBox);
		loadbox.setOnClickListener(this);
		// Only puts the box into its loading state; the details request itself is sent from
		// onClick when the load box is clicked.
		loadbox.loading();
	}

	/** 获取详情接口并进行解析 */
	public void setRequest() {
		Map<String, String> p = DataHandler.getParameters(202);
		Object mId = null;
		// 通过getint获取传过来的值，
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mId = bundle.get("borrowId");
		}

		Log.d("way", "**** invest ID " + mId + " ***** pageType: " + pageType
				+ " *****");

		p.put("userId", BaseApplication.getInstance().getCurrentUser().getId()
				+ "");
		// Network failures go to the error listener from DataHandler.getEor, which is given the
		// load box; successful replies go to initListen.
		JsonObjectRequest request = new JsonObjectRequest(
				DataHandler.getBuildUrl(p), null, initListen,
				DataHandler.getEor(this, loadbox));
		requen.add(request);
	}
	

	/** 成功请求后的监听器 */
	private Response.Listener<JSONObject> initListen = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jobj) {
			// The reply's error code picks the branch: -2 means the login has expired, -1 is
			// treated as success, and any other value shows the server message as a toast.
			if (JSONManager.getError(jobj) == -2) {
				UIManager.getLoginDialog(ExperienceInvestDetailsActivity.this, R.string.please_login_expired);
				loadbox.failed();
			} else if (JSONManager.getError(jobj) == -1) {
				initData(jobj);
			} else {
				loadbox.failed();
				Toast.makeText(ExperienceInvestDetailsActivity.this,
						JSONManager.getMsg(jobj), Toast.LENGTH_SHORT).show();
			}
		}
	};


	/** 显示数据 */
	protected void initData(JSONObject jobj) {
		Log.i(TAG, jobj.toString());
		// The content is revealed only here, on a successful reply, undoing the INVISIBLE set in
		// onCreate.
		findViewById(R.id.invest_details_mc).setVisibility(View.VISIBLE);
		loadbox.success();
		mData = JSONManager.getMapForJson(jobj);
		// The map must contain borrowTitle, annualRate and deadline, because toString is called on
		// each value and a missing key gives null.
		TitleManager.showTitle(this, null, mData.get("borrowTitle")
				.toString(), true, 0, R.string.tv_back, 0);
		//标的名称
		invest_details_title.setText(mData.get("borrowTitle").toString());
		
		invest_details_annualRate.setText(mData.get("annualRate").toString()+"%");
		
		invest_details_deadline.setText(mData.get("deadline").toString());
		
		//返回了体验金时显示其金额，否则显示0.00
		if(mData.containsKey("availableExperienceAmount")){
			try {
				// The value is read again from the JSON as a string and parsed, so "1000" becomes
				// 1000.0 and is shown through Calculator.getAmountFromat; if parsing fails, the
				// field keeps its previous value, which is 0.0 on the first load.
				availableExperienceAmount = Double.valueOf(jobj.getString("availableExperienceAmount")) ;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			availableExperienceAmount_tv.setText(Calculator.getAmountFromat(availableExperienceAmount));
		} else {
			availableExperienceAmount_tv.setText("0.00");
		}
		//预期收益
		if(mData.containsKey("personIncome")){
			try {
				income = Double.valueOf(jobj.getString("personIncome")) ;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			income_tv.setText(Calculator.getAmountFromat(income));
		} else {
			income_tv.setText("0.00");
		}

		
		/** 没有可用体验金时隐藏投资按钮 */
			if(availableExperienceAmount <= 0){
				findViewById(R.id.invest_bt_line).setVisibility(View.GONE);
			}
		/** 主要布局生成 */
			/**初始化fragment */
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			// The fragment is created and added only on the first successful load; later loads
			// reuse it with show, so the container never holds two copies.
			if(mPeojectDetailsFragment == null){
				mPeojectDetailsFragment = new PeojectDetailsFragment();
				fragmentTransaction.add(R.id.content, mPeojectDetailsFragment);
			} else {
				fragmentTransaction.show(mPeojectDetailsFragment);
			}
			fragmentTransaction.commit();
	    
	    }

	
	@Override
	protected void onResume() {
		if (DataHandler.update && isUpdate) {
			// Clearing isUpdate makes this reload happen once per request for an update, even
			// while DataHandler.update stays set.
			isUpdate = false;
			loadbox.loading();
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {

		// The current user is read before the switch on every click, so getCurrentUser must return
		// a user for share and load box clicks too.
		User user = BaseApplication.getInstance().getCurrentUser();
		boolean isLogged = user.isLogged();

		switch (view.getId()) {
		case R.id.invest_bt:

			if (!isLogged) {
				UIManager.getLoginDialog(this, R.string.please_login);
				break;
			}

			String content1;
			String content2;
				// Both amounts come from the fields set in initData, so they show 0.00 if the
				// details have not loaded.
				content1 = "确认体验金额" + Calculator.getAmountFromat(availableExperienceAmount);
				content2 = "预期收益" + Calculator.getAmountFromat(income);
				
			mDialog = UIManager.getCommDialog2Content(this,
					R.layout.alertdialog_common_contents,
					R.string.current_sure_invest,
					content1,
					content2,
					R.string.tv_ok, R.string.tv_cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Map<String, String> map = DataHandler
									.getNewParameters(208);
							map.put("userId", BaseApplication
									.getInstance().getCurrentUser().getId()
									+ "");
							// The reply is delivered to handBid, which closes this screen.
							DataHandler.sendTrueRequest(requen, map,
									ExperienceInvestDetailsActivity.this, handBid, true);
							mDialog.dismiss();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			mDialog.show();

			break;
			
		/** 分享 */
		case R.id.top_right_icon4:
			// Uses mData, so sharing works only after initData has run; the link carries the
			// borrow id and the current user's name as the recommender.
			setShareManager(
					null,
					DataHandler.DOMAIN + "/app/shareBid?bidId=" + mData.get("borrowId").toString()
							+ "&recommend="
							+ BaseApplication.getInstance().getCurrentUser().getUsername(),
					mData.get("borrowTitle").toString(), "优质标推荐在不投就晚了");
			
			break;
			
		case R.id.loadStatusBox:
			// Clicking the load box is what sends the details request, and it is also how a failed
			// load is retried.
			setRequest();
			break;
		}
	}

	private Handler handBid = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message posted to this handler counts as success: the caller gets RESULT_OK, a
			// toast is shown and the activity finishes.
			setResult(RESULT_OK);
			ToastManager.showShort(ExperienceInvestDetailsActivity.this, "体验成功");
			finish();
		};
	};
}
