/*
 * Stacks a content TextView above a clickable toggle. While collapsed the content is limited to
 * four lines. The toggle appears only when the full text lays out to more than four lines at the
 * content's current width. setText resets to collapsed and runs update at once and again from a
 * posted Runnable, since before layout the width is zero and nothing can be measured. Each click
 * flips the state and runs update again.
 */
package com.quanotix.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A text shown collapsed to a few lines, with a "展开"/"收起" toggle below it when it is longer. */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
	private static final int COLLAPSED_LINES = 4;
	private final TextView content;
	private final TextView toggle;
	private boolean collapsed = true;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		content = new TextView(context);
		content.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		toggle = new TextView(context);
		toggle.setTextColor(Color.rgb(0xFF, 0x5A, 0x3C));
		toggle.setGravity(Gravity.RIGHT);
		toggle.setPadding(0, 8, 0, 8);
		toggle.setOnClickListener(this);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(toggle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(CharSequence text) {
		collapsed = true;
		content.setText(text);
		content.post(new Runnable() {
			@Override
			public void run() {
				update();
			}
		});
		update();
	}

	public void setHtmlText(Spanned text) {
		setText(text);
	}

	@Override
	public void onClick(View v) {
		collapsed = !collapsed;
		update();
	}

	private void update() {
		content.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
		int w = content.getWidth() - content.getPaddingLeft() - content.getPaddingRight();
		// A separate StaticLayout with no line limit gives the full line count whatever maxLines
		// is set; a width of 0 or less means not laid out yet, and the toggle stays hidden.
		boolean longer = w > 0 && new StaticLayout(content.getText(), content.getPaint(), w,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getLineCount() > COLLAPSED_LINES;
		toggle.setVisibility(longer ? VISIBLE : GONE);
		toggle.setText(collapsed ? "展开" : "收起");
	}
}
