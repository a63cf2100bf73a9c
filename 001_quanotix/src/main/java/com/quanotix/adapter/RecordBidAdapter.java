/*
 * List adapter for bid records showing title, amount formatted by Calculator and bid time to the
 * minute.
 */
package com.quanotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotix.entity.BidRecordsData;
import com.quanotix.utils.Calculator;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.List;

/** Rows of the user's bid records: loan title, amount bid and bid time; item id = index in the list. */
public class RecordBidAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Held by reference; adding records and calling notifyDataSetChanged refreshes the list.
	 */
	private final List<BidRecordsData> data;
	/**
	 * Year-month-day plus 24-hour hour and minute.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public RecordBidAdapter(Context context, List<BidRecordsData> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public BidRecordsData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is given; every field is rebound below.
			convertView = inflater.inflate(R.layout.item_record_bid, parent, false);
		}
		// A null time shows "--"; otherwise the Time's getTime value is formatted.
		BidRecordsData item = data.get(position);
		((TextView) convertView.findViewById(R.id.record_bid_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.record_bid_amount)).setText(Calculator.getAmountFromat(item.getAmount()));
		((TextView) convertView.findViewById(R.id.record_bid_time)).setText(
				item.getTime() == null ? "--" : sdf.format(item.getTime().getTime()));
		return convertView;
	}
}
