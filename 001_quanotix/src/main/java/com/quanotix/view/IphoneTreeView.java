/*
 * Keeps a header view pinned over the top of an expandable list. After each layout and each
 * scroll, configureHeader asks the adapter what to show for the group and child at the first
 * visible row, lays the header out at its measured size and records whether and where to draw it.
 * dispatchDraw paints it over the rows at that offset. The touch overrides swallow presses inside
 * its band, and a release there collapses the group at the top if it is expanded. Nothing is
 * pinned without setHeaderView and an adapter implementing IphoneTreeHeaderAdapter.
 */
package com.quanotix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that pins the header of the group at the top while its children scroll; the
 * next group pushes it out. A tap on the pinned header collapses that group.
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface IphoneTreeHeaderAdapter {
		/** 0 = hide the pinned header, 1 = show it, 2 = push it up (last child of a group). */
		int getTreeHeaderState(int groupPosition, int childPosition);

		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	private View header;
	private IphoneTreeHeaderAdapter treeAdapter;
	private boolean headerVisible;
	private int headerTop;

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		header = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter leaves treeAdapter null, and configureHeader then keeps the header
		// hidden.
		treeAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (header != null) {
			// The header is not added as a child, so it is measured here with the list's own specs
			// to give configureHeader a size to lay it out at.
			measureChild(header, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeader();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			canvas.save();
			canvas.translate(0, headerTop);
			drawChild(canvas, header, getDrawingTime());
			canvas.restore();
		}
	}

	private void configureHeader() {
		// Cleared first so that every early return below leaves the header hidden.
		headerVisible = false;
		if (header == null || treeAdapter == null || getAdapter() == null || getCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		// A group of -1 means the first visible row has no group position.
		if (group < 0) {
			return;
		}
		int state = treeAdapter.getTreeHeaderState(group, child);
		if (state == 0) {
			return;
		}
		int height = header.getMeasuredHeight();
		header.layout(0, 0, header.getMeasuredWidth(), height);
		headerTop = 0;
		// In push state the header rides up with the first visible row's bottom edge once that
		// edge is above the header height: with a 50 px header and the row bottom at 30, headerTop
		// becomes -20.
		if (state == 2 && getChildCount() > 0) {
			int bottom = getChildAt(0).getBottom();
			headerTop = bottom < height ? bottom - height : 0;
		}
		// alpha is always passed as 255.
		treeAdapter.configureTreeHeader(header, group, child, 255);
		headerVisible = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming the press here keeps it from the rows under the header; the rest of the gesture
		// then comes to onTouchEvent. With headerTop at -20 and height 50, only y below 30 counts.
		if (headerVisible && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getY() < headerTop + header.getHeight()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headerVisible && ev.getY() < headerTop + header.getHeight()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// The group is read again at release from the first visible row rather than stored
				// at press time.
				int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
				if (group >= 0 && isGroupExpanded(group)) {
					collapseGroup(group);
					// setSelectedGroup scrolls the collapsed group to the top of the list.
					setSelectedGroup(group);
					treeAdapter.onHeadViewClick(group, 0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeader();
		// Invalidates so dispatchDraw repaints the header at its new offset.
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
