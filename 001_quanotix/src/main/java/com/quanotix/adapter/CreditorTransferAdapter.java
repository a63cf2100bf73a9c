package com.quanotix.adapter;

import android.content.Context;

import com.quanotix.entity.CreditorTransferEntity;

import java.util.List;

/** Rows of the debts the user took over ("已受让"); status -1 认购失败, 0 认购中, 1 认购成功, 2 待接收, 3 已接收. */
public class CreditorTransferAdapter extends CreditorAdapter {
	private static final String[] STATUS = { "认购失败", "认购中", "认购成功", "待接收", "已接收" };

	public CreditorTransferAdapter(Context context, List<CreditorTransferEntity> data) {
		super(context, data);
	}

	@Override
	protected String statusText(int status) {
		return status >= -1 && status <= 3 ? STATUS[status + 1] : STATUS[0];
	}
}
