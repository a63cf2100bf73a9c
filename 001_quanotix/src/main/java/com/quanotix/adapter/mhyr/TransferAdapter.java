/*
 * Binds DebtRight entries for transferred debts to a shared row layout, filling category, transfer
 * reason, debt amount, transfer price and maximum price as yuan amounts. It also sets a shortened
 * title-and-number label, a small category image and the join count. The left half of a row always
 * opens TransferInfoActivity with the id and maximum price. The right half opens the same screen
 * once the transfer's end time has passed, and otherwise starts TenderBidSeekActivity for a result
 * under request code 111. The list is held by reference and refreshed through
 * notifyDataSetChanged.
 */
package com.quanotix.adapter.mhyr;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotix.activity.mhjr.TenderBidSeekActivity;
import com.quanotix.activity.TransferInfoActivity;
import com.quanotix.entity.DebtRight;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.PersonUtils;
import com.quanotix.manager.StringManager;
import com.quanotix.manager.UIManager;
import com.quanotix.view.CountingTextNumber;
import com.quanotix.view.DonutProgress;
import com.quanotix.yumanjinrong.R;

import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;

public class TransferAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Activity c;
	LinkedList<DebtRight> data;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public TransferAdapter(Activity context,
			LinkedList<DebtRight> data) {
		this.inflater = LayoutInflater.from(context);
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

		// Unlike NewMemberBidAdapter, the id is taken straight from the entry with no string
		// parsing.
		return data.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.base_item_tranfer_and_newmember, null);

			holder.title = (TextView) convertView
					.findViewById(R.id.tv_transfer_title);
			holder.info = (TextView) convertView
					.findViewById(R.id.tv_transfer_info);
			holder.time = (CountingTextNumber) convertView
					.findViewById(R.id.tv_transfer_time);
			holder.principal_money = (TextView) convertView
					.findViewById(R.id.tv_transfer_principal_money);
			holder.auction_money = (TextView) convertView
					.findViewById(R.id.tv_transfer_auction_money);
			holder.now_money = (TextView) convertView
					.findViewById(R.id.transfer_now_money);
			holder.joinTimes = (TextView) convertView
					.findViewById(R.id.join_times);
			holder.talent = (TextView) convertView.findViewById(R.id.talent);
			holder.tobid = (Button) convertView.findViewById(R.id.toBid);
			holder.progress = (DonutProgress) convertView
					.findViewById(R.id.progress);
			holder.left_lly = (LinearLayout) convertView
					.findViewById(R.id.left_lly);
			holder.right_lly = (LinearLayout) convertView
					.findViewById(R.id.right_lly);

			holder.project_type_tv = (TextView) convertView
					.findViewById(R.id.project_type_tv);
			holder.iv_type = (ImageView) convertView
					.findViewById(R.id.iv_type);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Each line calls data.get(position) again; on a LinkedList every get walks the list from
		// its nearer end.
		holder.project_type_tv.setText(data.get(position).getBid_cat());
		holder.info.setText(data.get(position).getTransfer_reason()
				+ "");
		// Amounts are formatted by StringManager.parseAmount and prefixed with a full-width yuan
		// sign.
		holder.principal_money.setText("￥"
				+ StringManager
						.parseAmount(data.get(position)
								.getDebt_amount()));
		holder.auction_money.setText("￥"
				+ StringManager
						.parseAmount(data.get(position)
								.getTransfer_price()));
		holder.now_money.setText("￥"
				+ StringManager
						.parseAmount(data.get(position)
								.getMax_price()));
		// Kept final so the click listeners below can read this entry when tapped.
		final DebtRight dr = data.get(position);
		// Title and number are joined with "-"; at 15 or more characters only the first 15 are
		// kept and "..." is added, so a 20-character label is shown as 18 characters.
		String titleAndNo = dr.getTitle() + "-" + dr.getNo();
		if (StringUtils.isNotBlank(titleAndNo) && titleAndNo.length() >= 15) {
			titleAndNo = titleAndNo.substring(0, 15) + "...";
		}
		holder.title.setText(titleAndNo);

		ImageManager
				.getInstance()
				.displayImage(
						PersonUtils.getImgPath(dr
								.getSmall_image_filename()),
						holder.iv_type, ImageManager.getViewsHeadOptions());
		
		if(dr.getStatus()==1 || dr.getStatus()==2 || dr.getStatus()==4){
			
		}else if(dr.getStatus()==3){
			
		}
		// Appending an empty string turns the join count into text.
		holder.joinTimes.setText(dr.getJoin_times() + "");
		holder.left_lly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(c, TransferInfoActivity.class);
				it.putExtra("id", dr.getId());
				// The maximum price is passed as a string, not as a number.
				it.putExtra("max_price", dr.getMax_price()+"");
				c.startActivity(it);
			}
		});
		holder.right_lly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the end timestamp in milliseconds with the device clock; an end at or
				// before now counts as ended.
				if (dr.getEnd_time().getTime() <= System.currentTimeMillis()) {
					Intent it = new Intent(c, TransferInfoActivity.class);
					it.putExtra("id", dr.getId());
					it.putExtra("max_price", dr.getMax_price()+"");
					c.startActivity(it);
				} else {
					Intent it = new Intent(c,
							TenderBidSeekActivity.class);
					// Passes 2 under "X_X" and the item id as a string; request code 111 is the
					// code under which this activity receives the bid screen's result.
					it.putExtra("X_X", 2);
					it.putExtra("creditorId", getItemId(position)+"");
					UIManager.startActivityForResult(c, it,111);
				}

			}
		});
		return convertView;
	}

	final class ViewHolder {
		public TextView title, info, principal_money, auction_money, joinTimes,
				talent, now_money;
		public ImageView iv_type;
		public CountingTextNumber time;
		public Button tobid;
		LinearLayout left_lly, right_lly;
		public TextView project_type_tv;
		DonutProgress progress;
	}
}
