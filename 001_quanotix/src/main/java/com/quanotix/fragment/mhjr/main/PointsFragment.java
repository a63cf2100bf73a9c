/*
 * Shows a paged grid of goods bought with points, each with an image, a name, a points cost and a
 * remaining count, and opens PointDetailsActivity with the goods id when an item's button is
 * tapped. Data is requested with type 211 and the current user's id when the activity is created,
 * and again on each resume while DataHandler.update is set. onNetSuccess parses the list with
 * fastjson into Points items for the adapter.
 */
package com.quanotix.fragment.mhjr.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.quanotix.BaseApplication;
import com.quanotix.activity.mhjr.PointDetailsActivity;
import com.quanotix.base.BaseEntity;
import com.quanotix.base.BaseGridListFragment;
import com.quanotix.base.BaseViewHolder;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.L;
import com.quanotix.manager.PersonUtils;
import com.quanotix.manager.UIManager;
import com.quanotix.yumanjinrong.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PointsFragment extends BaseGridListFragment {

	public PointsFragment() {
		setArguments(configNoTitle());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		request(getRequestParams());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is only read here and never cleared, so every resume fetches again while it
		// stays set.
		if (DataHandler.update) {
			request(getRequestParams());
		}
	}

	@Override
	public void onNetSuccess(Request request, JSONObject data) {
		super.onNetSuccess(request, data);
		L.v(data.toString());
		// A missing or empty "list" leaves the adapter unchanged, even for a refresh.
		String jsonStr = data.optString("list");
		int totalNumber = data.optInt("totalNum");
		if (!TextUtils.isEmpty(jsonStr)) {
			List<Points> list = JSON.parseArray(jsonStr, Points.class);
			// Only a refresh replaces the items; other requests append to them.
			if (TAG_REFRESH.equals(request.getTag()))
				mAdapter.clear();
			// Example: with 40 items in total and pages of 18, the third page brings 4 items, and
			// since 4 < 18 loading more stops. A full last page is caught by the count reaching
			// totalNum instead.
			mAdapter.appendData(list);
			// 不足一页或已全部加载时，没有更多数据
			if (list.size() < 18 || totalNumber == mAdapter.getCount())
				mRefreshView.setHasMoreData(false);
		}
	}

	@Override
	public View getItemView() {
		return View.inflate(mActivity, R.layout.points_item, null);
	}

	@Override
	public BaseViewHolder getViewHolder(View v) {
		return new ViewHolder(v);
	}

	@Override
	public void bindViews(final int pos, BaseEntity e,
			BaseViewHolder holder) {
		super.bindViews(pos, e, holder);
		final Points item = (Points) e;
		ViewHolder vh = (ViewHolder) holder;
		vh.name.setText(item.name);
		vh.points_num.setText(item.pointNum+"积分");
		vh.remainNum.setText("剩余:"+item.remainNum);
		vh.name.setText(item.name);
		ImageManager.getInstance().displayImage(
				PersonUtils.getImgPath(item.imgUrl),
				vh.img, ImageManager.getNewsHeadOptions());
		// A new listener is made on each bind and captures this row's item, so a reused view opens
		// the goods it currently shows.
		vh.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("goodsId", item.goodsId);
				UIManager.switcher(getActivity(), PointDetailsActivity.class, map);
			}
		});
	}

	@Override
	public Map<String, String> getRequestParams() {
		Map<String, String> params = DataHandler
				.getNewParameters(211);
		// The request is tied to the id returned by getCurrentUser().
		params.put("userId", BaseApplication.getInstance().getCurrentUser().getId());
		return params;
	}

	/**
	 * Looks up each row view's children once when the holder is created.
	 */
	private static class ViewHolder extends BaseViewHolder {

		final ImageView img;
		final TextView name;
		final TextView points_num;
		final TextView remainNum;
		final Button button;

		public ViewHolder(View convertView) {
			super(convertView);
			img = (ImageView) convertView.findViewById(R.id.img);
			name = (TextView) convertView.findViewById(R.id.name);
			points_num = (TextView) convertView.findViewById(R.id.points_num);
			remainNum = (TextView) convertView.findViewById(R.id.remainNum);
			button = (Button) convertView.findViewById(R.id.bt);
		}

	}

	/**
	 * fastjson fills these public fields from the JSON keys with the same names.
	 */
	private static class Points extends BaseEntity {
		public String goodsId;
		public String imgUrl;
		public String name;
		public String pointNum;
		public long remainNum;
	}

}
