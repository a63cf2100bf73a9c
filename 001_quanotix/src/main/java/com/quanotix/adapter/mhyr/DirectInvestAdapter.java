/*
 * Binds a list of Invest entities to rows of a list view, one inflated row per item, reusing rows
 * through a ViewHolder kept in the view's tag. For each row getView fills title, amount, period,
 * rate, repayment name and images, then picks a donut-progress style from the start time and
 * status through DountProgressUtils. Click listeners set at bind time send the left area to the
 * details screen. They send the progress ring to either the details screen or the tender screen,
 * which is started for a result with request code 170 on the hosting activity.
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
import com.quanotix.activity.mhjr.InvestDetailsActivity;
import com.quanotix.activity.mhjr.TenderBidSeekActivity;
import com.quanotix.entity.Invest;
import com.quanotix.entity.Time;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.PersonUtils;
import com.quanotix.utils.Calculator;
import com.quanotix.utils.DountProgressUtils;
import com.quanotix.view.CountingTextNumber;
import com.quanotix.view.DonutProgress;
import com.quanotix.yumanjinrong.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DirectInvestAdapter extends BaseAdapter {
	List<Invest> data;// 数据
	private LayoutInflater inflater;// 加载布局
	private Activity context;// 上下文对象
	int flag;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Keeps one decimal place and at least one integer digit, so a rate of "8" shows as "8.0".
	 */
	private DecimalFormat df = new DecimalFormat("##0.0");

	/*
	 * constructor initialize data
	 */
	public DirectInvestAdapter(Activity context, List<Invest> data, int flag) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		this.flag = flag;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return data.size();
	};

	@Override
	public Object getItem(int position) {

		return data.get(position);
	};

	@Override
	public long getItemId(int position) {
		// The entity id is a string and must parse as a long, otherwise NumberFormatException is
		// thrown when a row is clicked and asks for its id.
		return Long.parseLong(data.get(position).getId());
	};

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A recycled row already carries its ViewHolder in the tag, so the findViewById lookups
		// run only when a new row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.base_item_direct_invest_and_current_treasure,
					null);
			holder.iv_type = ((ImageView) convertView
					.findViewById(R.id.iv_type));
			holder.title = ((TextView) convertView
					.findViewById(R.id.tv_invest_title));
			holder.money = ((TextView) convertView
					.findViewById(R.id.tv_invest_money));
			holder.date = ((TextView) convertView
					.findViewById(R.id.tv_invest_date));
			holder.apr = ((TextView) convertView
					.findViewById(R.id.tv_invest_rate));
			holder.probar = ((DonutProgress) convertView
					.findViewById(R.id.invest_progress));
			holder.repayType = ((TextView) convertView
					.findViewById(R.id.borrowType));
			holder.minAmount = ((TextView) convertView
					.findViewById(R.id.minAmount));
			holder.emptyProgressTime = (CountingTextNumber) convertView
					.findViewById(R.id.empty_progress_time);
			holder.project_type = (ImageView) convertView
					.findViewById(R.id.project_type);
			holder.left_lly = (LinearLayout) convertView
					.findViewById(R.id.left_lly);
			holder.project_type_tv = (TextView) convertView
					.findViewById(R.id.project_type_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Invest child = data.get(position);
		if (child != null) {
			holder.project_type_tv.setText(child.getBid_cat());
			ImageManager.getInstance().displayImage(
					PersonUtils.getImgPath(child.getSmall_image_filename()),
					holder.iv_type, ImageManager.getViewsHeadOptions());
			String title = child.getTitle() + "-" + child.getNo();
			// Titles of 15 or more characters are cut to their first 15 and given "...", so a
			// title of exactly 15 characters still gets the ellipsis.
			if (StringUtils.isNotBlank(title) && title.length() >= 15) {
				title = title.substring(0, 15) + "...";
			}
			holder.title.setText(title);
			holder.money.setText(Calculator.getAmountFromat(child.getAmount()));
			holder.date.setText(child.getPeriod()
					+ PersonUtils.getTimeUnit(child.getPeriod_unit(),
							inflater.getContext()));
			// The rate string may carry a percent sign, which is stripped before parsing and added
			// back after formatting, e.g. "12.5%" gives "12.5%" and "8" gives "8.0%"; a
			// non-numeric value throws NumberFormatException.
			holder.apr.setText(df.format(Double.parseDouble(child.getApr()
					.replaceAll("%", "").trim()))
					+ "%");
			int schedule = PersonUtils.getSchedule(child.getLoan_schedule());
			Time timeObj = child.getStart_invest_time();
			// milliseconds until the investment opens; -1 when no start time
			long time = -1;
			if (timeObj != null) {
				time = timeObj.getTime()
						- System.currentTimeMillis();
			}
			if (time <= 0) {
				if (timeObj != null) {
					format.format(new Date(timeObj.getTime()));
				}
			}
			// Started or undated items show progress: status "4" or "5" use the payment style with
			// that status code, others the plain style; an item starting later shows a pre-sale
			// countdown fed the remaining milliseconds, e.g. a start 60000 ms ahead passes 60000.
			if (time <= 0) {
				if (child.getStatus().equals("4")
						|| child.getStatus().equals("5")) {
					DountProgressUtils.setProgressCenterAttributePaymemnt(
							context, holder.probar, holder.emptyProgressTime,
							schedule, Integer.parseInt(child.getStatus()));
				} else {
					DountProgressUtils.setProgressCenterAttribute(context,
							holder.probar, holder.emptyProgressTime, schedule,
							false);
				}
			} else {
				DountProgressUtils.setProgressCenterAttributePreSell(context,
						holder.probar, holder.emptyProgressTime, time);
			}
			holder.repayType.setText(child.getRepay_name());
			holder.minAmount.setText(Calculator.getAmountFromat(child
					.getMinAmount()) + "元起");
			ImageManager.getInstance().displayImage(
					PersonUtils.getImgPath(child.getProduct_filename()),
					holder.project_type, ImageManager.getViewsHeadOptions());
			// Listeners are set on every bind, replacing those left on a recycled row, so each
			// click acts on the position the row now shows.
			holder.left_lly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent(context, InvestDetailsActivity.class);
					it.putExtra("borrowId", getItemId(position));
					context.startActivity(it);
				}
			});
			// The remaining time is captured when the row is bound and does not count down; it is
			// refreshed only when getView runs again for this row.
			final long timeLeft = time;
			holder.probar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An unstarted item with zero progress opens details; any other item below 100
					// percent opens the tender screen for a result; an item at 100 percent or more
					// opens details.
					if ((schedule == 0)
							&& (timeLeft > 0)) {
						Intent it = new Intent(context,
								InvestDetailsActivity.class);
						it.putExtra("borrowId", getItemId(position));
						context.startActivity(it);
					} else if (schedule < 100) {
						Intent it = new Intent(context,
								TenderBidSeekActivity.class);
						it.putExtra("X_X", 1);
						it.putExtra("borrowId", getItemId(position));
						it.putExtra("from", TenderBidSeekActivity.DIRECT_INVEST);
						context.startActivityForResult(it, 170);
					} else {
						Intent it = new Intent(context,
								InvestDetailsActivity.class);
						it.putExtra("borrowId", getItemId(position));
						context.startActivity(it);
					}
				}
			});
		}
		return convertView;
	};

	/*
	 * item holder
	 */
	final class ViewHolder {
		public ImageView iv_type;
		public TextView title;
		public TextView money;
		public TextView date;
		public TextView apr;
		private DonutProgress probar;
		public TextView repayType;
		public TextView minAmount;
		CountingTextNumber emptyProgressTime;
		LinearLayout left_lly;
		public ImageView project_type;
		public TextView project_type_tv;
	}

}
