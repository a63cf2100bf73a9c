/*
 * Shows bid records held as maps with user_name, in_money and in_date, as rows of bidder,
 * formatted amount and day. The list passed in is kept by reference, so rows follow the caller's
 * changes once notifyDataSetChanged is called.
 */
package com.quanotix.adapter.mhyr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotix.manager.StringManager;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-投资记录-竞标记录集合类
 * 
 * 
 */
public class CurrentTreasureRecordBidAdpter extends BaseAdapter {

	private LayoutInflater inflater;

	List<Map<String, Object>> data;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public CurrentTreasureRecordBidAdpter(Context context,
			List<Map<String, Object>> data) {
		inflater = LayoutInflater.from(context);
		c = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	Context c;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_borrower_record_bill,
					null);

			holder.borrower_records_bill_person = (TextView) convertView
					.findViewById(R.id.item_borrower_records_bill_person);
			holder.borrower_records_bill_money = (TextView) convertView
					.findViewById(R.id.item_borrower_records_bill_money);
			holder.borrower_records_bill_date = (TextView) convertView
					.findViewById(R.id.item_borrower_records_bill_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> child = data.get(position);
		// user_name and in_money must be present, since calling toString on a missing key throws
		// NullPointerException.
		holder.borrower_records_bill_person.setText(child.get("user_name")
				.toString());
		holder.borrower_records_bill_money.setText(StringManager
				.parseAmount(child.get("in_money").toString()));
		// in_date must be a JSONObject whose time field holds epoch milliseconds, and it is shown
		// as yyyy-MM-dd. If time is missing, the JSONException is printed and the date view keeps
		// its previous text.
		JSONObject time = (JSONObject) child.get("in_date");
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			holder.borrower_records_bill_date.setText(sdf.format(new Date(
					time.getLong("time"))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	final class ViewHolder {
		public TextView borrower_records_bill_person;
		public TextView borrower_records_bill_money;
		public TextView borrower_records_bill_date;
	}
}
