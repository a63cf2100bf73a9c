/*
 * Binds rows of the same invest-item layout used for entities, but from a list of string-keyed
 * maps. getView reads each field by key and calls toString on it, formats the rate, derives an
 * integer schedule and the time until start, and chooses a donut-progress style through
 * DountProgressUtils. The left area opens the details screen. The progress ring opens the tender
 * screen through the fragment tagged "0", so its result returns to that fragment, or opens details
 * once the item is full. Every key read in getView must be present, since toString on a missing
 * value throws NullPointerException.
 */
package com.quanotix.adapter.mhyr;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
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
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.PersonUtils;
import com.quanotix.manager.Utils;
import com.quanotix.utils.DountProgressUtils;
import com.quanotix.view.CountingTextNumber;
import com.quanotix.view.DonutProgress;
import com.quanotix.yumanjinrong.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HomeInvestAdapter extends BaseAdapter {
	List<Map<String, Object>> data;// 数据
	private LayoutInflater inflater;// 加载布局
	Activity c;// 上下文
	int flag;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DecimalFormat df;

	/*
	 * constructor initialize data
	 */
	public HomeInvestAdapter(Activity context, List<Map<String, Object>> data,
			int flag) {
		inflater = LayoutInflater.from(context);
		this.c = context;
		this.data = data;
		this.flag = flag;
		// One decimal place with at least one integer digit, so a rate of "8" shows as "8.0".
		df = new DecimalFormat("##0.0");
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
		// The map's "id" value is turned to a string and parsed as a long; a missing key or a
		// non-numeric id throws.
		return Long.parseLong(data.get(position).get("id").toString());
	};

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// ViewHolder stored in their tag.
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
		Map<String, Object> obj = data.get(position);

		ImageManager.getInstance().displayImage(
				Utils.getImageUrl(obj.get("small_image_filename").toString()),
				holder.iv_type, ImageManager.getNewsHeadOptions());
		String title = obj.get("title").toString() + "-"
				+ obj.get("no").toString();
		// Titles of 15 or more characters keep their first 15 and get "...", e.g. a 20-character
		// title becomes 15 characters plus the ellipsis.
		if (StringUtils.isNotBlank(title) && title.length() >= 15) {
			title = title.substring(0, 15) + "...";
		}
		holder.title.setText(title);
		// Money, date and minimum amount are shown exactly as stored, so they must be formatted
		// before they are put into the map.
		holder.money.setText(obj.get("money").toString());
		holder.date.setText(obj.get("date").toString());
		holder.project_type_tv.setText(obj.get("bid_cat").toString());
		holder.repayType.setText(obj.get("repayment_type_name").toString());
		holder.minAmount.setText(obj.get("minAmount").toString());
		String rate = obj.get("rate").toString();
		holder.apr.setText(df.format(Double.parseDouble(rate.replaceAll("%", "").trim())) + "%");
		String schedule = obj.get("loan_schedule").toString();
		// The schedule string is parsed as a float and truncated, e.g. "99.9" gives 99, which
		// still counts as under 100 for the click routing below.
		float fschedule = Float.valueOf(schedule);
		int ischedule = (int) fschedule;

		// milliseconds until the investment opens
		long time = (Long) obj.get("start_invest_time")
				- System.currentTimeMillis();

		// "start_invest_time" must be stored as a Long, since the cast fails on any other type. A
		// past start shows progress: status "4" or "5" uses the payment style and the other
		// statuses the plain style. A future start shows a pre-sale countdown of the remaining
		// milliseconds.
		if (time <= 0) {
			if (obj.get("status").toString().equals("4")
					|| obj.get("status").toString().equals("5")) {
				DountProgressUtils.setProgressCenterAttributePaymemnt(c,
						holder.probar, holder.emptyProgressTime, ischedule,
						Integer.parseInt(obj.get("status").toString()));
			} else {
				DountProgressUtils.setProgressCenterAttribute(c, holder.probar,
						holder.emptyProgressTime, ischedule, false);
			}
		} else {
			DountProgressUtils.setProgressCenterAttributePreSell(c,
					holder.probar, holder.emptyProgressTime, time);
		}
		ImageManager.getInstance().displayImage(
				PersonUtils.getImgPath(obj.get("product_filename").toString()),
				holder.project_type, ImageManager.getViewsHeadOptions());

		// The left area sends borrowId as a string, while the progress ring below sends the long
		// from getItemId.
		final String borrowId = obj.get("id").toString();
		holder.left_lly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(c, InvestDetailsActivity.class);
				it.putExtra("borrowId", borrowId);
				c.startActivity(it);
			}
		});
		holder.probar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below 100 percent the tender screen is started from the fragment tagged "0" in
				// the support fragment manager, so the host must be a FragmentActivity holding
				// that fragment for the result with request code 170 to arrive; otherwise details
				// open.
				if ((ischedule < 100)) {
					Intent it = new Intent(c, TenderBidSeekActivity.class);
					it.putExtra("X_X", 1);
					it.putExtra("borrowId", getItemId(position));
					it.putExtra("from", TenderBidSeekActivity.DIRECT_INVEST);
					((FragmentActivity) c).getSupportFragmentManager()
							.findFragmentByTag("0")
							.startActivityForResult(it, 170);
				} else {
					Intent it = new Intent(c, InvestDetailsActivity.class);
					it.putExtra("borrowId", getItemId(position));
					c.startActivity(it);
				}
			}
		});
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
