/*
 * List adapter for debt-transfer records, showing name, transfer price and a status label. The
 * status wording is a protected hook that subclasses override.
 */
package com.quanotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanotix.entity.CreditorTransferEntity;
import com.quanotix.manager.PersonUtils;
import com.quanotix.yumanjinrong.R;

import java.util.List;

/** Rows of the user's own debt transfers ("转让中"): name, transfer price and status; item id = position. */
public class CreditorAdapter extends BaseAdapter {
	/**
	 * Protected so subclasses can reach resources and inflation the same way.
	 */
	protected final Context context;
	private final List<CreditorTransferEntity> data;

	public CreditorAdapter(Context context, List<CreditorTransferEntity> data) {
		this.context = context;
		this.data = data;
	}

	protected String statusText(int status) {
		String s = PersonUtils.getCreditorStatus(context.getResources(), status);
		// Used when PersonUtils gives no wording: 0 yields 审核中, -1 yields 审核不通过, and any other
		// code, e.g. 7, yields 转让失败.
		return s != null ? s : status == 0 ? "审核中" : status == -1 ? "审核不通过" : "转让失败";
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CreditorTransferEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_creditor, parent, false);
		}
		// The price is printed as the raw value after the currency sign, without Calculator
		// formatting.
		CreditorTransferEntity item = data.get(position);
		((TextView) convertView.findViewById(R.id.creditor_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.creditor_price)).setText("转让价格：￥" + item.getTransfer_price());
		((TextView) convertView.findViewById(R.id.creditor_status)).setText(statusText(item.getStatus()));
		return convertView;
	}
}
