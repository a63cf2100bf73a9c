/*
 * Shows one of two paged, pull-to-refresh lists of CreditorTransferEntity records, chosen by the
 * "position" argument: 2 for the transfer list and 3 for the assignee list. onCreateView builds
 * the list, binds the matching adapter and starts a pull-down refresh. requestDate sends the page
 * request, and transferHand or assignHand merges the response into the list. The refresh and
 * currPage fields carry state between the pull callbacks and those handlers. A broadcast or a pull
 * re-runs the load, and a tap opens a detail activity chosen by the record's status.
 */
package com.quanotix.fragment.mhjr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.quanotix.activity.AssigneeStatusAuctionActivity;
import com.quanotix.activity.AssigneeStatusConfirmedActivity;
import com.quanotix.activity.AssigneeStatusFailureActivity;
import com.quanotix.activity.AssigneeStatusSuccessActivity;
import com.quanotix.activity.AssigneeStatusTransferActivity;
import com.quanotix.activity.CreditorStatusConfirmedActivity;
import com.quanotix.activity.CreditorStatusFailureActivity;
import com.quanotix.activity.CreditorStatusNoPassActivity;
import com.quanotix.activity.CreditorStatusVerifyActivity;
import com.quanotix.activity.CreditorStutusSusseceeActivity;
import com.quanotix.activity.CreditorStutusTransferActivity;
import com.quanotix.adapter.CreditorAdapter;
import com.quanotix.adapter.CreditorTransferAdapter;
import com.quanotix.base.MySingleton;
import com.quanotix.engine.ComAsk;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.CreditorTransferEntity;
import com.quanotix.fragment.BaseFragment;
import com.quanotix.fragment.mhjr.main.TransferRouteFragment;
import com.quanotix.manager.UIManager;
import com.quanotix.manager.Utils;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.yumanjinrong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferManageFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * True while a pull-down request is in flight, which tells the response handler to clear the
	 * list first; false for a load-more, which appends.
	 */
	private boolean refresh;
	/**
	 * Next page number to request; it resets to 1 on pull-down and advances only after a non-empty
	 * page arrives.
	 */
	private int currPage = 1;
	protected View mContentView;
	protected ListView mListView;
	protected PullToRefreshListView mRefreshView;
	private List<CreditorTransferEntity> transferData, assigneeData;
	protected RequestQueue mRequestQueue;
	private CreditorAdapter transferMAdapter;
	private CreditorTransferAdapter assigneeMAdapter;
	/**
	 * 2 or 3, from the "position" argument; it selects the list, adapter, request handler and
	 * click routing.
	 */
	int type;

	public static TransferManageFragment getNewInstance(Bundle arg) {
		TransferManageFragment fragment = new TransferManageFragment();
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.hp_fragment_no_title_no_loadingview,
				null);

		ViewGroup contentContainer = (ViewGroup) rootView
				.findViewById(R.id.contentContainer);
		// 填充子类内容.
		mContentView = getContentView();
		contentContainer.addView(mContentView, 0);

		// Queue that requestDate hands to DataHandler for every list request.
		mRequestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();

		return rootView;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(
				"com.quanotix.refresh_trans_list");
		// Registration here is paired with the unregister in onDestroy.
		getActivity().registerReceiver(receiver, filter);

	}

	// 收到刷新广播时重新拉取列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Relies on mRefreshView, which is created only in onCreateView. It also raises the
			// static TransferRouteFragment.isRefresh flag.
			mRefreshView.doPullRefreshing(true, 0);
			TransferRouteFragment.isRefresh = true;

		}
	};

	/**
	 * initAdapter must run before the first refresh, because the response handlers write into the
	 * list and adapter it creates.
	 */
	protected View getContentView() {
		mRefreshView = new PullToRefreshListView(getActivity());
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setPullLoadEnabled(isLoadMoreEnable());
		mListView = mRefreshView.getRefreshableView();
		initListView(mListView);

		initAdapter();
		// Starts the first pull-down refresh, so the first page loads when the view is built.
		mRefreshView.doPullRefreshing(true, 0);

		return mRefreshView;
	}

	private void initAdapter() {
		// Defaults to 2 when the argument is absent. Any value other than 2 or 3 binds no adapter,
		// so pulls send no request and taps open nothing.
		type = getArguments().getInt("position", 2);
		if (type == 2) {
			// 初始化转让中
			transferData = new ArrayList<CreditorTransferEntity>();
			transferMAdapter = new CreditorAdapter(getActivity(), transferData);
			mListView.setAdapter(transferMAdapter);
		} else if (type == 3) {
			// 初始化已受让
			assigneeData = new ArrayList<CreditorTransferEntity>();
			assigneeMAdapter = new CreditorTransferAdapter(getActivity(),
					assigneeData);
			mListView.setAdapter(assigneeMAdapter);
		}

	}

	protected void initListView(ListView lv) {
		lv.setSelector(new ColorDrawable());
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent();
		Bundle bd = new Bundle();
		// The type-2 route depends on both status and record type; statuses 1 and 2 split on type
		// "1".
		if (this.type == 2) {
			/** 册转让 */
			bd.putString("sign", transferData.get(position).getSign());
			String type = transferData.get((int) id).getType();

			// A status not listed here leaves the Intent without a target class, and the tap opens
			// nothing.
			switch (transferData.get(position).getStatus()) {
			case 0:
				it.setClass(getActivity(), CreditorStatusVerifyActivity.class);
				break;
			case 1:
			case 2:
				/**
				 * 对应两个页面，转让中，已认购 会根据类型跳转到相应的页面
				 */
				if ("1".equals(type)) {
					it.setClass(getActivity(),
							CreditorStatusConfirmedActivity.class);
				} else {
					it.setClass(getActivity(),
							CreditorStutusTransferActivity.class);
				}
				// 待认购
				bd.putString("name", transferData.get(position).getName());
				bd.putString("transfer_price",
						transferData.get(position).getTransfer_price());
				break;
			case -5:
			case -3:
			case -2:
				it.setClass(getActivity(), CreditorStatusFailureActivity.class);
				break;
			case -1:
				it.setClass(getActivity(), CreditorStatusNoPassActivity.class);

				break;
			case 3:
				it.setClass(getActivity(), CreditorStutusSusseceeActivity.class);

				break;
			case 4:
				it.setClass(getActivity(), CreditorStatusConfirmedActivity.class);
				break;
			}

		} else if (this.type == 3) {
			/** 已受让 */
			bd.putString("sign", assigneeData.get(position).getSign());
			bd.putString("signId", assigneeData.get(position).getSignId());
			bd.putString("name", assigneeData.get(position).getName());
			bd.putString("max_price", assigneeData.get(position).getMax_price());
			bd.putString("transfer_price",
					assigneeData.get(position).getTransfer_price());
			int status = assigneeData.get(position).getStatus();
			it.setClass(getActivity(), getJumpTarget(status));
		}
		// No target is set for an unlisted type-2 status or a type other than 2 or 3, so nothing
		// starts.
		if (it.getComponent() == null) {
			return;
		}
		it.putExtras(bd);
		// Request code 1 is the same for every detail screen.
		UIManager.startActivityForResult(getActivity(), it, 1);
	}

	/**
	 * 下拉刷新.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// 重新拉取数据.
		refresh = true;
		// Back to page 1; because refresh is true, the handler replaces the list instead of
		// appending.
		currPage = 1;
		if (type == 2) {
			requestDate(true);
		} else if (type == 3) {
			requestDate(false);
		}
	}

	/**
	 * 加载更多数据.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

		// 加载更多数据.
		refresh = false;
		// currPage is left as the handler last advanced it, so this asks for the page after the
		// last non-empty one.
		if (type == 2) {
			requestDate(true);
		} else if (type == 3) {
			requestDate(false);
		}
	}

	/**
	 * 是否开启加载更多功能,子类继承.
	 * 
	 * @return 默认true.
	 */
	protected boolean isLoadMoreEnable() {
		return true;
	}

	/**
	 * Builds the parameter map for DataHandler.getNewParameters("45") plus the page and the user
	 * id. For the assignee list it adds OPT "53" and routes the reply to assignHand instead of
	 * transferHand.
	 */
	private void requestDate(boolean isTransfer) {
		Handler hand;
		Map<String, String> mp = DataHandler.getNewParameters("45");
		mp.put("currPage", currPage + "");
		if (isTransfer) {
			hand = transferHand;
		} else {
			mp.put("OPT", "53");
			hand = assignHand;
			mp.put("currPage", currPage + "");
		}
		mp.put("id", ComAsk.getUser(getActivity()).getId() + "");
		DataHandler.sendListRequest(mRequestQueue, mp, getActivity(), hand);
	}

	/**
	 * Handles replies for the type-2 list; only what == 200 changes data, and other codes just end
	 * the refresh.
	 */
	private Handler transferHand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 200) {
					JSONObject job = (JSONObject) msg.obj;
					if (refresh) {
						transferData.clear();
					}
					List<CreditorTransferEntity> list = JSON
							.parseArray(job.getJSONArray("list").toString(),
									CreditorTransferEntity.class);
					// An empty page leaves currPage unchanged, so the next load-more repeats the
					// same page number.
					if(list.size()>0){
					transferData.addAll(list);
					currPage++;
					}
					int total = job.getInt("totalNum");
					// With totalNum 25, load-more stays on while the list holds 20 items. Once a
					// page brings it to 25, 25 <= 25 turns load-more off.
					if (total <= transferData.size()) {
						mRefreshView.setHasMoreData(false);
					}
					transferMAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				transferMAdapter.notifyDataSetChanged();
			}
			// Runs on every outcome, so both the pull-down and pull-up indicators always stop.
			mRefreshView.setLastUpdatedLabel(Utils.getCurDate());
			mRefreshView.onPullDownRefreshComplete();
			mRefreshView.onPullUpRefreshComplete();
		}
	};
	/**
	 * Same flow as transferHand, but for assigneeData and assigneeMAdapter.
	 */
	private Handler assignHand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 200) {
					JSONObject job = (JSONObject) msg.obj;
					if (refresh) {
						assigneeData.clear();
					}
					List<CreditorTransferEntity> list = JSON
							.parseArray(job.getJSONArray("list").toString(),
									CreditorTransferEntity.class);
					if(list.size()>0){
					assigneeData.addAll(list);
					currPage++;
					}
					int total = job.getInt("totalNum");
					if (total <= assigneeData.size()) {
						mRefreshView.setHasMoreData(false);
					}
					assigneeMAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				assigneeMAdapter.notifyDataSetChanged();
			}
			mRefreshView.setLastUpdatedLabel(Utils.getCurDate());
			mRefreshView.onPullDownRefreshComplete();
			mRefreshView.onPullUpRefreshComplete();
		}
	};

	/**
	 * Maps an assignee record's status to its detail activity. It never returns null, since
	 * unknown statuses fall to the default.
	 */
	private Class getJumpTarget(int status) {
		Class claz = null;
		switch (status) {
		case 0:
			/** 认购中 */
			claz = AssigneeStatusAuctionActivity.class;
			break;
		case -1:
			/** 认购失败 */
			claz = AssigneeStatusFailureActivity.class;
			break;
		case 1:
			/** 认购成功的跳转界面 */
			claz = AssigneeStatusSuccessActivity.class;
			break;
		case 2:
			/** 待接收的界面 */
			claz = AssigneeStatusTransferActivity.class;
			break;
		case 3:
			/** 已接收的界面 */
			claz = AssigneeStatusConfirmedActivity.class;
			break;
		default:
			// Any status other than 0 to 3, or -1, opens the failure screen.
			claz = AssigneeStatusFailureActivity.class;
			break;
		}
		return claz;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration done in onCreate.
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
	}

}
