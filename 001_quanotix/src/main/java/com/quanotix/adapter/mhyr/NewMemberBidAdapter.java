/*
 * Binds NemMemberBid entries to the row layout that TransferAdapter also inflates, relabelling it
 * as an experience bid. Each bind sets fixed column titles, then the title, total amount, annual
 * rate, period with its unit, the user's available experience funds and a product image. It also
 * hides the progress ring, type icon and experience layout and shows the note. Tapping either half
 * of a row opens ExperienceInvestDetailsActivity with the bid's id as a long under "borrowId". The
 * list is held by reference, so the caller changes it and then calls notifyDataSetChanged.
 */
package com.quanotix.adapter.mhyr;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotix.activity.mhjr.ExperienceInvestDetailsActivity;
import com.quanotix.entity.NemMemberBid;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.PersonUtils;
import com.quanotix.utils.Calculator;
import com.quanotix.view.DonutProgress;
import com.quanotix.yumanjinrong.R;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class NewMemberBidAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Activity c;
    LinkedList<NemMemberBid> data;
    /**
     * Always prints one decimal place, for example 8 becomes "8.0" and 12.34 becomes "12.3".
     */
    private DecimalFormat df = new DecimalFormat("##0.0");

	public NewMemberBidAdapter(Activity context, LinkedList<NemMemberBid> data) {
		this.inflater = LayoutInflater.from(context);
		c = context;
		this.data = data;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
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

		// The id is stored as a string and parsed on each call; a value that is not a whole number
		// makes Long.parseLong throw NumberFormatException.
		return Long.parseLong(data.get(position).getId());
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

			holder.project_type = (ImageView) convertView
					.findViewById(R.id.project_type);
			holder.iv_type = (ImageView) convertView
					.findViewById(R.id.iv_type);
			holder.amount = (TextView) convertView
					.findViewById(R.id.tv_transfer_principal_money);
			holder.apr = (TextView) convertView
					.findViewById(R.id.tv_transfer_auction_money);
			holder.income = (TextView) convertView
					.findViewById(R.id.transfer_now_money);
			holder.progress = (DonutProgress) convertView
					.findViewById(R.id.progress);
			holder.emptyProgressTime = (TextView) convertView
					.findViewById(R.id.empty_progress_time);
			holder.left_lly = (LinearLayout) convertView
					.findViewById(R.id.left_lly);
			holder.right_lly = (LinearLayout) convertView
					.findViewById(R.id.right_lly);
			holder.base_title_left = (TextView) convertView
					.findViewById(R.id.base_title_left);
			holder.base_title_center = (TextView) convertView
					.findViewById(R.id.base_title_center);
			holder.base_title_right = (TextView) convertView
					.findViewById(R.id.base_title_right);
			holder.experience_rl = (RelativeLayout) convertView
					.findViewById(R.id.experience_rl);
			holder.note_tv = (TextView)convertView.findViewById(R.id.note_tv);
			holder.availabe_experinence_money = (TextView) convertView
					.findViewById(R.id.availabe_experinence_money);
			holder.project_type_tv = (TextView) convertView
					.findViewById(R.id.project_type_tv);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// Column titles are written on every bind because the same layout carries other labels
		// when TransferAdapter fills it.
		holder.base_title_left.setText("体验总额");
		holder.base_title_center.setText("年化利率");
		holder.base_title_right.setText("体验期限");
		NemMemberBid dr = data.get(position);

		holder.project_type_tv.setText("体验标");
		holder.title.setText(dr.getTitle() + "");
		holder.amount
				.setText(
						Calculator.getAmountFromat(dr.getAmount()));
		// Removes any "%" and surrounding spaces before parsing, so "8.5 %" becomes 8.5 and is
		// shown as "8.5%"; text that is not a number throws NumberFormatException.
		holder.apr
				.setText(df.format(Double.parseDouble(
						dr.getInterest_rate().replaceAll("%", "")
								.trim()))
						+ "%");
		holder.income.setText(Calculator
				.getAmountFromat(dr.getIncome()));
		// Writes the period followed by the unit text that PersonUtils returns for the period
		// unit; being the last setText on this cell, it is what the cell shows.
		holder.income.setText(dr.getPeriod()+ PersonUtils.getTimeUnit(
				dr.getPeriod_unit(),inflater.getContext()));
		// Visibility is reset on each bind so a recycled view always shows the note and hides the
		// progress ring, type icon and experience layout.
		holder.experience_rl.setVisibility(View.GONE);
		holder.note_tv.setVisibility(View.VISIBLE);
		holder.availabe_experinence_money.setText("您有可用体验金"+dr.getAvailableExperienceAmount());
		holder.iv_type.setVisibility(View.GONE);
		// The image path is built from the product filename and loaded into project_type with the
		// shared head-image options.
		ImageManager
				.getInstance()
				.displayImage(
						PersonUtils.getImgPath(dr
								.getProduct_filename()),
						holder.project_type,
						ImageManager.getViewsHeadOptions());
		holder.progress.setVisibility(View.GONE);
		// Both halves capture the final position and call getItemId when tapped, so the extra
		// holds the parsed long id of the bid at that position.
		holder.left_lly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(c,
						ExperienceInvestDetailsActivity.class);
				it.putExtra("borrowId", getItemId(position));
				c.startActivity(it);
			}
		});
		holder.right_lly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(c,
						ExperienceInvestDetailsActivity.class);
				it.putExtra("borrowId", getItemId(position));
				c.startActivity(it);
			}
		});
		return convertView;
	}

	final class ViewHolder {
		public TextView title, amount, apr,income;
		public TextView emptyProgressTime;
		DonutProgress progress;
		RelativeLayout experience_rl;
		LinearLayout left_lly, right_lly;
		public TextView base_title_left, base_title_center, base_title_right,
				availabe_experinence_money, note_tv, project_type_tv;
		ImageView project_type,iv_type;
	}
}
