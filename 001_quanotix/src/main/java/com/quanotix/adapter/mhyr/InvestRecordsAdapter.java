/*
 * Feeds a list view with a header row followed by one row per InvestRecord, showing the
 * withdrawable and frozen amounts and a withdraw action. getCount adds one for the header, so
 * getView maps position 0 to the column labels and any later position n to data.get(n-1). Row
 * views are recycled through a ViewHolder kept in the view's tag. Every action cell, including the
 * header's, sends the same empty message 0 to the Handler passed in, and that handler's owner
 * decides what follows.
 */
package com.quanotix.adapter.mhyr;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotix.entity.InvestRecord;
import com.quanotix.yumanjinrong.R;

import java.util.ArrayList;

public class InvestRecordsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<InvestRecord> data;
	Handler handler;
	private LayoutInflater inflater;

	public InvestRecordsAdapter(Context context,
			ArrayList<InvestRecord> data, Handler handler) {
		this.context = context;
		this.data = data;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	/** One extra row for the header. **/
	@Override
	public int getCount() {
		return data.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not an InvestRecord; because of the header, the record shown
		// at position n is data.get(n-1).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup view) {
		ViewHolder holder = null;
		// Inflates and looks up the three cells only when no recycled view is offered; otherwise
		// the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item,null);
			holder.tv_withdraw_amount = (TextView) convertView.findViewById(R.id.tv_withdraw_amount);  //可提现金额
			holder.tv_frozen_amount = (TextView) convertView.findViewById(R.id.tv_frozen_amount);           //冻结金额
			holder.tv_action = (TextView) convertView.findViewById(R.id.tv_action);           //操作
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int color = context.getResources().getColor(R.color.text_main_gray);
		int color1 = context.getResources().getColor(R.color.progress_gray_yu);
		// Both branches set background, text colour and text, so a recycled header view never
		// carries its styling into a data row or the reverse.
		if(position==0){
			convertView.setBackgroundResource(R.color.progress_gray_yu);
			holder.tv_withdraw_amount.setTextColor(color);
			holder.tv_frozen_amount.setTextColor(color);
			holder.tv_action.setTextColor(color);
			holder.tv_withdraw_amount.setText("可提现额");
			holder.tv_frozen_amount.setText("冻结金额");
			holder.tv_action.setText("操作");
		}else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.tv_withdraw_amount.setTextColor(color1);
			holder.tv_frozen_amount.setTextColor(color1);
			holder.tv_action.setTextColor(color1);
			// Position 3 shows data.get(2); appending an empty string turns the amount into its
			// text form.
			holder.tv_withdraw_amount.setText(data.get(position-1).getWithdrawAmount()+"");
			holder.tv_frozen_amount.setText(data.get(position-1).getFrozenAmount()+"");
			holder.tv_action.setText("提现");
		}
		// The listener is attached again on each bind and ignores position, so a tap on any row
		// sends the same message.
		holder.tv_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
			}
		});
		return convertView;
	}

	final class ViewHolder {
		public TextView tv_withdraw_amount;
		public TextView tv_frozen_amount;
		public TextView tv_action;
	}
}
