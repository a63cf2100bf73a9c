/*
 * Shows a pull-to-refresh list of debt transfers with eight tabs along the top that pick the sort
 * order. Pulling down asks for page 1 through refreshListen, which replaces the list. Pulling up
 * asks for the next page through loadMoreListen, which appends to it. Both requests are built from
 * the shared paraMap, with the page number and orderType written into it before each call.
 * Clicking a tab works out orderType from the tab index and its stored direction, then either
 * sorts the loaded rows locally or reloads from page 1. The static isRefresh flag lets other
 * screens ask for a reload the next time this fragment resumes.
 */
package com.quanotix.fragment.mhjr.main;

import android.content.Intent;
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
import com.quanotix.activity.TransferInfoActivity;
import com.quanotix.adapter.mhyr.TransferAdapter;
import com.quanotix.compare.SortDebt;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.DebtRight;
import com.quanotix.fragment.BaseFragment;
import com.quanotix.manager.L;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描  述：债权转让列表，顶部有排序Tab
 */
public class TransferRouteFragment extends BaseFragment implements
		AdapterView.OnItemClickListener , PullToRefreshBase.OnRefreshListener<ListView>,
		View.OnClickListener {
	View  view;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private int tabIndex = 0;
	/**
	 * currPage is the last page that loaded rows; orderType is the sort code sent to the server,
	 * where 0 means the default order.
	 */
	private int currPage = 1,orderType = 0;
	// true:升序 false:降序
	private Map<Boolean, Drawable> orderIcon ;
	/**
	 * Holds one direction per tab index 1 to 7, read as orderState[index-1]; the default tab 0 has
	 * no entry.
	 */
	private boolean[] orderState ;
	private boolean isNativeOrder = false,expire;
	/**
	 * lastPos is the index of the last clicked tab, starting at the default tab 0; an unknown view
	 * id leaves it at -1.
	 */
	private int lastPos;
	/**
	 * listTransfer is the list the adapter draws, so changing it and then calling
	 * notifyDataSetChanged updates the screen.
	 */
	private LinkedList<DebtRight> listTransfer, talentDebt;
	private List<DebtRight> listTemp ;
	/**
	 * Shared by every request, so each call overwrites currPage and orderType and keeps the other
	 * filters.
	 */
	private Map<String, String> paraMap;
	private RequestQueue requen;
	private ArrayList<TextView> tvList;
	private ArrayList<RadioButton> rbList;
	/*
	 * boolean型表示是否需要刷新
	 */
	public static boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_transfer, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A new queue is made each time the activity is created; onDestroyView stops it.
		requen = Volley.newRequestQueue(fa);
		orderIcon = new HashMap<Boolean, Drawable>();
		// Maps a direction flag to its arrow: true shows tab_arrow_down and false shows
		// tab_arrow_up.
		orderIcon.put(true, getResources().getDrawable(R.drawable.tab_arrow_down));
		orderIcon.put(false, getResources().getDrawable(R.drawable.tab_arrow_up));
		// All seven sortable tabs start with the direction flag set to true.
		orderState = new boolean[]{true, true, true, true, true, true, true};
		expire = true;
		lastPos = 0;
		//显示加载中并请求数据
		mTransferPullRefresh.doPullRefreshing(true, 500);
		

	}

	@Override
	protected void findViews() {
		super.findViews();
	}

	@Override
	public void init() {
		// mTransferPullRefresh must be set here before onActivityCreated calls doPullRefreshing on
		// it.
		mTransferPullRefresh = initPullRefresh(view, R.id.transfer_prlv,this);
		talentDebt = new LinkedList<DebtRight>();
		listTransfer = new LinkedList<DebtRight>();
		listTemp = new LinkedList<DebtRight>();
		// 参数列表
		paraMap = DataHandler.getNewParameters("30");
		// 年化利率
		paraMap.put("apr", "0");
		paraMap.put("debtAmount", "0");
		paraMap.put("loanType", "");
		paraMap.put("keywords", "");
		//初始化适配器
		transferAdapter = new TransferAdapter(fa, listTransfer);
		//初始化ListView控件
		mTransferListView = ((BaseActivity) fa).getListView(mTransferPullRefresh);
		mTransferListView = mTransferPullRefresh.getRefreshableView();
		mTransferListView.setDivider(null);
		mTransferListView.setVerticalScrollBarEnabled(false);
		//设置项目适配器
		mTransferListView.setAdapter(transferAdapter);
		//绑定相关控件
		mTransferPullRefresh.setOnRefreshListener(this);
		mTransferListView.setOnItemClickListener(this);
		tvList = new ArrayList<TextView>();
		rbList = new ArrayList<RadioButton>();
		TextView top_nav1_tv = (TextView) view.findViewById(R.id.top_transfer1_tv);
		TextView top_nav2_tv = (TextView) view.findViewById(R.id.top_transfer2_tv);
		TextView top_nav3_tv = (TextView) view.findViewById(R.id.top_transfer3_tv);
		TextView top_nav4_tv = (TextView) view.findViewById(R.id.top_transfer4_tv);
		TextView top_nav5_tv = (TextView) view.findViewById(R.id.top_transfer5_tv);
		TextView top_nav6_tv = (TextView) view.findViewById(R.id.top_transfer6_tv);
		TextView top_nav7_tv = (TextView) view.findViewById(R.id.top_transfer7_tv);
		TextView top_nav8_tv = (TextView) view.findViewById(R.id.top_transfer8_tv);
		RadioButton top_nav1_line = (RadioButton) view.findViewById(R.id.top_transfer1_line);
		RadioButton top_nav2_line = (RadioButton) view.findViewById(R.id.top_transfer2_line);
		RadioButton top_nav3_line = (RadioButton) view.findViewById(R.id.top_transfer3_line);
		RadioButton top_nav4_line = (RadioButton) view.findViewById(R.id.top_transfer4_line);
		RadioButton top_nav5_line = (RadioButton) view.findViewById(R.id.top_transfer5_line);
		RadioButton top_nav6_line = (RadioButton) view.findViewById(R.id.top_transfer6_line);
		RadioButton top_nav7_line = (RadioButton) view.findViewById(R.id.top_transfer7_line);
		RadioButton top_nav8_line = (RadioButton) view.findViewById(R.id.top_transfer8_line);

		tvList.add(top_nav1_tv);
		tvList.add(top_nav2_tv);
		tvList.add(top_nav3_tv);
		tvList.add(top_nav4_tv);
		tvList.add(top_nav5_tv);
		tvList.add(top_nav6_tv);
		tvList.add(top_nav7_tv);
		tvList.add(top_nav8_tv);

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
		// Highlights tab 0, the default order, when the view first opens.
		changeNavText(tvList, 0);
		super.init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// isRefresh is static, so it is shared by every instance; it is cleared after the page-1
		// request so each request to refresh reloads only once.
		if (isRefresh) {
			setRequest(1, refreshListen);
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		setRequest(1, refreshListen);
	}

	/**
	 * The currPage parameter shadows the field, so the field changes only when a response
	 * succeeds.
	 */
	private void setRequest(int currPage,
			Response.Listener<JSONObject> listen) {
		// 当前页
		paraMap.put("currPage", currPage + "");
		paraMap.put("orderType", orderType + "");
		//获取相关数据
		JsonObjectRequest request = new JsonObjectRequest(
				DataHandler.getBuildUrl(paraMap), null, listen, errListen);
		requen.add(request);
		
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// currPage moves forward only after a page returns rows, so a failed or empty load asks
		// for the same page again next time.
		setRequest(currPage + 1, loadMoreListen);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(getActivity(), TransferInfoActivity.class);
		// position is used directly as an index into listTransfer, which works because the adapter
		// draws that same list.
		it.putExtra("id", listTransfer.get(position).getId());
		it.putExtra("max_price", listTransfer.get(position).getMax_price() + "");
		startActivity(it);
	}
	
	
	@Override
	public void onClick(View v) {
		int index = -1;
		// Puts the previous sortable tab's arrow back to tab_arrow_down before the new tab is
		// handled.
		if (lastPos > 0) {
			tvList.get(lastPos).setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					R.drawable.tab_arrow_down,
					0);
		}
		switch (v.getId()) {
		// The default tab sorts locally only when it was not already selected; sort does nothing
		// unless isNativeOrder is true.
		case R.id.top_transfer1_tv:
			index = 0;
			if (lastPos != index) {
				sort(index);
				transferAdapter.notifyDataSetChanged();
			}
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
		}
		if (index > 0) {
			// Clicking the tab that is already selected flips its direction; the first click on a
			// different tab keeps that tab's stored direction.
			if(lastPos == index){
				orderState[index-1] =! orderState[index-1];
			}
			tvList.get(index)
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							orderIcon.get(orderState[index-1]),
							null);
			// For example, tab index 2 with its flag true gives 3, and after a flip gives 4; tab
			// index 1 gives 1 or 2.
			orderType = orderState[index-1] ? index*2 - 1 : index*2;
		}else {
			// The default tab, or an unknown view id with index -1, resets the server order to 0.
			orderType = 0;
		}
		if (isNativeOrder) {
			sort(index);
		} else {
			// Without local sorting, this shows the loading indicator and fetches page 1 in the
			// new orderType.
			mTransferPullRefresh.doPullRefreshing(true, 500);
		}
		transferAdapter.notifyDataSetChanged();
		lastPos = index;
		// For index -1 the tab colours and the radio button stay unchanged, but lastPos still
		// becomes -1.
		if (index != -1) {
			tabIndex = index;
			changeNavText(tvList,index);
			rbList.get(index).setChecked(true);
		}
		
	}
	
	/*
	 * 排序
	 */
	private void orderData() {
		//重选确定特色种类
		expire = true;
		// 按当前选中的Tab排序
		if (lastPos > 0) {
			// Reapplies the selected tab's order to the newly loaded rows; the default tab keeps
			// the order the server sent.
			sort(lastPos);
		}

	}
	
	private  void sort(int x){
		// Sorting happens only with local ordering turned on and at least one row; otherwise the
		// server's order stands.
		if (isNativeOrder && !listTransfer.isEmpty()) {
			//降序
			if(x > 0 && !orderState[x-1]){
				// A false flag for tab x reverses that tab's comparator, so the same SortDebt
				// comparator serves both directions.
				Collections.sort(listTransfer,
						Collections.reverseOrder(SortDebt.getComp(x)));
			}else {
				Collections.sort(listTransfer,
						SortDebt.getComp(x));
			}
			
		}
	}
	
	// 获取当前页的特色项目
	private void pickTalent() {
		if(!listTransfer.isEmpty()){
			//若是未被筛选过的
			if(expire){
				if(!talentDebt.isEmpty()){
					talentDebt.clear();
				}
				for (DebtRight dr : listTransfer) {
					if (dr.isIs_quality_debt()) {
						talentDebt.add(dr);
					}
				}
				expire = false;
			}
			if(!listTemp.isEmpty()){
				listTemp.clear();
			}
			listTemp.addAll(listTransfer);
			listTransfer.clear();
			listTransfer.addAll(talentDebt);
			
		}
	}
	
	@Override
	public void changeNavText(ArrayList<TextView> tvList, int index) {
		int len = tvList.size();
		TextView tv;
		// Every tab is first reset to gray on the nav background, and then only the tab at index
		// gets the common colour on white, so an index of -1 leaves every tab plain.
		for (int i = 0; i < len; i++) {
			tv = tvList.get(i);
			tv.setTextColor(getResources().getColor(R.color.text_gray_normal));
			tv.setBackgroundColor(getResources().getColor(R.color.top_nav_bg));
			if (i == index) {
				tv.setTextColor(getResources().getColor(R.color.common));
				tv.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}
	
	
	private Response.Listener<JSONObject> refreshListen = 
			new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			L.v(response.toString());
			mTransferPullRefresh.onPullDownRefreshComplete();
			try {
				// An error value of -1 means success; any other value is passed to errListen as a
				// VolleyError.
				if (response.getInt("error") == -1) {
					mTransferPullRefresh.setHasMoreData(true);
					// 获取条数
					if (response.getInt("totalNum") > 0) {
						// 清除数据
						listTransfer.clear();
						listTemp.clear();
						// 获取数据列表
						JSONArray jary = response.getJSONArray("list");
						for (int i = 0; i < jary.length(); i++) {
							DebtRight dr = JSON.parseObject(jary
									.getJSONObject(i).toString(),
									DebtRight.class);
							// Keeps the row's position in the server's reply, so later sorts can
							// return to the server's order.
							dr.setOrder(i);
							listTransfer.add(dr);
						}
						orderData();
						// A successful refresh restarts paging, so the next pull-up asks for page
						// 2.
						currPage = 1;
						mTransferPullRefresh
								.onPullDownRefreshComplete();
						transferAdapter.notifyDataSetChanged();
						mTransferPullRefresh.setLastUpdatedLabel(mDateFormat
								.format(new Date()));
					} else {
						// A totalNum of 0 empties the list, so old rows are not left on screen.
						listTransfer.clear();
						listTemp.clear();
						transferAdapter.notifyDataSetChanged();
					}
				} else {
					errListen.onErrorResponse(new VolleyError("请求出现错误"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Response.Listener<JSONObject> loadMoreListen = 
			new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// Ends the pull-up indicator first, so it stops even when parsing throws.
			mTransferPullRefresh.onPullUpRefreshComplete();
			L.v(response.toString());
			try {
				if (response.getInt("error") == -1) {
					if (response.getInt("totalNum") > 0) {
						JSONArray jary = response.getJSONArray("list");
						// An empty page means there is no more data, and pull-up loading is
						// switched off until the next refresh.
						if (jary.length() == 0) {
							// 设置PullToRefreshBase为已加载完所有数据
							mTransferPullRefresh
									.setHasMoreData(false);
						} else {
							currPage++;
							// New rows continue the order numbers, so with 10 rows already loaded,
							// 5 new rows get 10 to 14.
							int start = listTransfer.size();
							for (int i = 0; i < jary.length(); i++) {
								DebtRight dr = JSON.parseObject(
										jary.getJSONObject(i).toString(),
										DebtRight.class);
								// 设置排序数值
								dr.setOrder(start + i);
								listTransfer.add(dr);

								orderData();
								transferAdapter.notifyDataSetChanged();
							}
							transferAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	
	private Response.ErrorListener errListen = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			DataHandler.errorHandler(fa, error);
			// errListen serves both kinds of request, so it ends both the pull-down and the
			// pull-up indicators.
			mTransferPullRefresh.onPullDownRefreshComplete();
			mTransferPullRefresh.onPullUpRefreshComplete();
			// The details are logged only when the list has no empty view set.
			if (mTransferListView.getEmptyView() == null) {
				L.e("getMessage: " + error.getMessage() + "\r\n"
						+ "getCause " + error.getCause());
			}
		}
	};
}
