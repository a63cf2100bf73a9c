/*
 * Two-column list adapter pairing labels from one array with values from another.
 */
package com.quanotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotix.yumanjinrong.R;

/** One row per left label with the right text of the same index; the right array is read at every bind. */
public class ButtonListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final String[] left;
	private final String[] right;

	public ButtonListAdapter(Context context, String[] left, String[] right) {
		this.inflater = LayoutInflater.from(context);
		this.left = left;
		this.right = right;
	}

	@Override
	public int getCount() {
		// The row count follows the left array only; extra right entries are never shown.
		return left.length;
	}

	@Override
	public String getItem(int position) {
		return left[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When the right array is shorter, e.g. 3 labels and 2 values, the third row shows an
		// empty right text; changing right entries and calling notifyDataSetChanged updates what
		// is shown.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_button_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.left_tv)).setText(left[position]);
		((TextView) convertView.findViewById(R.id.right_tv)).setText(position < right.length ? right[position] : "");
		return convertView;
	}
}
