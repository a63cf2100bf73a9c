/*
 * Shows BaseEntity items in a pull-to-refresh list with a page counter driven by pull gestures,
 * but its adapter puts one leading row with no entity in front of the data. Pull-down resets the
 * counter to 1 and sends a refresh request, and pull-up advances it and sends an append request.
 * Response tags decide which pull indicator to close. Row binding receives the whole list and the
 * adapter position, so subclasses map positions to entities themselves.
 */
package com.quanotix.base;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseListFragmentSpecial extends MH_Fragment implements
		PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

	protected final List<BaseEntity> mData = new ArrayList<BaseEntity>();
	protected PullToRefreshListView mRefreshView;
	protected ListView mListView;
	protected MyListAdapter mAdapter;

	private int mCurrentPage = 1;

	@Override
	protected View getContentView() {
		mRefreshView = new PullToRefreshListView(mActivity);
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setPullLoadEnabled(isLoadMoreEnable());
		mListView = mRefreshView.getRefreshableView();
		initListView(mListView);
		mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);
		return mRefreshView;
	}

	protected void initListView(ListView lv) {
		lv.setSelector(new ColorDrawable());
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(this);
	}

	protected boolean isLoadMoreEnable() {
		return true;
	}

	@Override
	public void request(Map<String, String> args) {
		args.put("currPage", String.valueOf(mCurrentPage));
		super.request(args);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		mCurrentPage = 1;
		Map<String, String> params = getRequestParams();
		if (params != null) {
			params.put("currPage", String.valueOf(mCurrentPage));
			requestForRefresh(params);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page moves ahead before the append is sent, so the request carries the next page;
		// for example, page 2 becomes 3.
		mCurrentPage++;
		Map<String, String> params = getRequestParams();
		if (params != null) {
			params.put("currPage", String.valueOf(mCurrentPage));
			requestForAppend(params);
		}
	}

	@Override
	public void onNetSuccess(Request request, JSONObject response) {
		Object tag = request.getTag();
		if (tag.equals(TAG_REFRESH) || tag.equals(TAG_INIT)) {
			mRefreshView.onPullDownRefreshComplete();
			mRefreshView.setLastUpdatedLabel(DateFormatUtils.getCurrentTime());
		} else if (tag.equals(TAG_APPEND)) {
			mRefreshView.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onNetFailed(Request request, VolleyError error) {
		// The guard below keeps the counter at 1 or more. If a pull-down resets it to 1 while an
		// append for page 2 is still pending, that append's failure leaves it at 1.
		Object tag = request.getTag();
		if (tag.equals(TAG_REFRESH)) {
			mRefreshView.onPullDownRefreshComplete();
		} else if (tag.equals(TAG_APPEND)) {
			// The failed page is asked for again on the next pull-up.
			if (mCurrentPage > 1) mCurrentPage--;
			mRefreshView.onPullUpRefreshComplete();
		}
	}

	public abstract View getItemView();
	public abstract BaseViewHolder getViewHolder(View root);
	public void bindViews(int pos, BaseEntity entity, BaseViewHolder holder) {
	}
	/**
	 * The adapter calls only this overload, and it passes the raw position. Position 0 is the
	 * extra row, and position 2 means entityList.get(1).
	 */
	public void bindViews(int pos, List<BaseEntity> entityList, BaseViewHolder holder) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	// Row 0 is an extra leading row; data rows start at position 1.
	protected class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One more than the data size; for example, 3 entities give 4 rows.
			return mData.size() + 1;
		}

		@Override
		public Object getItem(int index) {
			// Row 0 has no entity, so it yields Integer 0 here and id 0 below. Every other
			// position shifts down by one into mData.
			if(index==0){
				return Integer.valueOf(0);
			}
			return mData.get(index-1);
		}

		@Override
		public long getItemId(int position) {
			if(position==0){
				return 0;
			}
			return mData.get(position-1).getBaseId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseViewHolder holder = null;
			if (convertView == null) {
				// Row 0 and the data rows share one view and holder type, so a recycled view can
				// serve either.
				convertView = getItemView();
				holder = getViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BaseViewHolder) convertView.getTag();
			}
			bindViews(position, mData, holder);
			return convertView;
		}

		/**
		 * Unlike setData and appendData, this does not call notifyDataSetChanged.
		 */
		public void clear() {
			mData.clear();
		}

		public void appendData(List<? extends BaseEntity> data) {
			if (data != null) {
				mData.addAll(data);
				notifyDataSetChanged();
			}
		}

		public void setData(List<? extends BaseEntity> data) {
			if (data != null) {
				mData.clear();
				mData.addAll(data);
				notifyDataSetChanged();
			}
		}
	}
}
