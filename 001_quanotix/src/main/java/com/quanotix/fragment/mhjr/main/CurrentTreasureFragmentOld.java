/*
 * Shows a pull-to-refresh list of Invest rows, fetched page by page with request 201, under an
 * eight-tab sort bar. setRequest turns tabIndex and orderState into an orderType, writes it into
 * the shared paraMap and sends the request through Volley. refreshListen replaces the rows with
 * page 1, and loadMoreListen appends the next page. Both build newlistInvest and then copy it
 * through orderData into listInvest, the list the adapter displays. Tab clicks change the sort
 * state and start a refresh. A sliding filter panel writes filter keys into paraMap. Page 1 is
 * also reloaded on a 170 activity result, or when DataHandler.update is set on resume.
 */
package com.quanotix.fragment.mhjr.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.activity.MainActivity2;
import com.quanotix.adapter.mhyr.CurrentTreasureAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.Invest;
import com.quanotix.fragment.BaseFragment;
import com.quanotix.fragment.ScreenFragment;
import com.quanotix.fragment.ScreendateFragment;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.L;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.slidingmenu.lib.SlidingMenu;
import com.quanotix.slidingmenu.lib.ui.SlidingActivity;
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

public class CurrentTreasureFragmentOld extends BaseFragment
implements PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener{

	/**LOG TAG*/
	private String TAG = "InvestFragment";
	/**view*/
	View view;
	public ListView mInvestListView;
	public PullToRefreshListView mInvestPullRefresh;
	public CurrentTreasureAdapter investAdapter;
	private SlidingMenu sm;
	/**
	 * The rows the adapter shows. They are only refilled in place by orderData, so the adapter
	 * keeps the same list instance.
	 */
	public List<Invest> listInvest;
	/**
	 * Working list that both listeners build. Each Invest records its running position through
	 * setOrder.
	 */
	public List<Invest> newlistInvest;
	/**时间格式化*/
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**请求队列*/
	private RequestQueue requen;
	/**请求参数*/
	private Map<String,String> paraMap;
	/**选项卡图标状态集合*/
	private Map<Boolean,Drawable> orderIcon;
	/**状态*/
	private boolean[] orderState;
	/**每一项的对象*/
	private ArrayList<TextView> tvList;
	/**下划线选中*/
	private ArrayList<RadioButton> rbList;
	/**选择项索引*/
	private int tabIndex = 0;
	/**当前页*/
	private int currPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_invest_direct, container, false);
		// The invest_top section of the shared layout is hidden for this screen.
		view.findViewById(R.id.invest_top).setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load goes through the pull-refresh control rather than calling setRequest
		// directly.
		mInvestPullRefresh.doPullRefreshing(true, 500);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 170 reloads page 1.
		if(resultCode == Activity.RESULT_OK&&requestCode==170){
			setRequest(1,refreshListen);
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		// paraMap is one shared map reused by every request, so filters, orderType and currPage
		// carry over between calls. The -1 filter defaults stay until the filter listener in
		// showScreenSlidingMenu overwrites them.
		paraMap = DataHandler.getNewParameters(201);
		paraMap.put("loanSchedule", "-1");
		paraMap.put("loanType", "-1");
		paraMap.put("minLevelStr", "-1");
		paraMap.put("maxLevelStr", "-1");
		mInvestPullRefresh = initPullRefresh(view, R.id.my_invest_prlv, this);
		// Needs the host activity to be a MainActivity2. The list comes from the activity, built
		// around the pull-refresh view.
		mInvestListView = ((MainActivity2)fa).getListViewNoDivider(mInvestPullRefresh);
		listInvest = new ArrayList<Invest>();
		newlistInvest = new ArrayList<Invest>();
		// The adapter is bound to listInvest, not newlistInvest. The 2 is passed through as is.
		investAdapter = new CurrentTreasureAdapter(fa, listInvest,2);
		mInvestListView.setAdapter(investAdapter);
	}

	public void init() {
		requen = Volley.newRequestQueue(getActivity());
		orderIcon = new HashMap<Boolean, Drawable>();
		// true maps to the ascending icon and false to the descending one, matching the value of
		// orderState.
		orderIcon.put(true, getResources().getDrawable(R.drawable.order_asc));
		orderIcon.put(false, getResources().getDrawable(R.drawable.order_desc));
		// Seven flags, one for each sortable tab 1 to 7, read as orderState[tab - 1]. Tab 0 has no
		// flag, and every flag starts true.
		orderState = new boolean[]{true,true,true,true,true,true,true};
		tvList = new ArrayList<TextView>();
		rbList = new ArrayList<RadioButton>();
		TextView top_invest1_tv = (TextView) view.findViewById(R.id.top_invest1_tv);
		TextView top_invest2_tv = (TextView) view.findViewById(R.id.top_invest2_tv);
		TextView top_invest3_tv = (TextView) view.findViewById(R.id.top_invest3_tv);
		TextView top_invest4_tv = (TextView) view.findViewById(R.id.top_invest4_tv);
		TextView top_invest5_tv = (TextView) view.findViewById(R.id.top_invest5_tv);
		TextView top_invest6_tv = (TextView) view.findViewById(R.id.top_invest6_tv);
		TextView top_invest7_tv = (TextView) view.findViewById(R.id.top_invest7_tv);
		TextView top_invest8_tv = (TextView) view.findViewById(R.id.top_invest8_tv);
		RadioButton top_invest1_line = (RadioButton) view.findViewById(R.id.top_invest1_line);
		RadioButton top_invest2_line = (RadioButton) view.findViewById(R.id.top_invest2_line);
		RadioButton top_invest3_line = (RadioButton) view.findViewById(R.id.top_invest3_line);
		RadioButton top_invest4_line = (RadioButton) view.findViewById(R.id.top_invest4_line);
		RadioButton top_invest5_line = (RadioButton) view.findViewById(R.id.top_invest5_line);
		RadioButton top_invest6_line = (RadioButton) view.findViewById(R.id.top_invest6_line);
		RadioButton top_invest7_line = (RadioButton) view.findViewById(R.id.top_invest7_line);
		RadioButton top_invest8_line = (RadioButton) view.findViewById(R.id.top_invest8_line);

		tvList.add(top_invest1_tv);
		tvList.add(top_invest2_tv);
		tvList.add(top_invest3_tv);
		tvList.add(top_invest4_tv);
		tvList.add(top_invest5_tv);
		tvList.add(top_invest6_tv);
		tvList.add(top_invest7_tv);
		tvList.add(top_invest8_tv);
		rbList.add(top_invest1_line);
		rbList.add(top_invest2_line);
		rbList.add(top_invest3_line);
		rbList.add(top_invest4_line);
		rbList.add(top_invest5_line);
		rbList.add(top_invest6_line);
		rbList.add(top_invest7_line);
		rbList.add(top_invest8_line);

		top_invest1_tv.setOnClickListener(this);
		top_invest2_tv.setOnClickListener(this);
		top_invest3_tv.setOnClickListener(this);
		top_invest4_tv.setOnClickListener(this);
		top_invest5_tv.setOnClickListener(this);
		top_invest6_tv.setOnClickListener(this);
		top_invest7_tv.setOnClickListener(this);
		top_invest8_tv.setOnClickListener(this);
		top_invest1_tv.setText(R.string.top_tab_default);
		top_invest2_tv.setText(R.string.top_tab_money);
		top_invest3_tv.setText(R.string.top_tab_rate);
		top_invest4_tv.setText(R.string.top_tab_schedule);
		top_invest5_tv.setText(R.string.top_tab_repayment);
		top_invest6_tv.setText(R.string.top_tab_apr);
		top_invest7_tv.setText(R.string.top_tab_deadline);
		top_invest8_tv.setText(R.string.top_tab_start_amount);
		((MainActivity2)fa).changeNavText(tvList, 0);//第一项改变,设置项点击状态真假
		super.init();
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down always restarts at page 1. Pulling up asks for currPage+1, and currPage
		// only moves forward when that page comes back with rows.
		setRequest(1,refreshListen);	
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		setRequest(currPage+1,loadMoreListen);
	}
	/**
	 * 加载更多
	 */
	private Response.Listener<JSONObject> loadMoreListen = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject response) {
			L.v(response.toString());
			// The pull-up spinner is stopped first, so it ends even when the reply fails, is
			// empty, or cannot be parsed.
			mInvestPullRefresh.onPullUpRefreshComplete();
			try {
				if (response.getInt("error") == -1) {
					// A reply with a zero total returns here without calling
					// setHasMoreData(false).
					if(response.getInt("totalNum") <= 0){
						return;
					}
					JSONArray jary = response.getJSONArray("list");
					if (jary.length() != 0) {
						// Example: with 10 rows already loaded, page 2 appends rows with orders 10
						// to 19 and currPage becomes 2.
						int size = newlistInvest.size();
						currPage = currPage+1;
						for (int i = 0; i < jary.length(); i++) {//每次拿出来记录加到最后
							Invest invest = JSON.parseObject(jary.getJSONObject(i).toString(), Invest.class);
							invest.setOrder(size+i);
							newlistInvest.add(invest);
						}
						orderData();
						investAdapter.notifyDataSetChanged();
					}else{
						// An empty page turns off further loading until the next refresh sets it
						// back to true.
						mInvestPullRefresh.setHasMoreData(false);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 刷新
	 */
	private Response.Listener<JSONObject> refreshListen = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject jobj) {
			Log.i(TAG, jobj.toString());
			mInvestPullRefresh.onPullDownRefreshComplete();
			// For any other error code, the only effect is that the spinner has stopped.
			if (JSONManager.getError(jobj)==-1) {
				// Turns load-more back on after an earlier empty page turned it off.
				mInvestPullRefresh.setHasMoreData(true);
				try {
					int len = jobj.getJSONArray("list").length();
					if(len > 0){
					// Both lists are cleared only after a non-empty reply, so the old rows stay
					// visible while the request is in flight.
					listInvest.clear();
					newlistInvest.clear();
					for(int i = 0;i<len;i++){
						Invest invest = JSON.parseObject(jobj.getJSONArray("list").get(i).toString(), Invest.class);
						invest.setOrder(i);
						newlistInvest.add(invest);
					}
					
					// Resets paging, so the next pull-up asks for page 2.
					currPage=1;
					orderData();
					investAdapter.notifyDataSetChanged();
					mInvestPullRefresh.setLastUpdatedLabel(mDateFormat.format(new Date()));
					}else{
						// An empty first page clears the visible list, for example after a filter
						// that matches nothing.
						listInvest.clear();
						newlistInvest.clear();
						investAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "handleMessage:" + newlistInvest.size());
			}
		}
	};

	private Response.ErrorListener errListen = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			DataHandler.errorHandler(fa, error);
			// This listener serves both refresh directions, so both spinners are stopped.
			mInvestPullRefresh.onPullDownRefreshComplete();
			mInvestPullRefresh.onPullUpRefreshComplete();
			L.e("getMessage: " + error.getMessage() + "\r\n" + 
					"getCause " + error.getCause());
		}
	};

	private void setRequest(int currPage,Response.Listener<JSONObject> listener) {
		// Tab 0 gives orderType 0. Tab i gives 2i-1 when orderState[i-1] is true and 2i when it is
		// false. For example, tab 3 gives 5 when ascending and 6 when descending.
		int order = tabIndex*2;
		if(order!=0){
			if(orderState[tabIndex-1]){
				order=order-1;}
		}
		paraMap.put("orderType", order+"");
		paraMap.put("currPage", currPage+"");
		JsonObjectRequest request = new JsonObjectRequest(DataHandler.getBuildUrl(paraMap),
			null,listener,errListen);
		requen.add(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DataHandler.update) {
			DataHandler.update = false;
			setRequest(1,refreshListen);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// init makes a new queue each time the view is created again.
		requen.stop();
	}


	@Override
	public void onClick(View v) {
		// The previous tab's icon is reset to the no-sort icon. Tab 0 never shows an icon, so it
		// is skipped.
		if(tabIndex>0){
			//上一个选中的排序项恢复为无排序图标
			tvList.get(tabIndex).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.order_non, 0);}
		int index = -1;
		switch (v.getId()) {//判断点击id
		case R.id.top_invest1_tv:
			index = 0;
			break;
		case R.id.top_invest2_tv:
			index = 1;
			break;
		case R.id.top_invest3_tv:
			index = 2;
			break;
		case R.id.top_invest4_tv:
			index = 3;
			break;
		case R.id.top_invest5_tv:
			index = 4;
			break;
		case R.id.top_invest6_tv:
			index = 5;
			break;
		case R.id.top_invest7_tv:
			index = 6;
			break;
		case R.id.top_invest8_tv:
			index = 7;
			break;
		}
		// Tab 0 skips the icon logic because it has no sort direction.
		if(index > 0){
			// Clicking the already-selected tab flips its direction. Moving to another tab keeps
			// that tab's stored direction.
			if(tabIndex == index){
				//如果第二次进来时，index一样，则进入变更数组状态的代码。
				orderState[index-1] = !orderState[index-1];}
			//点击哪项便是哪项的索引，所以index-1;选项卡绘制
			tvList.get(index).setCompoundDrawablesWithIntrinsicBounds(null, null, orderIcon.get(orderState[index-1]), null);

		}
		if(index != -1){
			/*刷新了操作*/
			mInvestPullRefresh.doPullRefreshing(true, 0);//选择完自行加载并且同时一直跑动画
			tabIndex = index;
			((MainActivity2)fa).changeNavText(tvList, index);
			// Moves the underline to the clicked tab.
			rbList.get(index).setChecked(true);
		}
	}


	private void orderData(){
		// Refills the adapter's list in place instead of reassigning it, so the adapter keeps
		// pointing at the same instance.
		listInvest.clear();
		listInvest.addAll(newlistInvest);
	}



	private void initSlidScreen() {
		SlidingActivity sa = (SlidingActivity) fa;
		sm = sa.getSlidingMenu();
		// The secondary menu layout is set only once, and later calls reuse it.
		if (sm.getSecondaryMenu() == null) {
			sm.setSecondaryMenu(R.layout.fragment_container);
		}
		showScreenSlidingMenu();
		fa.findViewById(R.id.top_right_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The top-right icon toggles between the filter menu and the content.
						if (!sm.isSecondaryMenuShowing()) {
							sm.showSecondaryMenu();
						} else {
							sm.showContent();
						}
					}
				});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private void showScreenSlidingMenu() {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		Fragment ft = getFragmentManager().findFragmentByTag(
				"TransitionScreen");
		// Hides the fragment tagged TransitionScreen if it is present, so only the filter panel
		// shows.
		if (ft != null) {
			trans.hide(ft);
		}
		Fragment sf = getFragmentManager().findFragmentByTag(
				"screen");
		// The filter fragment is created once under the tag "screen" and is shown again on later
		// calls.
		if (sf == null) {
			ScreendateFragment screen = new ScreendateFragment();
			screen.setOnScreentListener(new ScreenFragment.ScreenListener() {
				@Override
				public void onScreen(String[] checks) {
					// checks is read by position: 0 is apr, 1 is amount, 2 is loanSchedule and 3
					// is loanType. The values overwrite the defaults set in findViews, and the
					// refresh then reloads page 1 with them.
					paraMap.put("apr", checks[0]);// 提交参数
					paraMap.put("amount", checks[1]);
					paraMap.put("loanSchedule", checks[2]);
					paraMap.put("loanType", checks[3]);
					mInvestPullRefresh.doPullRefreshing(true, 500);
				}
			});
			trans.add(R.id.sliding_view, screen, "screen");
		} else {
			trans.show(sf);
		}
		trans.commit();
	}

}
