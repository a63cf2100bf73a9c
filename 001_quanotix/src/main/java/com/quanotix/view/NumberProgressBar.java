/*
 * Draws a reached line from the left padding to a point proportional to progress, then the
 * percentage text just after it, then an unreached line from after the text to the right padding,
 * all centred vertically. The height defaults to 16 dp plus vertical padding, and the width comes
 * from the parent.
 */
package com.quanotix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A horizontal bar (0..100) with the percentage written where the reached part ends. */
public class NumberProgressBar extends View {
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density = getResources().getDisplayMetrics().density;

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(10 * density);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (16 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = progress + "%";
		float textWidth = paint.measureText(text), gap = 3 * density;
		float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
		// The run is shortened by the text width and two gaps so the label still fits at 100: with
		// 300 px of content, a 30 px text and 6 px gaps, progress 50 ends at left + 258*0.5 = left
		// + 129.
		float end = left + (right - left - textWidth - 2 * gap) * progress / 100f;
		float cy = getHeight() / 2f;
		paint.setStrokeWidth(2 * density);
		paint.setColor(Color.rgb(0xFF, 0x5A, 0x3C));
		// At 0 there is no reached line, and the text starts one gap right of the left padding.
		if (progress > 0) {
			canvas.drawLine(left, cy, end, cy, paint);
		}
		canvas.drawText(text, end + gap, cy - (paint.descent() + paint.ascent()) / 2, paint);
		paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		// At 100, end plus text plus two gaps equals right exactly, so no unreached line is drawn.
		if (end + textWidth + 2 * gap < right) {
			canvas.drawLine(end + textWidth + 2 * gap, cy, right, cy, paint);
		}
	}
}
