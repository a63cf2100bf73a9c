/*
 * Shows a pull-to-refresh list of bids fetched from the server page by page, with a row of eight
 * header tabs that choose the sort order. Every fetch goes through setRequest, which writes the
 * page and an order code into the shared paraMap and queues a Volley request. refreshListen
 * replaces the data with page one, loadMoreListen appends the next page, and errListen stops both
 * spinners. Parsed items collect in listTemp, and orderData copies them into listTransfer, the
 * list handed to the adapter.
 */
package com.quanotix.fragment.mhjr.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.activity.BaseActivity;
import com.quanotix.adapter.mhyr.NewMemberBidAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.NemMemberBid;
import com.quanotix.fragment.BaseFragment;
import com.quanotix.manager.L;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMemeberBidFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
	/** 格式器 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/** 顶部导航栏条件 */
	private int tabIndex = 0;
	/** 当前页 */
	private int currPage = 1;
	/** 排序方式 */
	private int orderType = 0;
	/** 是否原始排序 */
	private boolean isNativeOrder = false;
	private boolean expire;
	/**
	 * Holds every parsed item across pages and is the source that orderData copies into
	 * listTransfer.
	 */
	private List<NemMemberBid> listTemp;
	private int lastPos;
	/**
	 * Only cleared and refilled, never reassigned, so it stays the object given to the adapter in
	 * init.
	 */
	private LinkedList<NemMemberBid> listTransfer;
	NewMemberBidAdapter mNewMenberBidAdapter;
	View view;
	/*** 导航头部文字 */
	private ArrayList<TextView> tvList;
	/*** 导航头部线条提示 */
	private ArrayList<RadioButton> rbList;
	/** 升降序图标集合 */
	private Map<Boolean, Drawable> orderIcon;
	/** 条目排序规则 标志位 */
	private boolean[] orderState;
	/** 请求队列 */
	private RequestQueue requen;
	/**
	 * Static so other code can ask for a reload; onResume then fetches page 1 and clears the flag.
	 */
	public static boolean isRefresh = false;
	/** 请求参数 */
	private Map<String, String> paraMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_transfer, container, false);
		// 隐藏顶部标签
		view.findViewById(R.id.transfer_top).setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 初始化请求队列
		requen = Volley.newRequestQueue(fa);
		orderIcon = new HashMap<Boolean, Drawable>();
		orderIcon.put(true, getResources().getDrawable(R.drawable.order_asc));
		orderIcon.put(false, getResources().getDrawable(R.drawable.order_desc));
		// Every flag starts true, so the first tap on a sortable tab sends the odd order code for
		// that tab.
		orderState = new boolean[] { true, true, true, true, true, true, true };
		expire = true;
		lastPos = 0;
		// 执行网络请求
		mTransferPullRefresh.doPullRefreshing(true, 500);
	}

	@Override
	protected void findViews() {
		super.findViews();
	}

	@Override
	public void init() {
		// 初始化下拉列表组件
		mTransferPullRefresh = initPullRefresh(view, R.id.transfer_prlv, this);
		// 实例化对应的请求列表
		listTransfer = new LinkedList<NemMemberBid>();
		listTemp = new LinkedList<NemMemberBid>();
		// 普通的请求参数
		paraMap = DataHandler.getNewParameters("200");
		paraMap.put("loanSchedule", "-1");
		paraMap.put("loanType", "-1");
		paraMap.put("minLevelStr", "-1");
		paraMap.put("maxLevelStr", "-1");
		mNewMenberBidAdapter = new NewMemberBidAdapter(fa, listTransfer);
		mTransferListView = ((BaseActivity) fa)
				.getListView(mTransferPullRefresh);
		mTransferListView = mTransferPullRefresh.getRefreshableView();
		mTransferListView.setDivider(null);
		mTransferListView.setVerticalScrollBarEnabled(false);
		mTransferListView.setAdapter(mNewMenberBidAdapter);
		mTransferPullRefresh.setOnRefreshListener(this);
		mTransferListView.setOnItemClickListener(this);

		// tvList and rbList run in parallel: position i holds the text and the underline of tab i,
		// matching the index that onClick works out from the view id.
		tvList = new ArrayList<TextView>();
		rbList = new ArrayList<RadioButton>();
		TextView top_nav1_tv = (TextView) view
				.findViewById(R.id.top_transfer1_tv);
		TextView top_nav2_tv = (TextView) view
				.findViewById(R.id.top_transfer2_tv);
		TextView top_nav3_tv = (TextView) view
				.findViewById(R.id.top_transfer3_tv);
		TextView top_nav4_tv = (TextView) view
				.findViewById(R.id.top_transfer4_tv);
		TextView top_nav5_tv = (TextView) view
				.findViewById(R.id.top_transfer5_tv);
		TextView top_nav6_tv = (TextView) view
				.findViewById(R.id.top_transfer6_tv);
		TextView top_nav7_tv = (TextView) view
				.findViewById(R.id.top_transfer7_tv);
		TextView top_nav8_tv = (TextView) view
				.findViewById(R.id.top_transfer8_tv);

		RadioButton top_nav1_line = (RadioButton) view
				.findViewById(R.id.top_transfer1_line);
		RadioButton top_nav2_line = (RadioButton) view
				.findViewById(R.id.top_transfer2_line);
		RadioButton top_nav3_line = (RadioButton) view
				.findViewById(R.id.top_transfer3_line);
		RadioButton top_nav4_line = (RadioButton) view
				.findViewById(R.id.top_transfer4_line);
		RadioButton top_nav5_line = (RadioButton) view
				.findViewById(R.id.top_transfer5_line);
		RadioButton top_nav6_line = (RadioButton) view
				.findViewById(R.id.top_transfer6_line);
		RadioButton top_nav7_line = (RadioButton) view
				.findViewById(R.id.top_transfer7_line);
		RadioButton top_nav8_line = (RadioButton) view
				.findViewById(R.id.top_transfer8_line);

		/** 导航头部 */
		tvList.add(top_nav1_tv);
		tvList.add(top_nav2_tv);
		tvList.add(top_nav3_tv);
		tvList.add(top_nav4_tv);
		tvList.add(top_nav5_tv);
		tvList.add(top_nav6_tv);
		tvList.add(top_nav7_tv);
		tvList.add(top_nav8_tv);

		/** 导航头部 */
		rbList.add(top_nav1_line);
		rbList.add(top_nav2_line);
		rbList.add(top_nav3_line);
		rbList.add(top_nav4_line);
		rbList.add(top_nav5_line);
		rbList.add(top_nav6_line);
		rbList.add(top_nav7_line);
		rbList.add(top_nav8_line);

		top_nav1_tv.setOnClickListener(this);
		top_nav2_tv.setOnClickListener(this);
		top_nav3_tv.setOnClickListener(this);
		top_nav4_tv.setOnClickListener(this);
		top_nav5_tv.setOnClickListener(this);
		top_nav6_tv.setOnClickListener(this);
		top_nav7_tv.setOnClickListener(this);
		top_nav8_tv.setOnClickListener(this);
		top_nav1_tv.setText(R.string.top_transfer_default);
		top_nav2_tv.setText(R.string.top_transfer_money);
		top_nav3_tv.setText(R.string.top_transfer_rate);
		top_nav4_tv.setText(R.string.top_transfer_time);
		top_nav5_tv.setText(R.string.top_transfer_repayment);
		top_nav6_tv.setText(R.string.top_tab_apr);
		top_nav7_tv.setText(R.string.top_tab_deadline);
		top_nav8_tv.setText(R.string.top_tab_start_amount);

		// Called with 0 to match the starting tabIndex.
		changeNavText(tvList, 0);

		super.init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 重新请求
		if (isRefresh) {
			setRequest(1, refreshListen);
			// Cleared after the request is queued, so each request for a reload causes one fetch.
			isRefresh = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onActivityCreated makes a new queue each time the view is created again.
		requen.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/** 下拉刷新 监听 ， 重置当前页 为1 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		setRequest(1, refreshListen);
	}

	/**
	 * Queues one request for the given page, and the listener passed in decides whether the result
	 * replaces or extends the list; the currPage field is changed only in the listeners. The order
	 * code is tabIndex * 2, less 1 when that tab's flag is true. For example, tab 0 gives 0, and
	 * tab 3 gives 5 when its flag is true and 6 when it is false.
	 */
	private void setRequest(int currPage, Response.Listener<JSONObject> listener) {
		int order = tabIndex * 2;
		if (order != 0 && orderState[tabIndex - 1]) {
			order = order - 1;
		}
		paraMap.put("currPage", currPage + "");
		paraMap.put("orderType", order + "");
		JsonObjectRequest request = new JsonObjectRequest(
				DataHandler.getBuildUrl(paraMap), null, listener, errListen);
		requen.add(request);
	}

	/** 加载更多 监听 ， 请求下一页 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the page after the last one loaded.
		setRequest(currPage + 1, loadMoreListen);
	}

	/** 对导航进行监听，根据原本的显示情况来设置点击事件 */
	@Override
	public void onClick(View v) {
		int index = -1;
		// Clears the icon of the tab now selected, even when it is tapped again; tab 0 never shows
		// an icon.
		if (tabIndex > 0)
			tvList.get(tabIndex).setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.order_non, 0);
		switch (v.getId()) {
		case R.id.top_transfer1_tv:
			index = 0;
			break;
		case R.id.top_transfer2_tv:
			index = 1;
			break;
		case R.id.top_transfer3_tv:
			index = 2;
			break;
		case R.id.top_transfer4_tv:
			index = 3;
			break;
		case R.id.top_transfer5_tv:
			index = 4;
			break;
		case R.id.top_transfer6_tv:
			index = 5;
			break;
		case R.id.top_transfer7_tv:
			index = 6;
			break;
		case R.id.top_transfer8_tv:
			index = 7;
			break;
		default:
			break;
		}
		// 非默认标签：再次点击同一标签时切换升降序，并更新排序图标
		if (index > 0) {
			// Moving to another tab keeps that tab's stored direction. Example: tab 2 is selected
			// with its flag true (code 3); tapping it again sets the flag false, shows order_desc,
			// and the next request sends 4.
			if (tabIndex == index)
				orderState[index - 1] = !orderState[index - 1];
			tvList.get(index).setCompoundDrawablesWithIntrinsicBounds(null,
					null, orderIcon.get(orderState[index - 1]), null);
		}

		// index stays -1 for an unknown view id, so nothing else changes. Tab 0 gets no icon and
		// sends order code 0.
		if (index != -1) {
			mTransferPullRefresh.doPullRefreshing(true, 0);
			tabIndex = index;
			changeNavText(tvList, index);
			rbList.get(index).setChecked(true);
		}

	}

	/** 下拉刷新完成后设置 */
	private Response.Listener<JSONObject> refreshListen = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			L.v(response.toString());
			// Stops the pull-down spinner before parsing, so it ends even if parsing throws.
			mTransferPullRefresh.onPullDownRefreshComplete();
			try {
				// An error value of -1 means success; any other value is passed on to errListen.
				if (response.getInt("error") == -1) {
					// Turns loading more back on after loadMoreListen may have turned it off at
					// the end of the data.
					mTransferPullRefresh.setHasMoreData(true);
					int totalNum = response.getInt("totalNum");
					if (totalNum > 0) {
						listTransfer.clear();
						listTemp.clear();
						JSONArray jary = response.getJSONArray("list");
						for (int i = 0; i < jary.length(); i++) {
							NemMemberBid dr = JSON.parseObject(jary
									.getJSONObject(i).toString(),
									NemMemberBid.class);
							// Records each item's position in the result, counting up from 0 on
							// the first page.
							dr.setOrder(i);
							listTemp.add(dr);
						}
						// Reset so the next pull-up asks for page 2.
						currPage = 1;
						orderData();
						mNewMenberBidAdapter.notifyDataSetChanged();
						mTransferPullRefresh.setLastUpdatedLabel(mDateFormat
								.format(new Date()));
					} else {
						// No results, so an empty list is shown instead of the old rows.
						listTransfer.clear();
						listTemp.clear();
						mNewMenberBidAdapter.notifyDataSetChanged();
					}
				} else {
					errListen.onErrorResponse(new VolleyError("请求出现错误"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/** 加载更多完成后设置 */
	private Response.Listener<JSONObject> loadMoreListen = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// Stops the pull-up spinner before parsing.
			mTransferPullRefresh.onPullUpRefreshComplete();
			L.v(response.toString());
			try {
				// Unlike a refresh, an error value other than -1 is not passed to errListen here.
				if (response.getInt("error") == -1) {
					int totalNum = response.getInt("totalNum");
					if (totalNum > 0) {
						JSONArray jary = response.getJSONArray("list");
						if (jary.length() != 0) {
							// Advances only when the page has entries.
							currPage++;
							int size = listTransfer.size();
							for (int i = 0; i < jary.length(); i++) {
								NemMemberBid dr = JSON.parseObject(jary
										.getJSONObject(i).toString(),
										NemMemberBid.class);
								// Positions continue after the rows already loaded: with 20 rows
								// and a page of 10, the new items get 20 to 29.
								dr.setOrder(size + i);
								listTemp.add(dr);
							}
							orderData();
							mNewMenberBidAdapter.notifyDataSetChanged();
						} else {
							// An empty page ends paging, so pull-up stays off until the next
							// refresh turns it back on.
							mTransferPullRefresh.setHasMoreData(false);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/** 异常处理 */
	private Response.ErrorListener errListen = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			DataHandler.errorHandler(fa, error);
			// Both completions are called because one listener serves both refreshes and
			// load-mores.
			mTransferPullRefresh.onPullDownRefreshComplete();
			mTransferPullRefresh.onPullUpRefreshComplete();
			// Logs the details only when the list view has no empty view.
			if (mTransferListView.getEmptyView() == null) {
				L.e("getMessage: " + error.getMessage() + "\r\ngetCause "
						+ error.getCause());
			}
		}
	};

	/**
	 * Rebuilds the adapter's list from listTemp in its current order; callers must still call
	 * notifyDataSetChanged afterward.
	 */
	private void orderData() {
		listTransfer.clear();
		listTransfer.addAll(listTemp);
	}
}
