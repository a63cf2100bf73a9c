/*
 * List adapter that shows one row per AuditBid, reusing recycled rows and loading each thumbnail
 * through ImageManager.
 */
package com.quanotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.entity.AuditBid;
import com.quanotix.manager.ImageManager;
import com.quanotix.yumanjinrong.R;

import java.util.LinkedList;

/** Rows of the loans under audit: category image, title and the count of audit items still open. */
public class AuditBidAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * Held by reference; after changing it, callers must call notifyDataSetChanged for the list to
	 * update.
	 */
	private final LinkedList<AuditBid> data;

	public AuditBidAdapter(Context context, LinkedList<AuditBid> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AuditBid getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id does not follow its item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_audit_bid, parent, false);
		}
		// Every field of a recycled row is rebound; the count reads open items over total, e.g. 2
		// and 5 show "待审核资料：2/5".
		AuditBid item = data.get(position);
		ImageManager.getInstance().displayImage(item.getSmall_image_filename(),
				(ImageView) convertView.findViewById(R.id.audit_bid_image), ImageManager.getViewsHeadOptions());
		((TextView) convertView.findViewById(R.id.audit_bid_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.audit_bid_count)).setText("待审核资料："
				+ item.getUser_item_count_false() + "/" + item.getProduct_item_count());
		return convertView;
	}
}
