// Stand-in for the bundled pull-to-refresh library: a vertical wrapper with a header (pull down to refresh) and footer (pull up to load more) around its refreshable view.
package com.quanotix.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView header, footer;
	private final int threshold, touchSlop;
	private OnRefreshListener<T> listener;
	private CharSequence lastUpdated;
	private boolean pullLoadEnabled, scrollLoadEnabled, hasMoreData = true, refreshing, loading;
	private float downY;
	private int pullDirection;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = context.getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = createLabel(context, density);
		footer = createLabel(context, density);
		refreshableView = createRefreshableView(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView createLabel(Context context, float density) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xFF666666);
		int pad = (int) (12 * density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setVisibility(GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public void setHasMoreData(boolean hasMore) {
		hasMoreData = hasMore;
		if (!hasMore) {
			onPullUpRefreshComplete();
		}
	}

	public boolean hasMoreData() {
		return hasMoreData;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label;
	}

	public void doPullRefreshing(final boolean smooth, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing(smooth);
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		footer.setVisibility(GONE);
	}

	private void startRefreshing(boolean smooth) {
		refreshing = true;
		showHeader("正在刷新...");
		if (smooth) {
			header.setAlpha(0);
			header.animate().alpha(1);
		}
		if (listener != null) {
			listener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		loading = true;
		footer.setText("正在加载...");
		footer.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onPullUpToRefresh(this);
		}
	}

	private void showHeader(String state) {
		header.setText(lastUpdated == null ? state : state + "\n最后更新：" + lastUpdated);
		header.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return detectPull(ev);
	}

	private boolean detectPull(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pullDirection = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection == 0 && !refreshing && !loading) {
			float dy = ev.getY() - downY;
			if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
				pullDirection = 1;
			} else if (dy < -touchSlop && pullLoadEnabled && hasMoreData && !refreshableView.canScrollVertically(1)) {
				pullDirection = -1;
				if (scrollLoadEnabled) {
					startLoading();
					pullDirection = 0;
				}
			}
		}
		return pullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!detectPull(ev)) {
			return true;
		}
		float distance = (ev.getY() - downY) / 2 * pullDirection;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (pullDirection > 0) {
				showHeader(distance > threshold ? "松开后刷新" : "下拉可以刷新");
			} else {
				footer.setText(distance > threshold ? "松开后加载更多" : "上拉可以加载更多");
				footer.setVisibility(VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && distance > threshold;
			if (pullDirection > 0) {
				if (release) startRefreshing(false);
				else onPullDownRefreshComplete();
			} else {
				if (release) startLoading();
				else onPullUpRefreshComplete();
			}
			pullDirection = 0;
			break;
		}
		return true;
	}
}
