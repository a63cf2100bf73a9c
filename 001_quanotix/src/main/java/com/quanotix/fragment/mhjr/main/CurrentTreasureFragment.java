/*
 * Shows one product's detail page. Clicking the load box calls setRequest, which sends request 203
 * with the current user's id through a Volley queue. initListen then sends the reply by its error
 * code to the login dialog, to a toast, or to initData, which fills the title, rate, amount and
 * HTML description. The map that initData keeps is later passed from onClick to the detail and
 * bid-record screens. The invest button opens the bid screen and sets isUpdate, so that onResume
 * puts the load box back into loading when DataHandler.update is also set.
 */
package com.quanotix.fragment.mhjr.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.activity.mhjr.CurrentTreasureIvestRecordsActivity;
import com.quanotix.activity.mhjr.CurrentTreasureRecordBidActivity;
import com.quanotix.activity.mhjr.ProjectDetailsActivity;
import com.quanotix.activity.mhjr.TenderBidSeekActivity;
import com.quanotix.adapter.AuditSubjectAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.quanotix.fragment.BaseFragment;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.UIManager;
import com.quanotix.utils.Calculator;
import com.quanotix.view.LoadStatusBox;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

import org.json.JSONObject;

public class CurrentTreasureFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Parsed reply from initData. It stays null until a reply with error -1 arrives, and the
	 * project-detail and bid-record clicks pass it on as is.
	 */
	private Map<String,Object> mData;
	private Button mButton;//投
	private RequestQueue requen;
	private LoadStatusBox loadbox;
	/**
	 * Set when the bid screen is launched and cleared by onResume, so each trip to that screen
	 * resets the load box at most once.
	 */
	private boolean isUpdate;
	private TextView invest_details_title,invest_details_annualRate,description;
	private AuditSubjectAdapter heheda;
	private int pageType;
	private String TAG = "InvestDetailsActivity";
	View view;
	boolean inpayment;
	TextView amount;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_current_treasure_invest_details, container, false);
		// The content block stays hidden until initData makes it visible, so empty labels are not
		// shown while loading.
		view.findViewById(R.id.invest_details_mc).setVisibility(View.INVISIBLE);
		// findViews must run first: initListener calls mButton.setOnClickListener, and mButton is
		// only assigned in findViews.
		findViews();
		initListener();
		init();
		return view;
	}

	private void initListener() {
		view.findViewById(R.id.project_details_tv).setOnClickListener(this);//项目详情
		view.findViewById(R.id.borrower_records_bill).setOnClickListener(this);//项目竞标
		view.findViewById(R.id.bt).setOnClickListener(this);//历史记录
		mButton.setOnClickListener(this);//投

	}

	@Override
	protected void findViews() {
		invest_details_title = (TextView) view.findViewById(R.id.invest_details_title);
		invest_details_annualRate = (TextView) view.findViewById(R.id.invest_details_annualRate);
		amount = (TextView) view.findViewById(R.id.amount);
		description = (TextView) view.findViewById(R.id.description);
		mButton = (Button) view.findViewById(R.id.invest_bt);
	}

	@Override
	protected void init() {
		requen = Volley.newRequestQueue(getActivity());
		loadbox = (LoadStatusBox) view.findViewById(R.id.loadStatusBox);
		// Clicking the load box is what calls setRequest in onClick, so in this class no request
		// is sent until the box is clicked.
		loadbox.setOnClickListener(this);
		loadbox.loading();
	}

	public void setRequest(){
		Map<String, String> params = DataHandler.getParameters(203);
		// The user id is appended as text, so an id of 42 is sent as "42".
		params.put("userId", BaseApplication.getInstance().getCurrentUser().getId()+"");
		JsonObjectRequest request = new JsonObjectRequest(DataHandler.getBuildUrl(params),
				null, initListen, DataHandler.getEor(getActivity(), loadbox));
		requen.add(request);
	}
	private Response.Listener<JSONObject> initListen = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jobj) {
			// Error -2 means the login has expired, -1 means success, and any other value shows
			// the server's message as a failure.
			if(JSONManager.getError(jobj)==-2){
				UIManager.getLoginDialog(getActivity(), R.string.please_login_expired);
				loadbox.failed();
			}else if (JSONManager.getError(jobj)==-1) {
				initData(jobj);
			}else {
				loadbox.failed();
				Toast.makeText(getActivity(), JSONManager.getMsg(jobj), Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected void initData(JSONObject jobj) {
		Log.i(TAG, jobj.toString());
		view.findViewById(R.id.invest_details_mc).setVisibility(View.VISIBLE);
		loadbox.success();
		mData = JSONManager.getMapForJson(jobj);
		invest_details_title.setText(mData.get("borrowTitle").toString());
		// The rate is shown with a percent sign added, so "8.5" becomes "8.5%".
		invest_details_annualRate.setText(mData.get("annualRate").toString()+"%");
		if(mData.containsKey("amount")){
			amount.setText(Calculator.getAmountFromat(mData.get("amount").toString()));
		}else {
			// Fallback text used when the reply has no amount key.
			amount.setText("0.00元");
		}
		if(mData.containsKey("content0")){
			// content0 is rendered as HTML. If the key is missing, the description keeps whatever
			// text the layout gives it.
			description.setText(Html.fromHtml(mData.get("content0").toString()));
		}
	}

	@Override
	public void onResume() {
		// Both flags must be set. DataHandler.update is only read here and is not cleared.
		if (DataHandler.update&&isUpdate) {
			isUpdate = false;
			loadbox.loading();
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		User user = BaseApplication.getInstance().getCurrentUser();
		boolean isLogged = user.isLogged();
		switch (view.getId()) {
		case R.id.project_details_tv://项目详情
			// type 3 is written into the shared mData map, so it also goes along with later clicks
			// on the bid records entry.
			mData.put("type", 3);
			UIManager.switcher(getActivity(), ProjectDetailsActivity.class, mData);
			break;
		case R.id.borrower_records_bill://项目竞标
			UIManager.switcher(getActivity(), CurrentTreasureRecordBidActivity.class, mData);
			break;
		case R.id.bt://历史记录
			if(!isLogged){
				UIManager.getLoginDialog(getActivity(), R.string.please_login);
			}else {
				UIManager.switcher(getActivity(), CurrentTreasureIvestRecordsActivity.class);
			}
			break;
		case R.id.invest_bt:
			if(!isLogged){
				UIManager.getLoginDialog(getActivity(), R.string.please_login);
			}else {
				Intent it= new Intent(getActivity(), TenderBidSeekActivity.class);
				it.putExtra("X_X", 1);
				it.putExtra("from", 2);
				// The activity, not this fragment, starts the bid screen for result code 170.
				getActivity().startActivityForResult(it, 170);
				isUpdate = true;
			}
			break;
		case R.id.loadStatusBox:
			// Both the first load and any retry go through here.
			setRequest();
			break;
		}
	}

}
