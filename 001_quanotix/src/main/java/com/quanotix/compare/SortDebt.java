/*
 * Builds comparators that sort debt rights in ascending order by a numeric key chosen by tab.
 */
package com.quanotix.compare;

import com.quanotix.entity.DebtRight;

import java.util.Comparator;

/**
 * 债权列表排序（升序）：1 转让金额，2/5 利率，3 发布时间，4 下一还款日，6 期限，7 投标金额，其他按 id
 */
public class SortDebt {

	public static Comparator<DebtRight> getComp(final int tab) {
		return new Comparator<DebtRight>() {
			@Override
			public int compare(DebtRight a, DebtRight b) {
				// Both keys are widened to double before comparing, so ints, longs and doubles
				// compare alike.
				return Double.compare(key(a, tab), key(b, tab));
			}
		};
	}

	private static double key(DebtRight d, int tab) {
		switch (tab) {
		case 1:
			return d.getTransfer_price();
		case 2:
		case 5:
			return d.getApr();
		case 3:
			// Uses the Time's milliseconds, or the issue time when no Time is set.
			return d.getTime() == null ? d.getIssue_time() : d.getTime().getTime();
		case 4:
			// A missing repayment date takes key 0 and sorts first.
			return d.getRepayment_time() == null ? 0 : d.getRepayment_time().getTime();
		case 6:
			return d.getOrder();
		case 7:
			return d.getDebt_amount();
		default:
			return d.getId();
		}
	}
}
