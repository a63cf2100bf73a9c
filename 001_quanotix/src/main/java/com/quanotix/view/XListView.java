/*
 * Adds a header whose inner content the finger drags open while the list is at its top, and a
 * clickable footer. Releasing past 60 dp starts a refresh: the header is held at that height and
 * onRefresh is called until stopRefresh closes it; a shorter pull closes it at once. Loading more
 * starts from a footer click, or from an upward swipe of half that distance that ends with the
 * last row visible. It happens only after setPullLoadEnable(true) and stays busy until
 * stopLoadMore. The refreshing and loading flags each block a second call until the matching stop
 * method runs.
 */
package com.quanotix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down refresh header (always row 0, so a click on data row i comes as position
 * i+1) and a "load more" footer; both report to the IXListViewListener.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final LinearLayout headerContent;
	private final TextView headerHint, headerTime, footerText;
	/**
	 * 60 dp in pixels: the pull needed to trigger a refresh and the height held while refreshing.
	 */
	private final int refreshHeight;
	private float lastY, downY;
	private boolean pullRefreshEnable = true, pullLoadEnable, refreshing, loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		headerHint = new TextView(context);
		headerTime = new TextView(context);
		headerTime.setTextColor(Color.GRAY);
		headerTime.setPadding(0, 0, 0, 10);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		LinearLayout header = new LinearLayout(context);
		// The content starts at height 0, so the header row takes no space until pulled.
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so a click on the header row is not treated as an item click.
		addHeaderView(header, null, false);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, 30, 0, 30);
		footerText.setText("查看更多");
		footerText.setVisibility(GONE);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Enabling or disabling also clears a pending load and resets the footer text.
		loading = false;
		footerText.setText("查看更多");
		footerText.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Clamped at 0, so pushing back up past closed leaves the header shut.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerText.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// lastY follows each move step; downY stays fixed for the whole gesture so the swipe
			// distance can be measured at release.
			lastY = downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				// Growth is the finger movement divided by 1.8, so a 90 px drag opens 50 px. Each
				// step is truncated, so a step under 1.8 px adds nothing, and an upward move with
				// the header open shrinks it.
				setHeaderHeight(headerHeight() + (int) (dy / 1.8f));
				headerHint.setText(headerHeight() > refreshHeight ? "松开刷新数据" : "下拉刷新");
				// setSelection(0) keeps the header row at the top while it stretches, and
				// returning true stops the list from scrolling under the pull.
				setSelection(0);
				return true;
			}
			break;
		// Any other action, cancel included, ends the pull.
		default:
			if (!refreshing && headerHeight() > 0) {
				// Without a listener, even a long pull just closes the header.
				if (pullRefreshEnable && headerHeight() > refreshHeight && listener != null) {
					refreshing = true;
					headerHint.setText("正在加载...");
					setHeaderHeight(refreshHeight);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (downY - ev.getRawY() > refreshHeight / 2 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		}
		// Every event except a consumed pull move still goes to ListView.
		return super.onTouchEvent(ev);
	}
}
