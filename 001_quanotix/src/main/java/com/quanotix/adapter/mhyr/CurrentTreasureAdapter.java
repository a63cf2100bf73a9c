/*
 * Binds a list of Invest entries into investment cards that show amount, income and a formatted
 * interest rate beside a donut progress view. The list passed to the constructor is kept by
 * reference, so the caller changes it and then calls notifyDataSetChanged. getItemId parses each
 * Invest id to a long, which is sent as the borrowId extra. Tapping the left block opens the
 * invest details screen. Tapping the progress ring opens TenderBidSeekActivity for a result with
 * request code 170.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotix.activity.mhjr.CurrentTreasureInvestDetailsActivity;
import com.quanotix.activity.mhjr.TenderBidSeekActivity;
import com.quanotix.entity.Invest;
import com.quanotix.utils.Calculator;
import com.quanotix.utils.DountProgressUtils;
import com.quanotix.view.CountingTextNumber;
import com.quanotix.view.DonutProgress;
import com.quanotix.yumanjinrong.R;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 现在财富-投标集合类
 * 
 */
public class CurrentTreasureAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity context;
	private LayoutInflater inflater;
	private DecimalFormat df = new DecimalFormat("##0.0");
	List<Invest> data;
	int flag;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public CurrentTreasureAdapter(Activity context, List<Invest> data,int flag) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		this.flag = flag;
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
		// The Invest id is a string and must parse as a long. A non-numeric id makes
		// Long.parseLong throw NumberFormatException when the row is clicked, since the click
		// handlers call this.
		return Long.parseLong(data.get(position).getId());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.base_item_current_treasure,
					null);

			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_invest_title);
			holder.money = (TextView) convertView
					.findViewById(R.id.tv_invest_money);
			holder.apr = (TextView) convertView
					.findViewById(R.id.tv_invest_rate);
			holder.probar = (DonutProgress) convertView
					.findViewById(R.id.invest_progress);
			holder.minAmount = (TextView) convertView.findViewById(R.id.minAmount);
			// 有效竞标时间
			holder.emptyProgressTime = (CountingTextNumber) convertView
					.findViewById(R.id.empty_progress_time);
			holder.project_type = (ImageView)convertView.findViewById(R.id.project_type);
			holder.left_lly = (LinearLayout) convertView.findViewById(R.id.left_lly);
			holder.income_lly = (LinearLayout) convertView.findViewById(R.id.income_lly);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Invest child = data.get(position);

		// 隐藏的元素
		holder.project_type.setVisibility(View.GONE);
		holder.iv_type.setVisibility(View.GONE);
		holder.income_lly.setVisibility(View.GONE);
		
		holder.money.setText(Calculator.getAmountFromat(child.getAmount()));
		String interest_rate =child.getInterest_rate();
		if(StringUtils.isNotBlank(interest_rate)){
			// The rate may carry a percent sign, which is stripped before parsing; the number is
			// re-formatted to one decimal with "##0.0", e.g. "12.36%" gives 12.36 and then
			// "12.4%". A blank rate skips this and leaves the view's current text. A non-numeric
			// rate throws NumberFormatException.
			holder.apr.setText(df.format(Double.parseDouble(child.getInterest_rate().replaceAll("%", "").trim()))+ "%");
		}
		DountProgressUtils.setProgressCenterAttribute(context,holder.probar, holder.emptyProgressTime, 30,false);
		// The minAmount view shows the entry's income, formatted the same way as the amount.
		holder.minAmount.setText(Calculator.getAmountFromat(child.getIncome()));
		holder.left_lly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CurrentTreasureInvestDetailsActivity.class);
				// getItemId runs at click time, so the id comes from whatever Invest sits at this
				// position when the row is tapped.
				intent.putExtra("borrowId", getItemId(position));
				context.startActivity(intent);
			}
		});
		holder.probar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TenderBidSeekActivity.class);
				intent.putExtra("X_X", 1);
				intent.putExtra("borrowId", getItemId(position));
				intent.putExtra("from", TenderBidSeekActivity.CURRENT_TREASURE);
				// Started for a result with request code 170, so the reply arrives in the hosting
				// Activity's onActivityResult. The extras X_X = 1 and from = CURRENT_TREASURE go
				// along with the borrowId.
				context.startActivityForResult(intent, 170);
			}
		});
		return convertView;
	}

	final class ViewHolder {
		public ImageView iv_type;
		public TextView title;
		public TextView money;
		public TextView apr;
		private DonutProgress probar;
		public TextView minAmount;
		CountingTextNumber emptyProgressTime;
		public ImageView project_type;
		LinearLayout left_lly;
		LinearLayout income_lly;
	}


}
