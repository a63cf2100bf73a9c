/*
 * Parses and formats number text, falling back to 0 so callers never see a parse exception.
 */
package com.quanotix.manager;

import com.quanotix.utils.T;

public class StringManager {

	/** 金额格式："1234.5" → "1,234.50" */
	public static String parseAmount(double amount) {
		return T.parseDouble(amount);
	}

	public static String parseAmount(String amount) {
		return parseAmount(parseDouble(amount));
	}

	/** 无法解析时为 0 */
	public static double parseDouble(String value) {
		try {
			// Catching RuntimeException covers both a null value, which fails at trim, and text
			// like "abc", which throws NumberFormatException.
			return Double.parseDouble(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** 小数取整数部分："45.9" → 45；无法解析时为 0 */
	public static int parseInt(String value) {
		// The cast truncates toward zero and saturates: "-2.7" gives -2, and "1e10" gives
		// 2147483647.
		return (int) parseDouble(value);
	}
}
