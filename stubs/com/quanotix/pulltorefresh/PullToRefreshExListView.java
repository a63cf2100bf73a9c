// Stand-in for the bundled pull-to-refresh library's pull-to-refresh wrapper around an ActionSlideExpandableListView.
package com.quanotix.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import com.quanotix.slidingexpand.library.ActionSlideExpandableListView;

public class PullToRefreshExListView extends PullToRefreshBase<ActionSlideExpandableListView> {

	public PullToRefreshExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ActionSlideExpandableListView createRefreshableView(Context context) {
		return new ActionSlideExpandableListView(context);
	}
}
