/*
 * Binds FinancialBilData items into the grouped bill list by title, amount and repayment time.
 */
package com.quanotix.adapter;

import android.content.Context;

import com.quanotix.entity.FinancialBilData;
import com.quanotix.entity.Time;

import java.util.List;
import java.util.Map;

/** The investor's bills (amounts to receive) by repayment month. */
public class FinancialBilAdapter extends BillGroupAdapter<FinancialBilData> {

	public FinancialBilAdapter(Context context, List<FinancialBilData> data, Map<Integer, String> group) {
		super(context, data, group);
	}

	@Override
	String title(FinancialBilData item) {
		return item.getTitle();
	}

	@Override
	double amount(FinancialBilData item) {
		// The shared row formats this with Calculator.getAmountFromat.
		return item.getAmount();
	}

	@Override
	Time time(FinancialBilData item) {
		return item.getRepayment_time();
	}
}
