/*
 * Shows the current user's withdrawal records in a pull-to-refresh expandable list, filtered by a
 * type spinner and a begin/end date pair. Pulling down resets to page 1 and sets refresh so that
 * the reply replaces the rows, while pulling up asks for the next page and appends it. request()
 * reads the spinner and both date text views at the moment it is called, and the Handler hand
 * parses the reply into MyAdapter. Pull-up loading stays enabled while fewer rows are held than
 * the server's totalCount. The two date fields share one ClearDateDialog: onClick points the
 * shared curTv and tf at the field being edited before the dialog reports a date.
 */
package com.quanotix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.adapter.CusSpinAdapter;
import com.quanotix.dialog.ClearDateDialog;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.WithdrawRecord;
import com.quanotix.manager.L;
import com.quanotix.manager.ListViewUtils;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.Utils;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshExListView;
import com.quanotix.slidingexpand.library.ActionSlideExpandableListView;
import com.quanotix.trusteeship.TrusteeshipMgr;
import com.quanotix.utils.T;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRecordActivity extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ActionSlideExpandableListView> {
	private PullToRefreshExListView ptfex;
	private ActionSlideExpandableListView actv;
	private MyAdapter mainAdp;
	/**
	 * One-based page sent as currPage. A pull-down resets it to 1, a pull-up increments it, and a
	 * failed pull-up rolls it back in hand.
	 */
	private int page = 1;
	/**
	 * Stores the picked date into tf and writes it to curTv as zero-padded yyyy-MM-dd. The month
	 * gets +1 because DatePicker months start at 0, so monthOfYear 2 with day 7 gives "-03-07". tf
	 * is the same array as timeField or timeField2, so reopening a field starts from its last
	 * pick.
	 */
	private DatePickerDialog.OnDateSetListener dateListen = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			tf[0] = year;
			tf[1] = monthOfYear;
			tf[2] = dayOfMonth;
			StringBuilder sb = new StringBuilder();
			sb.append(year).append("-").append(monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1)) : monthOfYear + 1).append("-").append((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth);
			curTv.setText(sb.toString());
		}

	};
	private TextView time1;
	private TextView time2;
	private TextView curTv;
	/**
	 * Each array holds {year, zero-based month, day}. tf is only an alias, pointed by onClick at
	 * timeField (begin) or timeField2 (end).
	 */
	private int[] tf;
	private int[] timeField2;
	private int[] timeField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fund_record);
		TitleManager.showTitle(this, null, R.string.withraw_record, true, 0, R.string.back, 0);
		requen = Volley.newRequestQueue(this);
		Calendar calen = Calendar.getInstance();
		// Calendar.MONTH is zero-based like the DatePicker's, so both arrays start at today's date
		// and need no conversion.
		timeField = new int[] { calen.get(Calendar.YEAR), calen.get(Calendar.MONTH), calen.get(Calendar.DAY_OF_MONTH) };
		L.d(timeField[0] + "  " + timeField[1] + "  " + timeField[2]);
		timeField2 = new int[] { calen.get(Calendar.YEAR), calen.get(Calendar.MONTH), calen.get(Calendar.DAY_OF_MONTH) };
		L.d(timeField[0] + "  " + timeField[1] + "  " + timeField[2]);
		// Labels for status codes -1 to 2, used by getView when trusteeship is disabled.
		statusMap = new HashMap<Integer, String>();
		statusMap.put(-1, "未通过");
		statusMap.put(0, "审核中");
		statusMap.put(1, "付款中");
		statusMap.put(2, "已通过");
		// initView must run before the refresh, because request() reads sp, time1 and time2.
		// requen is created above for the same reason.
		initView();
		ptfex.doPullRefreshing(false, 0);
	}

	@SuppressLint("NewApi")
	private void initView() {
		ptfex = (PullToRefreshExListView) findViewById(R.id.funds_expand_list);
		ptfex.setScrollLoadEnabled(false);
		actv = ListViewUtils.getExListView(ptfex, true, this);
		mainAdp = new MyAdapter(this);
		actv.setAdapter(mainAdp, R.id.funds_expand_key, R.id.funds_expand_target);
		ptfex.setOnRefreshListener(this);
		time1 = (TextView) findViewById(R.id.time_one);
		time2 = (TextView) findViewById(R.id.time_two);
		time1.setOnClickListener(this);
		time2.setOnClickListener(this);
		sp = (Spinner) findViewById(R.id.funds_spinner);
		CusSpinAdapter cus = new CusSpinAdapter(this, new ArrayList<String>());
		cus.addAll(getResources().getStringArray(R.array.withdraw_type));
		sp.setAdapter(cus);
		findViewById(R.id.search).setOnClickListener(this);
	}

	private RequestQueue requen;
	private Spinner sp;

	/**
	 * Builds the list query from the application's current user id, the page, the spinner's
	 * position as type, and the two date texts as shown, which are empty after a clear. The reply
	 * goes to hand.
	 */
	private void request() {
		Map<String, String> mp = DataHandler.getNewParameters("146");
		BaseApplication bba = (BaseApplication) getApplication();
		mp.put("user_id", bba.getCurrentUser().getId() + "");
		mp.put("currPage", page + "");
		mp.put("type", sp.getSelectedItemPosition() + "");
		String str1 = time1.getText().toString();
		String str2 = time2.getText().toString();
		mp.put("beginTime", str1);
		mp.put("endTime", str2);
		L.d("******** " + DataHandler.getBuildUrl(mp));
		DataHandler.sendListRequest(requen, mp, this, hand);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ActionSlideExpandableListView> refreshView) {
		refresh = true;
		page = 1;
		request();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ActionSlideExpandableListView> refreshView) {
		refresh = false;
		page++;
		request();
	}

	private boolean refresh;
	/**
	 * what 200 marks a usable reply. totalCount decides both whether rows are appended and whether
	 * more pages exist. Rows are cleared only on a pull-down, so a pull-up appends to what is
	 * shown.
	 */
	private Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			try {
				JSONObject job = (JSONObject) msg.obj;
				if (msg.what == 200) {
					int totalNum = job.getJSONObject("records").getInt("totalCount");
					if (refresh) mainAdp.clear();
					if (totalNum > 0) {
						mainAdp.addAll(JSON.parseArray(job.getJSONObject("records").getJSONArray("page").toString(), WithdrawRecord.class));
						ptfex.setLastUpdatedLabel(Utils.getCurDate());
					}
					mainAdp.notifyDataSetChanged();
					// With 10 rows held and totalCount 25, pull-up stays enabled and hasMoreData
					// is true. Once 25 rows are held, both turn off.
					ptfex.setPullLoadEnabled(mainAdp.getCount() < totalNum);
					ptfex.setHasMoreData(mainAdp.getCount() >= totalNum ? false : true);
				} else if (!refresh && page > 1) {
					// A failed pull-up asks for the same page again next time.
					page--;
				}
			} catch (JSONException e) {
				// A malformed reply leaves the list unchanged, but the refresh below is still
				// completed.
				e.printStackTrace();
			}
			// The refresh flag chooses which indicator to end. Pull-up completion is signalled
			// only while hasMoreData is true.
			if (refresh) ptfex.onPullDownRefreshComplete();
			else if (ptfex.hasMoreData()) ptfex.onPullUpRefreshComplete();
		}
	};
	private Map<Integer, String> statusMap;

	@Override
	public void onClick(View v) {
		// Defaults target the end date. The time_one case overrides them and has no break, so it
		// falls through into the shared dialog code.
		tf = timeField2;
		curTv = time2;
		L.d("********");
		switch (v.getId()) {
			case R.id.time_one:
				curTv = time1;
				tf = timeField;
			case R.id.time_two:
				// The dialog is built once, using the first clicked field's date. Later opens move
				// it with updateDate to the stored date of the field now clicked. Clearing empties
				// whichever TextView curTv points at then.
				if (dateDialog == null) {
					dateDialog = new ClearDateDialog(this, dateListen, tf[0], tf[1], tf[2]);
					dateDialog.setOnCleared(new ClearDateDialog.OnCleared() {

						@Override
						public void onclear() {
							curTv.setText("");
						}
					});
				} else dateDialog.updateDate(tf[0], tf[1], tf[2]);
				dateDialog.show();
				break;
			case R.id.search:
				ptfex.doPullRefreshing(false, 0);
				break;
		}
	}

	private ClearDateDialog dateDialog;

	/**
	 * Row views are cached on each row through setTag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView arrow;
		TextView topNumber, status, topDate, bank, account, apply, pay;
	}

	/**
	 * Keeps records in arrival order. clear and addAll do not notify, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private List<WithdrawRecord> data;
		private LayoutInflater layout;

		public MyAdapter(Context ct) {
			context = ct;
			data = new ArrayList<WithdrawRecord>();
			layout = LayoutInflater.from(ct);
		}

		public void clear() {
			data.clear();
		}

		public void addAll(List<WithdrawRecord> list) {
			data.addAll(list);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public WithdrawRecord getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return data.get(position).getId();
		}

		/**
		 * shortFormat shows the audit time in the row header. longFormat shows the apply and pay
		 * times.
		 */
		private SimpleDateFormat shortFormat = new SimpleDateFormat("MM-dd");
		private SimpleDateFormat longFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder vh;
			if (v == null) {
				v = layout.inflate(R.layout.item_withdraw_record, null);
				vh = new ViewHolder();
				vh.arrow = (ImageView) v.findViewById(R.id.arrow);
				vh.status = (TextView) v.findViewById(R.id.withdraw_status);
				vh.topNumber = (TextView) v.findViewById(R.id.withdraw_amount);
				vh.topDate = (TextView) v.findViewById(R.id.withdraw_date);
				vh.bank = (TextView) v.findViewById(R.id.withdraw_bank);
				vh.account = (TextView) v.findViewById(R.id.withdraw_account);
				vh.apply = (TextView) v.findViewById(R.id.apply_time);
				vh.pay = (TextView) v.findViewById(R.id.pay_time);
				v.setTag(vh);
			} else vh = (ViewHolder) v.getTag();
			WithdrawRecord record = getItem(position);
			// With trusteeship enabled, only status 2 gets the first label and every other code
			// gets the second. Otherwise statusMap supplies the label, and a code outside -1 to 2
			// concatenates as "null".
			if (TrusteeshipMgr.isEnable()) {
				vh.status.setText("状态：" + (record.getStatus() == 2 ? "成功" : "失败"));
			} else vh.status.setText("状态：" + statusMap.get(record.getStatus()));
			vh.topNumber.setText("￥" + T.parseDouble(record.getAmount()));
			String time = "--";
			// A missing timestamp shows "--" instead of a date.
			if (record.getAudit_time() != null) time = shortFormat.format(new Date(record.getAudit_time().getTime()));
			vh.topDate.setText(time);
			// Appending "" turns a null bank name or account into the text "null" instead of
			// passing null to setText.
			vh.bank.setText(record.getBank_name() + "");
			vh.account.setText(record.getAccount() + "");
			vh.apply.setText(record.getTime() == null ? "--" : longFormat.format(new Date(record.getTime().getTime())));
			vh.pay.setText(record.getPay_time() == null ? "--" : longFormat.format(new Date(record.getPay_time().getTime())));
			return v;
		}

	}
}
