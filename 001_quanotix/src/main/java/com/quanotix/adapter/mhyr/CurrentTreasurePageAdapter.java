/*
 * Drives a two-tab pager of paged fund-flow lists: tab 0 for transfers in and tab 1 for transfers
 * out, each a pull-to-refresh list with its own FundsAdapter. Each tab's views get id position +
 * 1, and the refresh callbacks turn that id back into the index used by currPage, refresh and
 * listView. A pull sends a request through DataHandler with the tab's page number. The reply lands
 * in financeHand or borrowHand, which replace or append rows, advance the page and toggle
 * load-more. The income reply also forwards its investAmount and income totals to the owner's
 * handler.
 */
package com.quanotix.adapter.mhyr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.quanotix.engine.ComAsk;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.CurrentTreasure;
import com.quanotix.manager.ListViewUtils;
import com.quanotix.manager.Utils;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的——现在财富-资金流水界面Adapter
 *
 * 
 */
public class CurrentTreasurePageAdapter extends PagerAdapter implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * The owner's handler. financeHand sends it a what-200 Message whose Bundle holds the
	 * investAmount and income strings.
	 */
	Handler handler;
	private PullToRefreshListView[] listView;
	/**
	 * Next page to request for each tab, starting at 1. A pull-down resets it to 1, and each reply
	 * that brings rows adds one.
	 */
	private int[] currPage;
	private Context context;
	private RequestQueue requen;
	private LayoutInflater layout;
	/**
	 * Header text keyed by row position, which FundsAdapter shows for null rows.
	 */
	private Map<Integer, String> incomeGroup;
	private Map<Integer, String> expenseGroup;
	private List<CurrentTreasure> incomeData;
	private List<CurrentTreasure> expanseData;
	private FundsAdapter incomeAdapter;
	private FundsAdapter expenseAdapter;
	/**
	 * One flag per tab, indexed like currPage. It is set by that tab's last pull direction and
	 * decides whether its next response replaces the rows or appends to them.
	 */
	private boolean[] refresh = new boolean[2];


	public CurrentTreasurePageAdapter(Context mContext, RequestQueue requen,
									  Handler handler) {
		context = mContext;
		layout = LayoutInflater.from(context);
		this.requen = requen;
		listView = new PullToRefreshListView[2];
		currPage = new int[] { 1, 1 };
		this.handler = handler;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position == 0 ? "转入" : "转出";
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// Each call builds a fresh list view, data list and FundsAdapter for this tab, replacing
		// what the fields held for that position.
		listView[position] = new PullToRefreshListView(context);
		PullToRefreshListView tarView = listView[position];
		tarView.setLayoutParams(new ListView.LayoutParams(
				ListView.LayoutParams.MATCH_PARENT,
				ListView.LayoutParams.MATCH_PARENT));
		final ListView list = ListViewUtils.getListView(tarView,
				false, context);
		if (position == 0) {
			incomeGroup = new HashMap<Integer, String>();
			incomeData = new ArrayList<CurrentTreasure>();
			incomeAdapter = new FundsAdapter(context, incomeData, incomeGroup);
			list.setAdapter(incomeAdapter);
		} else {
			expenseGroup = new HashMap<Integer, String>();
			expanseData = new ArrayList<CurrentTreasure>();
			expenseAdapter = new FundsAdapter(context, expanseData,
					expenseGroup);
			list.setAdapter(expenseAdapter);
		}
		// Ids 1 and 2 let the pull callbacks find the tab, using id - 1 as the array index; e.g.
		// tab 1 gets id 2 and uses currPage[1].
		list.setId(position + 1);
		tarView.setId(position + 1);
		tarView.setOnRefreshListener(this);
		container.addView(tarView, position);
		// Starts a pull refresh at once, so a newly created tab loads its first page without user
		// action.
		tarView.doPullRefreshing(false, 500);
		return tarView;
	}

	/**
	 * true selects the income tab: request code 218, currPage[0] and financeHand. false selects
	 * the expense tab: 219, currPage[1] and borrowHand. Both add the logged-in user's id, and the
	 * reply comes back to the chosen handler.
	 */
	private void requestDate(boolean finance) {
		Handler target = null;
		Map<String, String> params = null;
		if (finance) {
			target = financeHand;
			params = DataHandler
					.getNewParameters(218);
			params.put("currPage", currPage[0] + "");
		} else {
			target = borrowHand;
			params = DataHandler
					.getNewParameters(219);
			params.put("currPage", currPage[1] + "");
		}
		params.put("userId", ComAsk.getUser(context).getId() + "");
		DataHandler.sendListRequest(requen, params, context, target);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Marks the tab so its next reply clears the old rows before adding, and restarts from
		// page 1.
		refresh[refreshView.getId() - 1] = true;
		if (refreshView.getId() == 1) {
			currPage[0] = 1;
			requestDate(true);
		} else {
			currPage[1] = 1;
			requestDate(false);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-up keeps the page number, so the request asks for the page after the last
		// non-empty one and the reply is appended.
		refresh[refreshView.getId() - 1] = false;
		if (refreshView.getId() == 1) {
			requestDate(true);
		} else {
			requestDate(false);
		}
	}

	private Handler financeHand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// Only what 200 is processed. Any other code goes straight to closing the refresh
				// states below.
				if (msg.what == 200) {
					JSONObject job = (JSONObject) msg.obj;
					//通知界面刷新
					Message message = Message.obtain();
					Bundle bundle = new Bundle();
					// The totals are forwarded before the list is parsed, so the owner gets them
					// even when reading the list later fails with a JSONException.
					bundle.putString("investAmount",job.getString("investAmount"));
					bundle.putString("income",job.getString("income"));
					message.setData(bundle);
					message.what = 200;
					handler.sendMessage(message);

					if (refresh[0])
						incomeData.clear();
					List<CurrentTreasure> list = JSON.parseArray(job
							.getJSONArray("list").toString(), CurrentTreasure.class);
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							incomeData.add(list.get(i));
						}
						// The page advances only when rows came back, so an empty page is
						// requested again on the next pull-up.
						currPage[0]++;
					}
					int total = job.getInt("totalNum");
					// Loading stops once the loaded row count reaches totalNum, and a refresh that
					// leaves rows on the server turns it back on.
					listView[0].setHasMoreData(total > incomeData.size());
					incomeAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// These run after the try, also for non-200 replies and JSON errors, so both pull
			// states are closed after every reply.
			listView[0].setLastUpdatedLabel(Utils.getCurDate());
			listView[0].onPullDownRefreshComplete();
			listView[0].onPullUpRefreshComplete();
		}
	};

	private Handler borrowHand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 200) {
					JSONObject job = (JSONObject) msg.obj;
					// Same flow as financeHand, for tab 1, without forwarding any totals.
					if (refresh[1])
						expanseData.clear();
					List<CurrentTreasure> list = JSON.parseArray(job
							.getJSONArray("list").toString(), CurrentTreasure.class);
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							expanseData.add(list.get(i));
						}
						currPage[1]++;
					}
					int total = job.getInt("totalNum");
					// E.g. totalNum 25 with 25 rows held turns load-more off. A later pull-down
					// that returns 10 of the 25 rows turns it on again.
					listView[1].setHasMoreData(total > expanseData.size());
					expenseAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listView[1].setLastUpdatedLabel(Utils.getCurDate());
			listView[1].onPullDownRefreshComplete();
			listView[1].onPullUpRefreshComplete();
		}
	};

	/* *********************************资金流水Adapter****************************************** */
	private class ViewHolder {
		TextView amount;
		TextView note;
		TextView date;
	}

	/**
	 * Shows one tab's rows from a list shared with the outer adapter, which changes that list and
	 * then calls notifyDataSetChanged. Null entries become group headers.
	 */
	private class FundsAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layout;
		private List<CurrentTreasure> data;
		private Map<Integer, String> groupData;
		private String[] mTypes;
		private SimpleDateFormat longFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		public FundsAdapter(Context context, List<CurrentTreasure> data,
							Map<Integer, String> group) {
			this.context = context;
			this.data = data;
			this.groupData = group;
			layout = LayoutInflater.from(context);
			mTypes = context.getResources().getStringArray(
					R.array.transaction_type);
		}

		public void clear() {
			data.clear();
		}

		public void addAll(List<CurrentTreasure> list) {
			data.addAll(list);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CurrentTreasure getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows, which are null entries, cannot be clicked.
			return getItem(position) != null;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			// 空数据项显示为分组标题
			if(data.get(position) == null){
				// Headers are built in code on every call and carry no tag.
				LinearLayout line = new LinearLayout(context);
				android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT,android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
				line.setLayoutParams(layoutParams);
				line.setBackgroundColor(context.getResources().getColor(R.color.app_bg));
				line.setPadding(12, 12, 0, 12);
				TextView text = new TextView(context);
				text.setText(groupData.get(position));
				line.addView(text);
				v = line;
			}else{
				ViewHolder vh = null;
				if (v != null) {
					// A recycled header has no tag, so a data row inflates a new item instead of
					// casting a null tag.
					if (v.getTag() != null) {
						vh = (ViewHolder) v.getTag();
					} else {
						v = layout.inflate(R.layout.current_treasure_record_list2, null);
						vh = new ViewHolder();

						vh.amount = (TextView) v.findViewById(R.id.amount);
						vh.note = (TextView) v.findViewById(R.id.note);
						vh.date = (TextView) v.findViewById(R.id.date);

						v.setTag(vh);
					}
				} else {
					v = layout.inflate(R.layout.current_treasure_record_list2, null);
					vh = new ViewHolder();

					vh.amount = (TextView) v.findViewById(R.id.amount);
					vh.note = (TextView) v.findViewById(R.id.note);
					vh.date = (TextView) v.findViewById(R.id.date);

					v.setTag(vh);
				}

				CurrentTreasure fund = getItem(position);
				vh.amount.setText(fund.getAmount());
				vh.note.setText(fund.getNote());
				// The stored date is rebuilt from its millisecond time and printed in yyyy-MM-dd
				// HH:mm:ss form.
				vh.date.setText(longFormat.format(new Date(fund.getDate()
						.getTime())));
			}

			return v;

		}
	}
}
