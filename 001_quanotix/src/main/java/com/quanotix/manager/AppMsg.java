/*
 * Builds a banner TextView with white, centred text once, in the constructor. The setters change
 * its parent id, gravity and duration, and show() attaches it to the parent and schedules its
 * removal.
 */
package com.quanotix.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 界面内的提示条：显示在 parent 视图中，duration 毫秒后移除
 */
public class AppMsg {
	/**
	 * Preset style whose int is an ARGB colour passed straight to setBackgroundColor.
	 */
	public static final Style STYLE_INFO = new Style(0xCC333333);
	private final Activity act;
	private final TextView view;
	/**
	 * The default is the activity's content view, and show() also falls back to it when the chosen
	 * id is missing or is not a ViewGroup.
	 */
	private int parentId = android.R.id.content;
	private int gravity = Gravity.TOP;
	private int duration = 3000;

	public static class Style {
		final int background;

		Style(int background) {
			this.background = background;
		}
	}

	private AppMsg(Activity act, CharSequence text, Style style) {
		this.act = act;
		view = new TextView(act);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(style.background);
		view.setGravity(Gravity.CENTER);
		// setPadding takes pixels, so the 16 is not scaled by screen density.
		view.setPadding(16, 16, 16, 16);
	}

	public static AppMsg makeText(Activity act, CharSequence text, Style style) {
		return new AppMsg(act, text, style);
	}

	public static AppMsg makeText(Activity act, int resId, Style style) {
		return new AppMsg(act, act.getText(resId), style);
	}

	public void setParent(int viewId) {
		parentId = viewId;
	}

	public void setLayoutGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void show() {
		View found = act.findViewById(parentId);
		final ViewGroup parent = (ViewGroup) (found instanceof ViewGroup ? found : act.findViewById(android.R.id.content));
		// The banner spans the parent's width and is as tall as its text, with the gravity carried
		// in FrameLayout.LayoutParams.
		parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		// Removal is posted on the banner view itself after duration ms. Each instance owns one
		// TextView, which can have only one parent, so call show() again only after it has been
		// removed.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				parent.removeView(view);
			}
		}, duration);
	}
}
