/*
 * Adds nothing to LinearLayout; any children and settings come from whatever declares it.
 */
package com.quanotix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 地区选择区域（收货地址页） */
public class AreaPicker extends LinearLayout {

	public AreaPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
