/*
 * Shows a paged list of bid records for one tariff, loaded by pull-down refresh and pull-up
 * loading. Both directions go through setRequest, which sends request 204 with the tariffId from
 * the intent. Pull-down asks for page 1 with initListen, which clears the list and resets
 * currPage. Pull-up asks for currPage + 1 with loadMoreListen, which advances currPage only when
 * rows arrive. dataHandler appends rows to mData, the list the adapter shows, and turns
 * more-loading off when a page is short.
 */
package com.quanotix.activity.mhjr;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.activity.BaseActivity;
import com.quanotix.activity.LoginActivity;
import com.quanotix.adapter.mhyr.CurrentTreasureRecordBidAdpter;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.L;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.UIManager;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentTreasureRecordBidActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{
	
	/**
	 * The last page loaded; a pull-up asks for the page after it.
	 */
	private int currPage = 1;
	public PullToRefreshListView mpull;
	public ListView mListView;
	public CurrentTreasureRecordBidAdpter mAdpater;
	private RequestQueue requen;
	private List<Map<String, Object>> mData;
	private Map<String, String> paraMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_current_treasure_records_bill);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(this, null,
				R.string.borrower_records_bill_title, true, 0, R.string.tv_back, 0);
	}

	@Override
	protected void init() {
		super.init();
		requen = Volley.newRequestQueue(this);
		mData = new ArrayList<Map<String, Object>>();
		mpull =  initPullRefresh(R.id.borrwer_records_bill, this);
		mListView = getListView(mpull);
		mAdpater = new CurrentTreasureRecordBidAdpter(this, mData);
		mListView.setAdapter(mAdpater);
		mListView.setOnItemClickListener(this);
		mpull.doPullRefreshing(true, 500);
	}

	private void setRequest(int currPage,
			Response.Listener<JSONObject> listener) {
		paraMap = DataHandler
				.getNewParameters(204);
		// Extras holding a tariffId are required; without them this line throws.
		String tariffId = getIntent().getExtras().get("tariffId").toString();
		paraMap.put("tariffId", tariffId+"");
		paraMap.put("currPage", currPage + "");
		JsonObjectRequest request = new JsonObjectRequest(
				DataHandler.getBuildUrl(paraMap), null, listener,
				DataHandler.getEor(this, mpull));
		requen.add(request);
	}

	private Response.Listener<JSONObject> initListen = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jobj) {

			L.v(jobj.toString());
			if (JSONManager.getError(jobj) == -2) {
				// An expired login opens the login screen. Only the other branch below ends the
				// pull-down.
				UIManager.switcher(CurrentTreasureRecordBidActivity.this, LoginActivity.class);
			} else {
				if (JSONManager.getError(jobj) == -1) {
					// Old rows are dropped only on a successful reply, so a failed refresh keeps
					// the current list.
					mData.clear();
					mAdpater.notifyDataSetChanged();
					currPage = 1;
					mpull.setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
					dataHandler(jobj);
				}
				// The pull-down ends on success and on other error codes alike.
				mpull.onPullDownRefreshComplete();
			}
		}
	};

	private Response.Listener<JSONObject> loadMoreListen = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jobj) {

			// currPage advances only when rows came back, so a failed or empty load retries the
			// same page. For example, with currPage 2 a pull-up asks for 3; on failure currPage
			// stays 2 and the next pull asks for 3 again.
			if (JSONManager.getError(jobj) == -1
					&& JSONManager.getInt(jobj, "totalNum") > 0) {
				currPage += 1;
				dataHandler(jobj);
			}
			mpull.onPullUpRefreshComplete();
		}
	};

	private void dataHandler(JSONObject jobj) {
		// An error or a totalNum of 0 shows the empty-info toast and leaves the list untouched.
		// Through loadMoreListen this branch is never reached, because that listener checks the
		// same condition first.
		if (JSONManager.getError(jobj) == -1
				&& JSONManager.getInt(jobj, "totalNum") > 0) {
			JSONArray pageArr;
			try {
				pageArr = jobj.getJSONArray("list");
				for (int i = 0; i < pageArr.length(); i++) {
					Map<String, Object> m = JSONManager
							.getMapForJson(pageArr.getJSONObject(i));
					mData.add(m);
				}
				mAdpater.notifyDataSetChanged();
				// A page with fewer than 18 rows is treated as the last. For example, 12 rows turn
				// more-loading off, while 18 rows keep it on.
				if (pageArr.length() < 18) {
					mpull.setHasMoreData(false);
				} else {
					mpull.setHasMoreData(true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(CurrentTreasureRecordBidActivity.this, getString(R.string.tv_empty_info), Toast.LENGTH_LONG)
					.show();
		}
	}

	public PullToRefreshListView initPullRefresh(int resId,
			PullToRefreshBase.OnRefreshListener<ListView> refreshListener) {
		PullToRefreshListView pullRefresh = (PullToRefreshListView) findViewById(resId);
		// Turns on pull-up loading in addition to pull-down.
		pullRefresh.setPullLoadEnabled(true);
		pullRefresh.setOnRefreshListener(refreshListener);
		return pullRefresh;
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		setRequest(1, initListen);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		setRequest(currPage + 1, loadMoreListen);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}


}
