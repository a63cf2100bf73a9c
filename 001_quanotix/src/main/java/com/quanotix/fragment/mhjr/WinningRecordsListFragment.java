/*
 * Shows the current user's prize records as a paged list built on BaseListFragment. The first
 * request goes out in onActivityCreated with operation 222 and the user id. onNetSuccess parses
 * the "list" array, then replaces or appends rows depending on the request tag. Each row shows the
 * prize name, the date and the status in three text views.
 */
package com.quanotix.fragment.mhjr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.quanotix.BaseApplication;
import com.quanotix.base.BaseEntity;
import com.quanotix.base.BaseListFragment;
import com.quanotix.base.BaseViewHolder;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.WinningEntity;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 中奖记录
 */
public class WinningRecordsListFragment extends BaseListFragment {

	TextView amount_tv;

	/**
	 * Sets the no-title configuration as this fragment's arguments from construction on.
	 */
	public WinningRecordsListFragment() {
		setArguments(configNoTitle());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requests the first page as soon as the hosting activity exists.
		request(getRequestParams());
	}

	@Override
	public void onNetSuccess(Request request, JSONObject response) {
		super.onNetSuccess(request, response);
		// optString yields an empty string when "list" is absent, and then the adapter is left as
		// it is.
		String listJson = response.optString("list");
		int totalNum = response.optInt("totalNum");
		if (!TextUtils.isEmpty(listJson)) {
			List<WinningEntity> list = JSON.parseArray(listJson, WinningEntity.class);
			// A refresh-tagged request replaces the rows, and any other tag appends them.
			if (TAG_REFRESH.equals(request.getTag())) {
				mAdapter.clear();
			}
			mAdapter.appendData(list);
			// Load-more stops on a short page or when every row is loaded. With totalNum 40 and
			// pages of 18, counts go 18, 36, then 40 after 4 rows arrive, and 4 < 18 ends it.
			if (list.size() < 18 || totalNum == mAdapter.getCount()) {
				mRefreshView.setHasMoreData(false);
			}
		}
	}
	
	
	@Override
	public View getItemView() {
		return View.inflate(mActivity, R.layout.list_item, null);
	}
	
	@Override
	public BaseViewHolder getViewHolder(View itemView) {
		return new ViewHolder(itemView);
	}

	@Override
	public void bindViews(int position, BaseEntity t, BaseViewHolder holder) {
		super.bindViews(position, t, holder);
		// Prints the record's time as year-month-day, with no time of day.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		WinningEntity entity = (WinningEntity)t;
		ViewHolder vh = (ViewHolder) holder;
		int mainTextColor = getActivity().getResources().getColor(R.color.text_main_gray);//获取主文字色
		int otherTextColor = getActivity().getResources().getColor(
				R.color.progress_gray_yu);
		// All three row texts use the progress_gray_yu color.
		vh.tv_withdraw_amount.setTextColor(otherTextColor);
		vh.tv_frozen_amount.setTextColor(otherTextColor);
		vh.tv_action.setTextColor(otherTextColor);
		vh.tv_withdraw_amount.setText(entity.getPrizes_name());
		vh.tv_frozen_amount.setText(df.format(entity.getTime().getTime()));
		vh.tv_action.setText(entity.getStatus());
	}

	@Override
	public Map<String, String> getRequestParams() {
		// Operation 222, keyed to the logged-in user's id.
		Map<String, String> map = DataHandler.getNewParameters(222);
		String userId = BaseApplication.getInstance().getCurrentUser().getId();
		map.put("userId",userId);
		return map;
	}
	
	/**
	 * Whatever their names, tv_withdraw_amount holds the prize name, tv_frozen_amount the date and
	 * tv_action the status.
	 */
	private static class ViewHolder extends BaseViewHolder{
		
		final TextView tv_withdraw_amount;
		final TextView tv_frozen_amount;
		final TextView tv_action;

		public ViewHolder(View convertView) {
			super(convertView);
			this.tv_withdraw_amount = (TextView) convertView.findViewById(R.id.tv_withdraw_amount);
			this.tv_frozen_amount = (TextView) convertView.findViewById(R.id.tv_frozen_amount);
			this.tv_action = (TextView) convertView.findViewById(R.id.tv_action);
		}
	}
}
