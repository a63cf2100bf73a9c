/*
 * Lists the current user's records with withdrawable and frozen amounts, loaded through
 * BaseListFragment with request code 216. Tapping a row's action text posts a Message to handler,
 * which opens an input dialog stating the withdrawable amount. An entry that passes the checks is
 * sent by setRequest with code 227. handData then shows the reply's message, and on error code -1
 * it reloads the list. mDialog is shared by the dialog's OK listener and handData, so both can
 * reach the open dialog.
 */
package com.quanotix.fragment.mhjr;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.quanotix.BaseApplication;
import com.quanotix.base.BaseEntity;
import com.quanotix.base.BaseListFragment;
import com.quanotix.base.BaseViewHolder;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.InvestRecord;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.UIManager;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCurrentTreasureInvestRecordsListFragment extends BaseListFragment {

	public MyCurrentTreasureInvestRecordsListFragment() {
		setArguments(configNoTitle());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		request(getRequestParams());
	}

	@Override
	public void onNetSuccess(Request request, JSONObject response) {
		super.onNetSuccess(request, response);
		String listJson = response.optString("list");
		int totalNum = response.optInt("totalNum");

		if (!TextUtils.isEmpty(listJson)) {
			List<InvestRecord> list = JSON.parseArray(listJson,
					InvestRecord.class);
			// A refresh-tagged reply replaces the list; any other reply is appended as the next
			// page.
			if (TAG_REFRESH.equals(request.getTag())) {
				mAdapter.clear();

			}
			mAdapter.appendData(list);
			// Fewer than 18 records, or a count equal to totalNum, ends pull-up loading.
			if (list.size() < 18 || totalNum == mAdapter.getCount()) {
				mRefreshView.setHasMoreData(false);
			}
		}
	}

	@Override
	public View getItemView() {
		return View.inflate(mActivity, R.layout.list_item, null);
	}

	@Override
	public BaseViewHolder getViewHolder(View itemView) {
		return new ViewHolder(itemView);
	}

	@Override
	public void bindViews(int position, BaseEntity b, BaseViewHolder vh) {
		super.bindViews(position, b, vh);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		final InvestRecord item = (InvestRecord) b;
		ViewHolder holder = (ViewHolder) vh;
		int color1 = getActivity().getResources().getColor(R.color.text_main_gray);
		int color2 = getActivity().getResources().getColor(R.color.progress_gray_yu);
		// Colors and the click listener are set on every bind, so a reused row view always shows
		// and acts on its current item.
		holder.tv_withdraw_amount.setTextColor(color2);
		holder.tv_frozen_amount.setTextColor(color2);
		holder.tv_action.setTextColor(color2);
		holder.tv_withdraw_amount.setText(item.getWithdrawAmount()+"");
		holder.tv_frozen_amount.setText(item.getFrozenAmount()+"");
		holder.tv_action.setText("提现");
		holder.tv_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				// Values travel as strings in the Message's Bundle; the amount string is later
				// parsed with Double.parseDouble for the limit check.
				bundle.putString("withdrawAmount", item.getWithdrawAmount()+"");
				bundle.putString("id", item.getId()+"");
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	public Map<String, String> getRequestParams() {
		Map<String, String> params = DataHandler.getNewParameters(216);
		params.put("userId", BaseApplication.getInstance().getCurrentUser().getId());
		return params;
	}

	private static class ViewHolder extends BaseViewHolder {
		final TextView tv_withdraw_amount;
		final TextView tv_frozen_amount;
		final TextView tv_action;
		public ViewHolder(View parent) {
			super(parent);
			tv_withdraw_amount = (TextView) parent
					.findViewById(R.id.tv_withdraw_amount);
			tv_frozen_amount = (TextView) parent
					.findViewById(R.id.tv_frozen_amount);
			tv_action = (TextView) parent.findViewById(R.id.tv_action);
		}
	}

	/**
	 * Builds and shows the withdrawal dialog for the amount and record id carried in the message's
	 * Bundle, keeping it in mDialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			final String amount = bundle.getString("withdrawAmount");
			final String id = bundle.getString("id");
			mDialog = UIManager.getCommWarnDialog(getActivity(),
					R.layout.alertdialog_common_input,
					R.string.current_treasure_withdraw, "活期宝可提现金额为" + amount + "元",
					R.string.tv_ok, R.string.tv_cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EditText edittext = (EditText) mDialog
									.findViewById(R.id.edittext);
							// Checks run in this order: empty input, then not a number, then more
							// than the available amount, then zero or less. The request is sent
							// only when all four pass.
							if (StringUtils.isEmpty(edittext.getText()
									.toString())) {
								Toast.makeText(getActivity(), "金额不能为空",
										Toast.LENGTH_SHORT).show();
							} else if (!NumberUtils.isParsable(edittext.getText()
									.toString())) {
								Toast.makeText(getActivity(), "请输入合适的金额",
										Toast.LENGTH_SHORT).show();
							} else if (Double.parseDouble(edittext.getText()
									.toString()) > Double.parseDouble(amount)) {
								// Reached when the input is more than the available amount. For
								// example, with 100.0 available, 150 ends here, 0 passes on to the
								// zero check and stops there, and 50 reaches setRequest.
								Toast.makeText(getActivity(), "可提现金额不足",
										Toast.LENGTH_SHORT).show();
							} else if (Double.parseDouble(edittext.getText()
									.toString()) <= 0) {
								Toast.makeText(getActivity(), "提现金额须大于0",
										Toast.LENGTH_SHORT).show();
							} else {
								// The typed text itself, not the parsed number, is sent as the
								// amount.
								setRequest(id, edittext.getText().toString());
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
			mDialog.show();
		}

	};

	/**
	 * The current withdrawal dialog, replaced each time handler opens a new one.
	 */
	Dialog mDialog;
	TextView amount_tv;
	private Handler handData = new Handler() {
		public void handleMessage(Message msg) {
			// The reply object arrives in msg.obj. If the "msg" key is missing, getString throws
			// JSONException, which is printed, and the dialog stays open.
			JSONObject jor = (JSONObject) msg.obj;
			try {
				// The server message is always shown. Only an error code of -1 dismisses the
				// dialog, reloads this list and broadcasts "com.quanotix.refresh_user" so other
				// screens refresh the user data.
				Toast.makeText(getActivity(), jor.getString("msg"),
						Toast.LENGTH_SHORT).show();
				if (JSONManager.getError(jor) == -1) {
					mDialog.dismiss();
					mRefreshView.doPullRefreshing(true, 500);
					getActivity().sendBroadcast(new Intent("com.quanotix.refresh_user"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends the withdrawal for one record: the record id goes as billId, along with the typed
	 * amount and app set to 1. The reply comes back on handData.
	 */
	private void setRequest(String id, String amount) {
		Map<String, String> mp = DataHandler.getNewParameters(227);
		mp.put("userId", BaseApplication.getInstance().getCurrentUser().getId());
		mp.put("billId", id);
		mp.put("amount", amount);
		mp.put("app", "1");
		DataHandler.sendTrueRequest(mRequestQueue, mp, getActivity(),
				handData, true);
	}
}
