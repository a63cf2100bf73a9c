package com.quanotix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading / failed box over a screen's content. loading() shows the spinner and fires the box's click
 * listener (which sends the screen's request); a tap on the failed box does the same; success() hides it.
 */
public class LoadStatusBox extends LinearLayout {
	private final ProgressBar progress;
	private final TextView text;
	private boolean failed;

	public LoadStatusBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		progress = new ProgressBar(context);
		text = new TextView(context);
		text.setTextColor(Color.GRAY);
		text.setPadding(12, 0, 0, 0);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(text);
	}

	public void loading() {
		performClick();
	}

	public void loadingOnly() {
		failed = false;
		progress.setVisibility(VISIBLE);
		text.setText("正在加载...");
		setVisibility(VISIBLE);
	}

	public void success() {
		failed = false;
		setVisibility(GONE);
	}

	public void failed() {
		failed = true;
		progress.setVisibility(GONE);
		text.setText("加载失败，点击重试");
		setVisibility(VISIBLE);
	}

	@Override
	public boolean performClick() {
		loadingOnly();
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !failed || super.onTouchEvent(event);
	}
}
