/*
 * Shows BaseEntity items in a pull-to-refresh list whose rows come from subclass-supplied views
 * and holders. A page counter follows the gestures: pull-down resets it to 1 and sends a refresh
 * request, and pull-up advances it and sends an append request, both with the map from
 * getRequestParams. The MH_Fragment response callbacks use the request tag to close the right pull
 * indicator and to undo the counter after a failed append. The inner adapter reads the fragment's
 * mData directly.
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

public abstract class BaseListFragment extends MH_Fragment implements
		PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Final and shared with MyListAdapter, which reads it on every getCount and getView call, so
	 * setData and appendData refill this same list object.
	 */
	protected final List<BaseEntity> mData = new ArrayList<BaseEntity>();
	protected PullToRefreshListView mRefreshView;
	protected ListView mListView;
	protected MyListAdapter mAdapter;

	private int mCurrentPage = 1;

	@Override
	protected View getContentView() {
		mRefreshView = new PullToRefreshListView(mActivity);
		mRefreshView.setOnRefreshListener(this);
		// Read once while the view is built; a subclass that returns false turns off pull-up
		// paging.
		mRefreshView.setPullLoadEnabled(isLoadMoreEnable());
		mListView = mRefreshView.getRefreshableView();
		initListView(mListView);
		mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);
		return mRefreshView;
	}

	protected void initListView(ListView lv) {
		// A ColorDrawable built with no color is transparent, so pressed rows show no selector
		// highlight.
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
		// An initial load closes the pull-down indicator and updates the last-updated label just
		// as a refresh does.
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
		// Init failures are handled by the loading box in MH_Fragment.onFailed. Here, a failed
		// append that had moved the counter from page 2 to 3 returns it to 2.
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
			// The holder is created once per inflated row and stored as its tag. A recycled row
			// takes it back from the tag and is rebound by bindViews with the entity at position
			// in mData.
			BaseViewHolder holder = null;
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
			// A null list is ignored and the current items stay.
			if (data != null) {
				mData.clear();
				mData.addAll(data);
				notifyDataSetChanged();
			}
		}
	}
}
