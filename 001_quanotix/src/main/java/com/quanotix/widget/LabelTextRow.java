/*
 * Builds a clickable horizontal row. The layout's android:text becomes a label that takes all
 * spare width, and a wrap-content value view sits on the right. setText writes only the value; the
 * label is fixed when the view is inflated.
 */
package com.quanotix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一行：左边是标签（布局里的 android:text），右边是值（setText）
 */
public class LabelTextRow extends LinearLayout {
	private final TextView value;

	public LabelTextRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		// When android:text is absent, getText gives null and the label stays empty.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		TextView label = new TextView(context);
		label.setText(a.getText(0));
		a.recycle();
		addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		value = new TextView(context);
		addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(CharSequence text) {
		value.setText(text);
	}
}
