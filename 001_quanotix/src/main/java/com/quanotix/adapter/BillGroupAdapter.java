/*
 * Shared base for bill lists grouped by month. One flat list mixes null header slots with bill
 * items, and subclasses supply each item's title, amount and time. getView draws a header as a
 * plain TextView whose label comes from a map keyed by that slot's list index, and draws an item
 * from the item_bill layout.
 */
package com.quanotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotix.entity.Time;
import com.quanotix.utils.Calculator;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/** Bill rows grouped by month: a null entry is a header whose label is in the map under its index. */
abstract class BillGroupAdapter<T> extends BaseAdapter {
	private final Context context;
	private final List<T> data;
	private final Map<Integer, String> group;
	/**
	 * Date-only format applied to each bill's repayment time.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	BillGroupAdapter(Context context, List<T> data, Map<Integer, String> group) {
		this.context = context;
		this.data = data;
		this.group = group;
	}

	abstract String title(T item);

	abstract double amount(T item);

	abstract Time time(T item);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep header TextViews and inflated bill rows in separate recycle pools,
		// which is what makes the cast of convertView to TextView hold.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position) == null ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header slots cannot be clicked or selected.
		return data.get(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = data.get(position);
		if (item == null) {
			TextView header = convertView == null ? new TextView(context) : (TextView) convertView;
			header.setBackgroundColor(context.getResources().getColor(R.color.app_bg));
			// These padding values are raw pixels, not dips.
			header.setPadding(24, 12, 0, 12);
			// Example: data [null, a, b, null, c] with labels under keys 0 and 3 shows a header,
			// two bills, a header and one bill.
			header.setText(group.get(position));
			return header;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bill, parent, false);
		}
		((TextView) convertView.findViewById(R.id.bill_title)).setText(title(item));
		((TextView) convertView.findViewById(R.id.bill_amount)).setText(Calculator.getAmountFromat(amount(item)));
		// A null time prints "--" in place of a date.
		Time t = time(item);
		((TextView) convertView.findViewById(R.id.bill_date)).setText(t == null ? "--" : sdf.format(t.getTime()));
		return convertView;
	}
}
