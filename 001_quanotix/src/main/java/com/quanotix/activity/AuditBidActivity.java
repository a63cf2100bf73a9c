/*
 * Shows the current user's loans under review as a paged pull-to-refresh list, and opens a loan's
 * review details when a row is tapped. initData builds one parameter map with the user id and
 * currPage. Every request (first load, refresh and load more) reuses that map with only currPage
 * changed, and the same pair of listeners. successLisen turns the reply's "page" array into
 * AuditBid rows in listAudit, which the adapter reads; an empty page undoes the page step and
 * turns off loading more. The XListView's refresh and load-more indicators are stopped by
 * one-second timers posted on hd, not by the replies.
 */
package com.quanotix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.activity.mhjr.InvestDetailsActivity;
import com.quanotix.adapter.AuditBidAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.AuditBid;
import com.quanotix.manager.L;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;
import com.quanotix.manager.Utils;
import com.quanotix.view.XListView;
import com.quanotix.yumanjinrong.R;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuditBidActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	
	private static final int SERVICE_ERR = 1;     //服务器出错
	
	protected static final int REFRESH_LIST = 0;    //刷新列表
	private XListView mListView;
	private Map<String, String> AuditMap;
	private AuditBidAdapter mAdapter;
	private LinkedList<AuditBid> listAudit;
	private RequestQueue requen;
	private String DOMAIN;
	private int page = 1;
	

	/**
	 * Runs the delayed runnables of onLoadMore and refreshXlistView on the main thread; its
	 * message cases take no action.
	 */
	Handler hd = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case SERVICE_ERR:
				break;
			case REFRESH_LIST:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_bid);
		
		TitleManager.showTitle(this,null,R.string.audit_bid_title,true,0,R.string.tv_back,0);
		
		initView();
		
		initData();
	}

	void initView()
	{
		mListView = (XListView) findViewById(R.id.lv_audit_bid);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
	}
	
	void initData()
	{
		DOMAIN = DataHandler.DOMAIN;
		
		listAudit = new LinkedList<AuditBid>();
		mAdapter = new AuditBidAdapter(this, listAudit);
		
		requen = Volley.newRequestQueue(this);
		AuditMap = DataHandler.getNewParameters("90");

		// The user id and page number go into the shared map once here; later calls only overwrite
		// currPage.
		AuditMap.put("id", ((BaseApplication)getApplication()).getCurrentUser().getId());
		AuditMap.put("currPage", page+"");
		
		// Only this first load checks the network; refresh and load more send without checking.
		if(!DataHandler.isNetworkConnected(this))
		{
			ToastManager.show(this, "无法连接到网络");
		}
		else
		{
			JsonObjectRequest request = new JsonObjectRequest(
					DataHandler.getBuildUrl(AuditMap), null, successLisen,
					errListen);
			requen.add(request);
		}
	}
	
	
	private Response.Listener<JSONObject> successLisen = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject jobj) 
		{
			L.v("审核中的借款---90"+jobj.toString());
			try {
				// error -1 is the success code, -2 means an expired login, and any other code is
				// shown to the user as the server's msg.
				if(jobj.getInt("error")==-1)
				{
					// Page 1 replaces the rows; any later page appends to them.
					if (page == 1) {
						listAudit.clear();
					}
					int totalNum = jobj.getInt("totalNum");
					JSONArray jary = jobj.getJSONArray("page");
					if(jary.length() > 0)
					{
						for(int i=0;i<jary.length();i++)
						{
							JSONObject obj = jary.getJSONObject(i);
							
							// fastjson fills the row from the whole object, then the fields below
							// are set again from the same object. The image filename is turned
							// into a full URL by Utils.getImageUrl, and totalNum is stamped on
							// every row. A missing key throws to the catch below, and rows already
							// added in this loop stay.
							AuditBid audit = JSON.parseObject(jary.getJSONObject(i).toString(),AuditBid.class);
							
							String id = jary.getJSONObject(i).getString("id");
							String title = obj.getString("title");
							String small_image_filename = obj.getString("small_image_filename");
							String product_item_count = obj.getString("product_item_count");
							String user_item_count_false = obj.getString("user_item_count_false");
							
							audit.setTitle(title);
							audit.setId(id);
							audit.setProduct_item_count(product_item_count);
							audit.setSmall_image_filename(Utils.getImageUrl(small_image_filename));
							audit.setUser_item_count_false(user_item_count_false);
							audit.setTotalNum(totalNum);
							
							listAudit.add(audit);
							
						}
						// The first reply attaches the adapter; later pages only notify it, so the list
						// keeps its place.
						if (mListView.getAdapter() == null) {
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						mAdapter.notifyDataSetChanged();
						errListen.onErrorResponse(new VolleyError("0数据"));
						ToastManager.show(AuditBidActivity.this, "暂无内容");
						// Undoes onLoadMore's increment so page matches the last page that had
						// rows; e.g. page 3 comes back empty and page returns to 2.
						page--;
						mListView.setPullLoadEnable(false);
						return;
					}
				}
				else if(jobj.getInt("error")==-2)
				{
					UIManager.getLoginDialog(AuditBidActivity.this, R.string.please_login_expired);
				}else
				{
					errListen.onErrorResponse(new VolleyError("请求出现错误"));
					ToastManager.show(AuditBidActivity.this,jobj.getString("msg"));
				}
			} catch (Exception e) {
				// Parse failures are only printed; no toast is shown and the list keeps what it
				// had.
				e.printStackTrace();
			}
		}	
	};
	
	private Response.ErrorListener errListen = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			L.d("activityHHH","error: " + error.getMessage());
		}
	};

	/**
	 * 审核中借款列表点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) 
	{
		// Shifts the click position down by one before indexing listAudit, so position 1 opens the
		// first row.
		String id_later = listAudit.get(position-1).getId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("borrowId", id_later+"");
		// The page-type flag tells InvestDetailsActivity to show its borrow-review view.
		map.put(InvestDetailsActivity.PAGE_TYPE, InvestDetailsActivity.PAGE_TYPE_BORROW_REVIEW);
		UIManager.switcher(this,InvestDetailsActivity.class,map);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		
		// Refresh restarts from page 1, which the success listener treats as clear-and-replace.
		page=1;
		AuditMap.put("currPage", page+"");
		JsonObjectRequest request = new JsonObjectRequest(
				DataHandler.getBuildUrl(AuditMap), null, successLisen,
				errListen);
		requen.add(request);
		refreshXlistView();

		//刷新
		mAdapter.notifyDataSetChanged();
		// Turns loading more back on after an empty page turned it off.
		mListView.setPullLoadEnable(true);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {

		// page and currPage change now, but the request only goes out a second later.
		page++;
		AuditMap.put("currPage", page+"");
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				JsonObjectRequest request = new JsonObjectRequest(
						DataHandler.getBuildUrl(AuditMap), null, successLisen,
						errListen);
				requen.add(request);

				//刷新
				mAdapter.notifyDataSetChanged();
				// Stops the footer once the request is queued, not when its reply arrives.
				mListView.stopLoadMore();
			}
		}, 1000);

	}

	private void refreshXlistView() {
		hd.postDelayed(new Runnable() {
			@Override
			public void run() {
				//刷新
				mListView.stopLoadMore();
				mListView.stopRefresh();
				// Both indicators stop after one second, whether or not the reply has come.
				mListView.setRefreshTime("最近更新于："+new Date().toLocaleString());
			}
		}, 1000);

	}

}
