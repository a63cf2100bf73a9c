/*
 * Binds BorrowBill items into the grouped bill list using each bill's title, amount and repayment
 * time.
 */
package com.quanotix.adapter;

import android.content.Context;

import com.quanotix.entity.BorrowBill;
import com.quanotix.entity.Time;

import java.util.List;
import java.util.Map;

/** The borrower's bills by repayment month. */
public class BorrowBillAdapter extends BillGroupAdapter<BorrowBill> {

	public BorrowBillAdapter(Context context, List<BorrowBill> data, Map<Integer, String> group) {
		super(context, data, group);
	}

	@Override
	String title(BorrowBill item) {
		return item.getTitle();
	}

	@Override
	double amount(BorrowBill item) {
		return item.getAmount();
	}

	@Override
	Time time(BorrowBill item) {
		// This time becomes the row's date; a null value shows "--".
		return item.getRepayment_time();
	}
}
