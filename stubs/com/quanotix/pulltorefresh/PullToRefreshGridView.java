// Stand-in for the bundled pull-to-refresh library's pull-to-refresh wrapper around a GridView.
package com.quanotix.pulltorefresh;

import android.content.Context;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		return new GridView(context);
	}
}
