/*
 * Shows the details of one loan listing fetched from the server, and sends the main button to a
 * screen chosen by the page type in the launching intent. onCreate runs findViews and then init,
 * which reads the page type, labels the button and puts the load box in its loading state. A tap
 * on the load box calls setRequest, whose response listener passes a successful payload to
 * initData. initData fills mData, which the click handlers pass on to the next screen, and it may
 * start a countdown in which a Timer thread posts a message every second to a main-thread Handler
 * that decrements daterange. onDestroy cancels that Timer.
 */
package com.quanotix.activity.mhjr;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.activity.BaseActivity2;
import com.quanotix.activity.BorrowBillActivity;
import com.quanotix.activity.BorrowerRecordBidActivity;
import com.quanotix.activity.CertificatePreviewActivity;
import com.quanotix.activity.CheckInfoActivity;
import com.quanotix.activity.FinancialBillsActivity;
import com.quanotix.activity.ProudRecordActivity;
import com.quanotix.adapter.AuditSubjectAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.PersonUtils;
import com.quanotix.manager.UIManager;
import com.quanotix.utils.Calculator;
import com.quanotix.utils.DountProgressUtils;
import com.quanotix.view.DonutProgress;
import com.quanotix.view.ExpandableTextView;
import com.quanotix.view.LoadStatusBox;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资详情页
 * 
 */
public class InvestDetailsActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Intent extra key for the page type; without extras pageType stays 0, the investor view
	 * (PAGE_TYPE_DEFAULT).
	 */
	public static final String PAGE_TYPE = "page_type";
	
	/**进入投资页面**/
	public static final int PAGE_TYPE_DEFAULT = 0;
	
	/**借款人借款审核详情**/
	public static final int PAGE_TYPE_BORROW_REVIEW = 1;
	
	/**借款人借款资料详情**/
	public static final int PAGE_TYPE_BORROW_DATA = 2;
	
	/**借款人借款账单详情**/
	public static final int PAGE_TYPE_BORROW_BILL = 3;
	
	/**理财人借款账单详情**/
	public static final int PAGE_TYPE_FINANCIAL_BILL = 4;
	
	/** 控件初始化 **/
	private TextView invest_details_title, invest_details_money,
			invest_details_annualRate, invest_details_deadline,invest_details_paymentMode,invest_details_remainTime;
	private DonutProgress invest_progress;
	private ImageView invest_details_borrowtype;
	private AuditSubjectAdapter auditSubjectAdapter;
	/**
	 * Funding progress parsed from "schedules"; at 100 the button row is hidden, except on the
	 * borrower bill page.
	 */
	int schedule;
	TextView avialable_amount;
	TextView project_type_tv;
	TextView minAmount;
	private Button mButton;
	private String TAG = "InvestDetailsActivity";
	
	long start_invest_time;
	private Date remainDate;
	private Timer timer;
	/**
	 * Seconds left on the countdown; the handler shows it and then decrements it once per tick.
	 */
	private long daterange;
	private Handler handler;
	
	private LoadStatusBox loadbox;
	private RequestQueue requen;
	/**
	 * Set after the tender screen opens, so onResume reloads only once, on the return from that
	 * screen.
	 */
	private boolean isUpdate;

	private int pageType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist when the base onCreate runs.
		setContentView(R.layout.activity_invest_details);
		super.onCreate(savedInstanceState);
		// The content stays hidden until initData gets a successful response and shows it.
		findViewById(R.id.invest_details_mc).setVisibility(View.INVISIBLE);
		findViews();
		init();
	}

	@Override
	protected void onPreActionBar() {
		// Share mode needs a link, which initData supplies later through setShareManager.
		setRightMenuMode(ShareMode);
	}

	boolean inpayment;

	/**
	 * find控件
	 */
	protected void findViews() {
		invest_details_title = (TextView) findViewById(R.id.invest_details_title);
		invest_details_money = (TextView) findViewById(R.id.invest_borrow_money);
		invest_details_annualRate = (TextView) findViewById(R.id.invest_details_annualRate);
		invest_details_deadline = (TextView) findViewById(R.id.invest_details_deadline);
		invest_details_paymentMode = (TextView) findViewById(R.id.invest_details_paymentMode);
		invest_details_remainTime = (TextView) findViewById(R.id.invest_details_remainTime);
		invest_progress = (DonutProgress) findViewById(R.id.invest_progress);
		invest_details_borrowtype = (ImageView) findViewById(R.id.invest_details_borrowtype);
		findViewById(R.id.project_details_tv).setOnClickListener(this);
		findViewById(R.id.borrower_records_bill).setOnClickListener(this);
		findViewById(R.id.proud_records).setOnClickListener(this);
		mButton = (Button)findViewById(R.id.invest_bt);
		
		
		((TextView)findViewById(R.id.sample3).findViewById(R.id.expandable_title)).setText("风控审核");
		((ExpandableTextView)findViewById(R.id.sample3).findViewById(R.id.expand_text_view)).setText("　");
		avialable_amount = (TextView) findViewById(R.id.avialable_amount);
		project_type_tv = (TextView) findViewById(R.id.project_type_tv);
		minAmount = (TextView) findViewById(R.id.minAmount);
	}

	/**
	 * 初始化
	 */
	protected void init() {
		// Both borrower review and borrower data use the data label, and both bill types use the
		// bill label; the investor view keeps the label from the layout.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			pageType = bundle.getInt(PAGE_TYPE);
		}
		switch (pageType) {
		case PAGE_TYPE_BORROW_REVIEW:
			mButton.setText(R.string.invest_detail_btn_data);
			break;
		case PAGE_TYPE_BORROW_DATA:
			mButton.setText(R.string.invest_detail_btn_data);
			break;
		case PAGE_TYPE_BORROW_BILL:
			mButton.setText(R.string.invest_detail_btn_bill);
			break;
		case PAGE_TYPE_FINANCIAL_BILL:
			mButton.setText(R.string.invest_detail_btn_bill);
			break;
		default:
			break;
		}

		requen = Volley.newRequestQueue(this);
		loadbox = (LoadStatusBox) findViewById(R.id.loadStatusBox);
		loadbox.setOnClickListener(this);
		// From here the data request only runs when the load box is tapped, through onClick.
		loadbox.loading();
	}

	/**
	 * 网络请求
	 */
	public void setRequest() {
		// A missing borrowId extra leaves borrowId null, and the concatenation then sends the text
		// "null".
		Map<String, String> param = DataHandler.getParameters("11");
		Bundle bundle = getIntent().getExtras();
		Object borrowId = null;
		if ( bundle != null){
			borrowId = bundle.get("borrowId");
		}
		Log.d("way", "**** invest ID " + borrowId + " ***** pageType: " + pageType + " *****");
		param.put("borrowId",""+ borrowId);
		param.put("userId", BaseApplication.getInstance().getCurrentUser().getId()+"");
		JsonObjectRequest re = new JsonObjectRequest(DataHandler.getBuildUrl(param), null,
				initListen, DataHandler.getEor(InvestDetailsActivity.this,
						loadbox));
		requen.add(re);
	}

	private Response.Listener<JSONObject> initListen = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject arg0) {
			// -2 means the login has expired, -1 means success, and any other code counts as a
			// failure, shown with the server's message.
			if (JSONManager.getError(arg0) == -2) {
				UIManager.getLoginDialog(InvestDetailsActivity.this,
						R.string.please_login_expired);
				loadbox.failed();
			} else if (JSONManager.getError(arg0) == -1) {
				initData(arg0);
			} else {
				loadbox.failed();
				Toast.makeText(InvestDetailsActivity.this,
						JSONManager.getMsg(arg0), Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected void initData(JSONObject arg0) {
		
		Log.i(TAG, arg0.toString());
		findViewById(R.id.invest_details_mc).setVisibility(View.VISIBLE);
		loadbox.success();
		mData = JSONManager.getMapForJson(arg0);
		// The lowercase borrowid is copied into borrowId as a string, which the share link reads
		// later; type is fixed at 2 in the map passed to the next screens.
		mData.put("borrowId", mData.get("borrowid").toString());
		mData.put("type", 2);
		JSONManager.setMapDef(mData, "CBOAuditDetails", "");
		invest_details_title.setText(mData.get("borrowTitle").toString() + "-"
				+ mData.get("no").toString());
		setActivityTitle(mData.get("borrowTitle").toString());
		ImageManager.getInstance().displayImage(
				PersonUtils
						.getImgPath(mData.get("borrowtype").toString()),
				invest_details_borrowtype,
				ImageManager.getNewsHeadOptions());
		if (pageType == PAGE_TYPE_BORROW_REVIEW){
			findViewById(R.id.invest_progress_mc).setVisibility(View.GONE);
		}
		schedule = PersonUtils.getSchedule(mData.get("schedules")
				.toString());
		// A fully funded listing hides the button, except on the borrower bill page, where the
		// button opens the bill.
		if (schedule == 100 && pageType != PAGE_TYPE_BORROW_BILL) {
			findViewById(R.id.invest_bt_line).setVisibility(View.GONE);
		}
		int borrowStatus = (Integer) mData.get("borrowStatus");
		PersonUtils.getborrowStatus(getResources(),
				(Integer) mData.get("borrowStatus"));
		// A listing with start_invest_time is a presale: its button row is hidden and the donut is
		// left for the countdown to fill. Statuses 4 and 5 use the payment style of the donut.
		if (mData.containsKey("start_invest_time")) {
			findViewById(R.id.invest_bt_line).setVisibility(View.GONE);
		} else {
			if (borrowStatus == 4 || borrowStatus == 5) {
				DountProgressUtils.setProgressTopAndBottomAttributePayment(
						this, invest_progress, schedule, borrowStatus);
				
			} else {
				DountProgressUtils.setProgressTopAndBottomAttribute(this,
						invest_progress, schedule, inpayment);
			}
		}
		
		try {
			// Amounts are read as doubles from the raw JSON, not from mData, before formatting; if
			// the key is missing the text is left unchanged.
			invest_details_money.setText(Calculator.getAmountFromat(arg0.getDouble("borrowAmount")));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 标准年化率
		invest_details_annualRate.setText(mData.get("annualRate")
				.toString()
				+ "%");
		// 期限
		invest_details_deadline.setText(mData.get("deadline").toString());
		// 还款方式
		invest_details_paymentMode.setText(mData.get("paymentMode").toString());
		// 起投金额
		if (mData.containsKey("minAllowInvestAmount")) {
			try {
				minAmount.setText(Calculator.getAmountFromat(arg0.getDouble("minAllowInvestAmount")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			minAmount.setText("0.00");
		}
		boolean hide = false;
		// The countdown runs only while funding is below the donut's maximum and the status is 3
		// or lower. For example, schedule 60 with status 2 counts down, while any status of 4 or
		// more hides the timer.
		if (schedule < invest_progress.getMax()
				&& borrowStatus <= 3) {  //还款中status不能计时.
			hide = false;
		} else {
			hide = true;
		}

		// 倒计时
		if (hide || pageType == PAGE_TYPE_BORROW_REVIEW){
			findViewById(R.id.invest_details_remainTime_mc).setVisibility(View.GONE);
		}else {
			dateHandler();
		}
		
		ExpandableTextView expTv3 = (ExpandableTextView)findViewById(R.id.sample3).findViewById(R.id.expand_text_view);
		// The review page gets an empty block, and other pages get the audit details, which are ""
		// when the server sent none.
		if (pageType == PAGE_TYPE_BORROW_REVIEW){
			expTv3.setHtmlText(Html.fromHtml("<div></div>"));
		}else{
			expTv3.setHtmlText(Html.fromHtml("<div style=\"color:#333333\">" +
					mData.get("CBOAuditDetails").toString() + "</div>"));
		}
		
		if (pageType == PAGE_TYPE_BORROW_REVIEW){
			findViewById(R.id.borrower_records_bill_mc).setVisibility(View.GONE);
		}

		mButton.setOnClickListener(this);
		// The share link is built from the listing id and the current user's username.
		setShareManager(
				null,
				DataHandler.DOMAIN + "/app/shareBid?bidId="
						+ mData.get("borrowId").toString() + "&recommend="
						+ BaseApplication.getInstance().getCurrentUser().getUsername(),
				mData.get("borrowTitle").toString(),
				"优质标推荐在不投就晚了");
		// A missing key shows "0.00" instead of leaving the layout's own text.
		if (mData.containsKey("availableInvestAmount")) {
			try {
				avialable_amount.setText(Calculator.getAmountFromat(arg0.getDouble("availableInvestAmount")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			avialable_amount.setText("0.00");
		}
		if (mData.containsKey("bid_cat")) {
			project_type_tv.setText(mData.get("bid_cat").toString());
		}else{
			project_type_tv.setText("");
		}
		
	}

	private void dateHandler() {
		// The null check stops a second Timer from starting when initData runs again after a
		// reload.
		if (timer == null) {
			Calendar cal = Calendar.getInstance();
			try {
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
				// start_invest_time takes precedence over remainTime. A parse failure is swallowed
				// and remainDate stays null; the timer then starts with daterange at 0, so its
				// first tick shows overdue and cancels the timer.
				if (mData.containsKey("start_invest_time")) {
					remainDate = sdf
							.parse(mData.get("start_invest_time")
									.toString());
				} else {
					remainDate = sdf.parse(mData.get("remainTime")
							.toString());
				}
			} catch (Exception e) {
			}
			Date curDate = new Date();// 获取当前时间
			if (remainDate != null) {
				cal.setTime(curDate);
				Date curTime = cal.getTime();
				cal.setTime(remainDate);
				Date remainTime = cal.getTime();
				// Milliseconds become whole seconds, truncated; for example, 90500 ms gives 90.
				daterange = (long) ((remainTime.getTime() - curTime.getTime()) * 0.001);
				// If the deadline has already passed, the method shows overdue and returns before
				// any Handler or Timer is created, so timer stays null.
				if (daterange <= 0) {
					invest_details_remainTime
							.setText(getString(R.string.overdue));
					if (mData.containsKey("start_invest_time")) {
						DountProgressUtils
								.setProgressTopAndBottomAttributePreSell(this,
										invest_progress,
										getString(R.string.overdue));
					}
					findViewById(R.id.invest_bt_line).setVisibility(
							View.GONE);
					return;
				}
			}

			// The Handler is made on the main thread, so handleMessage can update views; the
			// TimerTask runs on the Timer's own thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (daterange <= 0) { // 倒计时结束
						findViewById(R.id.invest_bt_line).setVisibility(
								View.GONE);
						invest_details_remainTime
								.setText(getString(R.string.overdue));
						timer.cancel();
					} else {
						// For example, daterange 93784 gives day 1, hour 2, minute 3 and seconds
						// 4, so the text is "1天2时3分4秒" and the donut shows "1天".
						long day = daterange / (24 * 60 * 60);
						long minute = (daterange / 60) % 60;
						long hour = (daterange / 3600) % 24;
						long seconds = daterange % 60;
						String v = day + "天" + hour + "时" + minute + "分"
								+ seconds + "秒";
						invest_details_remainTime.setText(v);

						String progress_bottom_str = "";
						// Under one day the donut shows zero-padded HH:MM:SS; for example, 3725
						// gives "01:02:05".
						if (day > 0) {
							progress_bottom_str = day + "天";
						} else {
							String temphour, tempmimute, tempseconds;
							if (hour < 10)
								temphour = "0" + hour;
							else
								temphour = hour + "";
							if (minute < 10)
								tempmimute = "0" + minute;
							else
								tempmimute = minute + "";
							if (seconds < 10)
								tempseconds = "0" + seconds;
							else
								tempseconds = seconds + "";
							progress_bottom_str = temphour + ":" + tempmimute
									+ ":" + tempseconds;
						}
						if (mData.containsKey("start_invest_time")) {
							DountProgressUtils
									.setProgressTopAndBottomAttributePreSell(
											InvestDetailsActivity.this,
											invest_progress,
											progress_bottom_str);
						}
						// One second per tick matches the 1000 ms period of the timer.
						daterange--;
					}
				}
			};

			timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			};

			// The first tick runs at once, so the text appears without a one-second delay.
			timer.schedule(task, 0, 1000);
		}
	}


	private Response.Listener<JSONObject> followListen = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject arg0) {
			// On success the returned attentionId is stored in mData as a string; on codes other
			// than -2 and -1 nothing happens.
			if (JSONManager.getError(arg0) == -2) {
				UIManager.getLoginDialog(InvestDetailsActivity.this,
						R.string.please_login_expired);
			} else if (JSONManager.getError(arg0) == -1) {
				try {
					mData.put("attentionId", arg0.get("attentionId").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};


	@Override
	protected void onResume() {
		// The reload needs both the global update flag and this screen's own flag; isUpdate is
		// cleared so the reload happens only once.
		if (DataHandler.update) {
			if (isUpdate) {
				isUpdate = false;
				loadbox.loading();
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The countdown ends with the screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The login state is read for every click but checked only for the invest button.
		User user = BaseApplication.getInstance().getCurrentUser();
		boolean isLogged = user.isLogged();
		switch (v.getId()) {
			case R.id.project_details_tv: //项目详情.
				UIManager.switcher(this, ProjectDetailsActivity.class, mData);
				break;
			case R.id.borrower_records_bill: //借款记录.
				UIManager.switcher(this, BorrowerRecordBidActivity.class, mData);
				break;
			case R.id.invest_bt: //投标
				if (!isLogged){
					UIManager.getLoginDialog(this, R.string.please_login);
					return;
				}
				switch (pageType) {
					case PAGE_TYPE_BORROW_REVIEW: //借款人借款审核详情
						UIManager.switcher(this, CheckInfoActivity.class, mData);
						break;
					case PAGE_TYPE_BORROW_DATA: //借款人借款资料详情
						UIManager.switcher(this, CheckInfoActivity.class, mData);
						break;
					case PAGE_TYPE_BORROW_BILL: // 借款人借款账单详情
						UIManager.switcher(this, BorrowBillActivity.class, mData);
						break;
					case PAGE_TYPE_FINANCIAL_BILL: //理财人借款账单详情
						UIManager.switcher(this, FinancialBillsActivity.class, mData);
						break;
					default: //理财人 投标 操作
						// Investor flow: the id is parsed from the lowercase borrowid as a long,
						// and isUpdate is set so the page refreshes on return.
						Intent it = new Intent(this, TenderBidSeekActivity.class);
						it.putExtra("X_X", 1);
						it.putExtra("borrowId", Long.parseLong(mData.get("borrowid").toString()));
						startActivity(it);
						isUpdate = true;
						break;
				}
				break;
			case R.id.proud_details:
				Toast.makeText(fa, "暂请期待", Toast.LENGTH_SHORT).show();
				break;
			case R.id.proud_records:
				UIManager.switcher(this, ProudRecordActivity.class);
				break;
			case R.id.proud_prizes:
				Toast.makeText(fa, "暂请期待", Toast.LENGTH_SHORT).show();
				break;
			case R.id.loadStatusBox:
				setRequest();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 跳转
		if (auditSubjectAdapter.isVisible(position)) {
			// This local map hides the mData field; only the tapped row's data goes to the preview
			// screen.
			Map<String, Object> mData = auditSubjectAdapter.getItem(position);
			UIManager.switcher(InvestDetailsActivity.this, CertificatePreviewActivity.class, mData);
		}
	}

	private Dialog mDialog;

	/**
	 * Null until the first successful response, so clicks before that pass null to the next
	 * screen.
	 */
	private Map<String, Object> mData;


}
