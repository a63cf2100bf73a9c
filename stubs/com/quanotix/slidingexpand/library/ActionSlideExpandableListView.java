// Stand-in for the bundled SlideExpandableListView library: a ListView whose rows show or hide a target view when their toggle view is tapped, one row open at a time.
package com.quanotix.slidingexpand.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {
	private int expandedPosition = -1;

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public void setAdapter(final ListAdapter adapter, final int toggleId, final int targetId) {
		expandedPosition = -1;
		setAdapter(new ListAdapter() {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final View row = adapter.getView(position, convertView, parent);
				// The target view is shown or hidden at once here, whereas the library slides it
				// open and shut with an animation.
				row.findViewById(targetId).setVisibility(position == expandedPosition ? VISIBLE : GONE);
				row.findViewById(toggleId).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						View open = getChildAt(expandedPosition - getFirstVisiblePosition());
						if (expandedPosition >= 0 && open != null) {
							open.findViewById(targetId).setVisibility(GONE);
						}
						expandedPosition = expandedPosition == position ? -1 : position;
						if (expandedPosition == position) {
							row.findViewById(targetId).setVisibility(VISIBLE);
						}
					}
				});
				return row;
			}

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public boolean hasStableIds() {
				return adapter.hasStableIds();
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			@Override
			public boolean isEmpty() {
				return adapter.isEmpty();
			}

			@Override
			public boolean areAllItemsEnabled() {
				return adapter.areAllItemsEnabled();
			}

			@Override
			public boolean isEnabled(int position) {
				return adapter.isEnabled(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
				adapter.registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
				adapter.unregisterDataSetObserver(observer);
			}
		});
	}
}
