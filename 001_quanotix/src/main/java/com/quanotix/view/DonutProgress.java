/*
 * Draws a ring: a track in the unfinished colour, then an arc in the finished colour covering
 * progress out of max, starting at the top and running clockwise. Inside it writes either one
 * centre text or two stacked inner texts. The setters only store a value and invalidate, so all
 * geometry is recomputed in onDraw from the current size. Setting the centre text clears both
 * inner texts, and setting either inner text clears the centre text. Sizes are pixels scaled by
 * display density, and the view asks for 60 dp square unless the parent fixes its size.
 */
package com.quanotix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress (0..max) with either one centre text or an inner top text over an inner bottom
 * text; whichever of the two was set last is drawn.
 */
public class DonutProgress extends View {
	private final float density = getResources().getDisplayMetrics().density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	/**
	 * max is fixed at 100 with no setter, so progress is in effect a percentage.
	 */
	private final int max = 100;
	private int finishedStrokeColor = Color.rgb(0xFF, 0x5A, 0x3C);
	private final int unfinishedStrokeColor = Color.rgb(0xE5, 0xE5, 0xE5);
	/**
	 * textColor and innerTopTextColor copy the finished colour only at construction; a later
	 * setFinishedStrokeColor leaves them as they were.
	 */
	private int textColor = finishedStrokeColor;
	private float textSize = 18 * density;
	private String centerText;
	private String innerTopText;
	private int innerTopTextColor = finishedStrokeColor;
	private float innerTopTextSize = 16 * density;
	private String innerBottomText;
	private float innerBottomTextSize = 11 * density;

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMax() {
		return max;
	}

	public void setProgress(int progress) {
		// Clamped into 0..max, so -5 becomes 0 and 150 becomes 100.
		this.progress = Math.max(0, Math.min(max, progress));
		invalidate();
	}

	public void setCenterText(String centerText) {
		this.centerText = centerText;
		innerTopText = innerBottomText = null;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		invalidate();
	}

	public void setFinishedStrokeColor(int finishedStrokeColor) {
		this.finishedStrokeColor = finishedStrokeColor;
		invalidate();
	}

	public void setInnerTopText(String innerTopText) {
		this.innerTopText = innerTopText;
		centerText = null;
		invalidate();
	}

	public void setInnerTopTextColor(int innerTopTextColor) {
		this.innerTopTextColor = innerTopTextColor;
		invalidate();
	}

	public void setInnerTopTextSize(float innerTopTextSize) {
		this.innerTopTextSize = innerTopTextSize;
		invalidate();
	}

	public void setInnerBottomText(String innerBottomText) {
		this.innerBottomText = innerBottomText;
		centerText = null;
		invalidate();
	}

	public void setInnerBottomTextSize(float innerBottomTextSize) {
		this.innerBottomTextSize = innerBottomTextSize;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (60 * density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 3 * density;
		// The ring is inset by one stroke width so half the stroke on each side stays inside the
		// view: a 180 px view at density 3 has a 9 px stroke and a 171 px oval.
		float d = Math.min(getWidth(), getHeight()) - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - d / 2, cy - d / 2, cx + d / 2, cy + d / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(unfinishedStrokeColor);
		canvas.drawOval(oval, paint);
		paint.setColor(finishedStrokeColor);
		// The sweep starts at -90 degrees, the top; progress 25 gives 360*25/100 = 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		// An empty centre text falls through to the inner pair, and drawText skips each empty one,
		// so with nothing set only the ring shows.
		if (!TextUtils.isEmpty(centerText)) {
			drawText(canvas, centerText, textColor, textSize, cx, cy);
		} else {
			// Each line is offset from the middle by 0.6 of the other line's size: at density 1
			// with the defaults, the top text centres 11*0.6 = 6.6 px above cy and the bottom text
			// 16*0.6 = 9.6 px below.
			drawText(canvas, innerTopText, innerTopTextColor, innerTopTextSize, cx, cy - innerBottomTextSize * 0.6f);
			// The bottom text is always drawn in Color.GRAY; it has no colour setter.
			drawText(canvas, innerBottomText, Color.GRAY, innerBottomTextSize, cx, cy + innerTopTextSize * 0.6f);
		}
	}

	private void drawText(Canvas canvas, String text, int color, float size, float x, float centerY) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		paint.setColor(color);
		paint.setTextSize(size);
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// until the text's vertical middle sits on centerY.
		canvas.drawText(text, x, centerY - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
