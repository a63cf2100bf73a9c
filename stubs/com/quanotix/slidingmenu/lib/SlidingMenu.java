// Stand-in for the bundled SlidingMenu library: a layout holding the activity content above a menu on one side and an optional secondary menu on the other; the content slides aside to show them.
package com.quanotix.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private final Paint fade = new Paint();
	private View content, menu, secondaryMenu;
	private int mode, behindOffset, touchModeAbove, shadowWidth, touchSlop;
	private float behindScrollScale, fadeDegree, downX, downY, dragStart;
	private boolean slidingEnabled = true, dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		removeView(content);
		content = view;
		addView(view);
	}

	public void setMenu(View view) {
		removeView(menu);
		menu = view;
		addView(view, 0);
		applyPosition(0);
	}

	public View getSecondaryMenu() {
		return secondaryMenu;
	}

	public void setSecondaryMenu(int layoutRes) {
		removeView(secondaryMenu);
		secondaryMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addView(secondaryMenu, 0);
		applyPosition(0);
	}

	/**
	 * Any mode value other than 1 puts the main menu on the left here, whereas the library throws
	 * IllegalStateException for a mode other than LEFT, RIGHT or LEFT_RIGHT.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setBehindOffset(int offsetPixels) {
		behindOffset = offsetPixels;
		requestLayout();
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
	}

	public boolean isMenuShowing() {
		return content != null && content.getTranslationX() != 0;
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryMenu != null && content.getTranslationX() == -side() * menuWidth();
	}

	public void showMenu() {
		applyPosition(menu == null ? 0 : side() * menuWidth());
	}

	public void showSecondaryMenu() {
		applyPosition(secondaryMenu == null ? 0 : -side() * menuWidth());
	}

	public void showContent() {
		applyPosition(0);
	}

	private int side() {
		return mode == 1 ? -1 : 1;
	}

	private int menuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	private void applyPosition(float x) {
		View shown = x * side() > 0 ? menu : x * side() < 0 ? secondaryMenu : null;
		for (View v : new View[]{menu, secondaryMenu}) {
			if (v != null) {
				v.setVisibility(v == shown ? VISIBLE : GONE);
				v.setTranslationX((x - Math.signum(x) * menuWidth()) * behindScrollScale);
			}
		}
		if (content != null) {
			content.setTranslationX(x);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
		for (View v : new View[]{menu, secondaryMenu}) {
			if (v != null) {
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				lp.width = width;
				lp.gravity = (v == menu) == (side() > 0) ? Gravity.LEFT : Gravity.RIGHT;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (isMenuShowing()) {
			applyPosition(Math.signum(content.getTranslationX()) * menuWidth());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		float x = content == null ? 0 : content.getTranslationX();
		// A built-in gradient is drawn here whenever the shadow width is positive, while the
		// library draws a shadow only from a drawable given through setShadowDrawable.
		if (child == content && x != 0 && shadowWidth > 0) {
			GradientDrawable shadow = new GradientDrawable(x > 0 ? GradientDrawable.Orientation.LEFT_RIGHT
					: GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0, 0x40000000});
			int edge = (int) (x > 0 ? child.getLeft() + x : child.getRight() + x);
			shadow.setBounds(x > 0 ? edge - shadowWidth : edge, 0, x > 0 ? edge : edge + shadowWidth, getHeight());
			shadow.draw(canvas);
		} else if (child != content && child.getVisibility() == VISIBLE && fadeDegree > 0) {
			fade.setAlpha((int) (255 * fadeDegree * (1 - Math.abs(x) / Math.max(1, menuWidth()))));
			canvas.drawRect(child.getLeft() + child.getTranslationX(), child.getTop(), child.getRight() + child.getTranslationX(), child.getBottom(), fade);
		}
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled || content == null) {
			return false;
		}
		float x = content.getTranslationX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragStart = x;
			dragging = false;
			return x != 0 && downX >= content.getLeft() + x && downX <= content.getRight() + x;
		case MotionEvent.ACTION_MOVE:
			dragging = startsDrag(ev);
			return dragging;
		}
		return false;
	}

	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		boolean fromEdge = touchModeAbove == 1 || touchModeAbove == 0 && (downX < touchSlop * 3 || downX > getWidth() - touchSlop * 3);
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && (content.getTranslationX() != 0 || fromEdge);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled || content == null) {
			return false;
		}
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragging = dragging || startsDrag(ev);
			if (dragging) {
				float min = secondaryMenu == null && side() > 0 || menu == null && side() < 0 ? 0 : -menuWidth();
				float max = secondaryMenu == null && side() < 0 || menu == null && side() > 0 ? 0 : menuWidth();
				applyPosition(Math.max(min, Math.min(max, dragStart + dx)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float x = content.getTranslationX();
			applyPosition(dragging && Math.abs(x) > menuWidth() / 2 ? Math.signum(x) * menuWidth() : 0);
			dragging = false;
			break;
		}
		return true;
	}
}
