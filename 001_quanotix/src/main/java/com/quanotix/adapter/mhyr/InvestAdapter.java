/*
 * Binds a list of Invest entities to rows of the item_invest layout. Each row shows borrower and
 * category images, a hot badge, title, amount, period, rate, a numeric progress bar with its
 * percentage and a button whose label and target follow that percentage. Rows are reused through a
 * ViewHolder kept in the view's tag, and every listener is reset on each bind. The calculator icon
 * passes the item's loan terms to CalcRateActivity through UIManager.switcher. The button opens
 * details for a full item or starts the tender screen for a result from the fragment tagged "1".
 */
package com.quanotix.adapter.mhyr;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotix.activity.CalcRateActivity;
import com.quanotix.activity.mhjr.InvestDetailsActivity;
import com.quanotix.activity.mhjr.TenderBidSeekActivity;
import com.quanotix.entity.Invest;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.PersonUtils;
import com.quanotix.manager.StringManager;
import com.quanotix.manager.UIManager;
import com.quanotix.view.CircleImageView;
import com.quanotix.view.NumberProgressBar;
import com.quanotix.yumanjinrong.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvestAdapter extends BaseAdapter {
	List<Invest> data;// 数据
	private LayoutInflater inflater;// 加载布局
	private Activity context;// 上下文对象
	int flag;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DecimalFormat df;

	/*
	 * constructor initialize data
	 */
	public InvestAdapter(Activity context, List<Invest> data, int flag) {
		inflater = LayoutInflater.from(context);
		this.context = context;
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
		// The entity id string must parse as a long, otherwise NumberFormatException is thrown
		// when the tender button is clicked.
		return Long.parseLong(data.get(position).getId());
	};

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_invest, null);
			holder.iv_type = ((ImageView) convertView
					.findViewById(R.id.iv_type));
			holder.iv_clac = (ImageView) convertView
					.findViewById(R.id.img_clac);
			holder.img = ((CircleImageView) convertView
					.findViewById(R.id.img_head));
			holder.iv_hot = ((TextView) convertView.findViewById(R.id.iv_hot));
			holder.img_right = ((TextView) convertView
					.findViewById(R.id.img_right));
			holder.title = ((TextView) convertView
					.findViewById(R.id.tv_invest_title));
			holder.money = ((TextView) convertView
					.findViewById(R.id.tv_invest_money));
			holder.date = ((TextView) convertView
					.findViewById(R.id.tv_invest_date));
			holder.apr = ((TextView) convertView
					.findViewById(R.id.tv_invest_rate));
			holder.probar = (NumberProgressBar) convertView
					.findViewById(R.id.invest_progress);
			holder.repayType = ((TextView) convertView
					.findViewById(R.id.borrowType));
			holder.toBid = ((Button) convertView.findViewById(R.id.toBid));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The calculator listener looks the item up again when clicked, so it reads the entry the
		// list holds at that moment; only the amount is turned into a string, the other terms go
		// in as the entity returns them.
		holder.iv_clac.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Invest child = data.get(position);
				Map<String, Object> p = new HashMap<String, Object>();
				p.put("amount", String.valueOf(child
						.getAmount()));
				p.put("apr", child.getApr());
				p.put("periodUnit", child.getPeriod_unit());
				p.put("deadline", child.getPeriod());
				p.put("repayType", child.getRepayment_type_id());
				p.put("bonus_type", child.getBonus_type());
				p.put("bonus", child.getBonus());
				p.put("award_scale", child.getAward_scale());
				UIManager.switcher(context, CalcRateActivity.class, p);
			}
		});
		Invest child = data.get(position);
				ImageManager.getInstance().displayImage(
						PersonUtils.getImgPath(child.getBid_image_filename()),
						holder.img, ImageManager.getNewsHeadOptions());
		// 借款项目类别的图片
		ImageManager.getInstance().displayImage(
				PersonUtils.getImgPath(child.getSmall_image_filename()),
				holder.iv_type, ImageManager.getViewsHeadOptions());
		// GONE rather than INVISIBLE, so a row without the hot badge takes no space for it.
		holder.iv_hot.setVisibility(child.getIs_hot() ? View.VISIBLE
				: View.GONE);
		holder.title.setText(child.getTitle());
		// The amount is prefixed with a full-width yen sign and formatted by StringManager.
		holder.money.setText("￥" + StringManager.parseAmount(child.getAmount()));
		holder.date.setText(child.getPeriod()
				+ PersonUtils.getTimeUnit(child.getPeriod_unit(),
						inflater.getContext()));
		// The percent sign is stripped before parsing and added back after formatting, e.g.
		// "12.5%" stays "12.5%"; a non-numeric rate throws NumberFormatException.
		holder.apr.setText(df.format(Double.parseDouble(child.getApr().replaceAll("%", "").trim()))+ "%");
		// The same schedule value drives the percentage label, the progress bar and the button
		// choice below.
		final int s = PersonUtils.getSchedule(child.getLoan_schedule());
		holder.img_right.setText(s + "%");
		holder.probar.setProgress(s);
		// Only a schedule of exactly 100 gets the white details button; every other value gets the
		// red tender button.
		if (s == 100) {
			// The details branch sends borrowId as a string, whereas the tender branch sends the
			// long from getItemId.
			final String borrowId = child.getId();
			holder.toBid.setText("查看详情");
			holder.toBid.setBackgroundResource(R.drawable.pressed_white_button);
			holder.toBid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, InvestDetailsActivity.class);
					it.putExtra("borrowId", borrowId);
					context.startActivity(it);
				}
			});
		} else {
			holder.toBid.setText("立即投标");
			holder.toBid.setBackgroundResource(R.drawable.selector_red_button);
			holder.toBid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tender screen is started from the fragment tagged "1" with request code
					// 170, so the host must be a FragmentActivity holding that fragment to receive
					// the result.
					Intent it = new Intent(context, TenderBidSeekActivity.class);
					it.putExtra("X_X", 1);
					it.putExtra("borrowId", getItemId(position));
					((FragmentActivity) context).getSupportFragmentManager()
							.findFragmentByTag("1")
							.startActivityForResult(it, 170);
				}
			});
		}
		// Set on every bind, so a recycled row never keeps the repayment name of its previous
		// item.
		holder.repayType.setText(child.getRepay_name());
		return convertView;
	};

	/*
	 * item holder
	 */
	final class ViewHolder {
		public CircleImageView img;
		public TextView iv_hot;
		public ImageView iv_type;
		public TextView img_right;
		public TextView title;
		public TextView money;
		public TextView date;
		public TextView apr;
		private NumberProgressBar probar;
		public TextView repayType;
		public Button toBid;
		public ImageView iv_clac;
	}
}
