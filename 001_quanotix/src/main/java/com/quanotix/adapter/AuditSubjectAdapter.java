/*
 * List adapter over maps describing audit items, showing each item's name and a visibility label.
 */
package com.quanotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotix.yumanjinrong.R;

import java.util.List;
import java.util.Map;

/** Rows of a loan's audit items (map keys "name", "isVisible"): the name and "可见" / "不可见". */
public class AuditSubjectAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<Map<String, Object>> data;

	public AuditSubjectAdapter(Context context, List<Map<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Public so callers can read visibility for a position by the same rule the row uses.
	 */
	public boolean isVisible(int position) {
		// String.valueOf turns a null value into "null", so a missing key counts as not visible;
		// only "true" or "1", such as Boolean true or integer 1, are visible.
		String v = String.valueOf(data.get(position).get("isVisible"));
		return "true".equals(v) || "1".equals(v);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and rebound on reuse; a missing "name" entry shows as the text
		// "null".
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_audit_subject, parent, false);
		}
		((TextView) convertView.findViewById(R.id.audit_subject_name)).setText(String.valueOf(data.get(position).get("name")));
		((TextView) convertView.findViewById(R.id.audit_subject_look)).setText(isVisible(position) ? "可见" : "不可见");
		return convertView;
	}
}
