/*
 * Holder base whose constructor takes a row's root view but keeps nothing.
 */
package com.quanotix.base;

import android.view.View;

public class BaseViewHolder {

	public BaseViewHolder(View root) {
	}
}
