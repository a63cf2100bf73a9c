/*
 * A WebView that lays an 8-pixel horizontal ProgressBar over its top edge and drives it from its
 * own WebChromeClient. The bar hides at 100, and each progress value is also reported to an
 * optional listener.
 */
package com.quanotix.trusteeship;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView；每次进度变化通知监听者
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private final ProgressBar bar;
	private IProgressChangeLis listener;

	public interface IProgressChangeLis {
		int getCurProgress(int progress);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		addView(bar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8, 0, 0));
		// Calling setWebChromeClient again later replaces this client, and the bar and listener
		// then stop updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				bar.setProgress(progress);
				// A later load reporting less than 100 shows the bar again.
				bar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
				if (listener != null) listener.getCurProgress(progress);
			}
		});
	}

	public void setProgressChangeListener(IProgressChangeLis listener) {
		this.listener = listener;
	}

	/**
	 * The bar stays hidden only until the next progress callback below 100.
	 */
	public void hideProgressBar() {
		bar.setVisibility(View.GONE);
	}
}
