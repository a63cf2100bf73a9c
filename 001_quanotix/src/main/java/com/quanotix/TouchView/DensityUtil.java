/*
 * Converts dip sizes to pixels using the screen density of the given context.
 */
package com.quanotix.TouchView;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
	private final DisplayMetrics metrics;

	public DensityUtil(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public int convertDipsToPixels(float dips) {
		// Adding 0.5 rounds to nearest: 3 dips at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dips * metrics.density + 0.5f);
	}

	public DisplayMetrics getDisplayMetrics() {
		return metrics;
	}
}
