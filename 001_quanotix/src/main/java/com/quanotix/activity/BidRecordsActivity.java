/*
 * Shows the current user's bid records as a pull-to-refresh list and opens the investment details
 * of a tapped record. Refresh and load more both go through setRequest with the same parameter
 * map, differing only in page number and reply listener. Each listener adjusts currPage and stops
 * its own indicator, then hands the reply to dataHandler, which checks the error code and appends
 * the "list" entries to mData. Loading more stays off until a reply reports a totalNum of 18 or
 * more.
 */
package com.quanotix.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.activity.mhjr.InvestDetailsActivity;
import com.quanotix.adapter.RecordBidAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.BidRecordsData;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.UIManager;
import com.quanotix.view.XListView;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资-电子账单
 */
public class BidRecordsActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private String TAG = "BidRecordsActivity";
	private XListView mListView;
	private Map<String, String> paraMap;
	private RequestQueue requen;
	private RecordBidAdapter mAdapter;
	private List<BidRecordsData> mData;
	/**
	 * The last page whose rows are in mData; load more asks for currPage + 1.
	 */
	private int currPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records_bill);
		TitleManager.showTitle(BidRecordsActivity.this, null,
				R.string.records_bill_title, true, 0, R.string.tv_back, 0);
		initView();
	}

	void initView()
	{
		mListView = (XListView) findViewById(R.id.lv_records_bill);
		paraMap = DataHandler.getNewParameters("40");
		requen = Volley.newRequestQueue(this);


		mData = new ArrayList<BidRecordsData>();
		mAdapter = new RecordBidAdapter(this, mData);
		mListView.setAdapter(mAdapter);

		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);

		// The first load uses the refresh listener, so it clears mData and stamps the refresh time
		// the same way a pull-down does.
		setRequest(1,refreshListen);

	}

	private void setRequest(int page,Response.Listener<JSONObject> listener){
		paraMap.put("currPage", page + "");
		// The user id is read again on every request rather than kept from the first one.
		paraMap.put("id", ((BaseApplication)getApplication()).getCurrentUser().getId());
		JsonObjectRequest request = new JsonObjectRequest(
				DataHandler.getBuildUrl(paraMap), null, listener,
				DataHandler.getEor(this));
		requen.add(request);
	}

	private Response.Listener<JSONObject> refreshListen =
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject jobj) {
					Log.i(TAG, jobj.toString());
					// Rows are cleared only on a successful reply, so a failed refresh keeps the
					// old list.
					if (JSONManager.getError(jobj) == -1) {
						mData.clear();
						currPage=1;
						mListView.setRefreshTime("最近更新于："+
								new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
					}
					dataHandler(jobj);
					mListView.stopRefresh();
				}
			};

	private Response.Listener<JSONObject> loadMoreListen =
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject jobj) {
					if (JSONManager.getError(jobj) == -1) {
						// currPage advances only when the reply reports rows. E.g. after a refresh
						// currPage is 1 and load more asks for page 2; a reply with totalNum 5
						// makes currPage 2, while an error reply leaves it at 1, so the next pull
						// asks for page 2 again.
						if (JSONManager.getInt(jobj,"totalNum")>0){
							currPage++;
						}
					}
					dataHandler(jobj);
					mListView.stopLoadMore();
				}
			};

	private void dataHandler(JSONObject jobj){
		// -2 is an expired login and opens the login dialog, and any code other than -1 is shown
		// as the server's msg; both return without touching mData.
		if (JSONManager.getError(jobj)==-2) {
			UIManager.getLoginDialog(BidRecordsActivity.this,
					R.string.please_login_expired);
			return;
		}else if (JSONManager.getError(jobj)!=-1) {
			Toast.makeText(BidRecordsActivity.this,
					JSONManager.getMsg(jobj), Toast.LENGTH_LONG).show();
			return;
		}

		// totalNum decides whether "list" is read, whether the empty toast shows, and whether
		// loading more is turned on.
		int count = JSONManager.getInt(jobj,"totalNum");
		if (JSONManager.getError(jobj)==-1){
			if (count>0){
				try {
					JSONArray jArr = jobj.getJSONArray("list");
					for (int i = 0; i < jArr.length(); i++) {
						mData.add(JSON.parseObject(jArr.get(i).toString(), BidRecordsData.class));
					}
				} catch (JSONException e1) {
					// A bad entry stops the loop; entries before it stay in mData.
					e1.printStackTrace();
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		if (count == 0){
			Toast.makeText(BidRecordsActivity.this
					, getString(R.string.tv_empty_info), Toast.LENGTH_LONG).show();
		}

		if(count >= 18) mListView.setPullLoadEnable(true);
	}

	@Override
	public void onRefresh() {
		setRequest(1,refreshListen);
	}

	@Override
	public void onLoadMore() {
		setRequest(currPage+1,loadMoreListen);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Map<String,Object> p = new HashMap<String,Object>();
		// The row id is used as the index into mData, which relies on the adapter's item ids
		// matching positions in mData.
		p.put("borrowId",mData.get((int)id).getBid_id());
		UIManager.switcher(this,InvestDetailsActivity.class,p);
	}
	
	

}
