/*
 * Returns Utils.getCurDate unchanged, as the text for refresh-time labels.
 */
package com.quanotix.utils;

import com.quanotix.manager.Utils;

public class DateFormatUtils {

	/** 当前时间（刷新标签用） */
	public static String getCurrentTime() {
		return Utils.getCurDate();
	}
}
