/*
 * Shows BaseEntity items in a two-column pull-to-refresh grid and keeps a page counter in step
 * with the pull gestures. Pulling down resets the counter to 1 and sends a refresh request.
 * Pulling up advances it and sends an append request; both use the map from getRequestParams.
 * Responses close the matching pull indicator according to their request tag, and a failed append
 * rolls the counter back. Subclasses build row views and holders, bind entities to them, and fill
 * mData through the adapter's setData or appendData.
 */
package com.quanotix.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshGridView;
import com.quanotix.utils.DateFormatUtils;
import com.quanotix.yumanjinrong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseGridListFragment extends MH_Fragment implements
		PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

	protected final List<BaseEntity> mData = new ArrayList<BaseEntity>();
	protected PullToRefreshGridView mRefreshView;
	protected GridView mListView;
	protected MyListAdapter mAdapter;

	/**
	 * 1-based page number sent as currPage: pull-down resets it to 1, each pull-up adds one, and a
	 * failed append takes one away.
	 */
	private int mCurrentPage = 1;

	View layout;

	@Override
	protected View getContentView() {
		mRefreshView = new PullToRefreshGridView(mActivity);
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setPullLoadEnabled(isLoadMoreEnable());
		mListView = mRefreshView.getRefreshableView();
		initGridView(mListView);
		mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);
		return mRefreshView;
	}

	protected void initGridView(GridView lv) {
		lv.setNumColumns(2);
		lv.setSelector(getResources().getDrawable(R.drawable.list_selector));
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(this);
	}

	protected boolean isLoadMoreEnable() {
		return true;
	}

	@Override
	public void request(Map<String, String> args) {
		// Serves the initial load and the loading-box retry. It sends the current page rather than
		// 1, so a retry after page 3 was reached asks for page 3 again. args must be non-null.
		args.put("currPage", String.valueOf(mCurrentPage));
		super.request(args);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		mCurrentPage = 1;
		Map<String, String> params = getRequestParams();
		// A null map, which is the MH_Fragment default, means no request goes out.
		if (params != null) {
			params.put("currPage", String.valueOf(mCurrentPage));
			requestForRefresh(params);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page advances before the request goes out. onNetFailed rolls it back if the request
		// fails.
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
		// TAG_INIT is handled like a refresh: it closes the pull-down indicator and stamps the
		// last-updated label. The response body is not read here.
		if (tag.equals(TAG_REFRESH) || tag.equals(TAG_INIT)) {
			mRefreshView.onPullDownRefreshComplete();
			mRefreshView.setLastUpdatedLabel(DateFormatUtils.getCurrentTime());
		} else if (tag.equals(TAG_APPEND)) {
			mRefreshView.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onNetFailed(Request request, VolleyError error) {
		Object tag = request.getTag();
		// Init failures are shown by the loading box in MH_Fragment.onFailed, so only refresh and
		// append are handled here. For example, a pull-up from page 3 asks for page 4, and a
		// failure brings the counter back to 3.
		if (tag.equals(TAG_REFRESH)) {
			mRefreshView.onPullDownRefreshComplete();
		} else if (tag.equals(TAG_APPEND)) {
			mCurrentPage--;
			mRefreshView.onPullUpRefreshComplete();
		}
	}

	public abstract View getItemView();
	public abstract BaseViewHolder getViewHolder(View root);
	public void bindViews(int pos, BaseEntity entity, BaseViewHolder holder) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public class MyListAdapter extends BaseAdapter {

		protected MyListAdapter() {

		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int index) {
			return mData.get(index);
		}

		@Override
		public long getItemId(int position) {
			return mData.get(position).getBaseId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseViewHolder holder = null;
			// A new row creates its holder once and keeps it as the view's tag, so a recycled row
			// skips the lookup and only bindViews runs.
			if (convertView == null) {
				convertView = getItemView();
				holder = getViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BaseViewHolder) convertView.getTag();
			}
			bindViews(position, mData.get(position), holder);
			return convertView;
		}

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
