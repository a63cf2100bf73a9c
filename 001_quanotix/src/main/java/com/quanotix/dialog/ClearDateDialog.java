/*
 * Date picker dialog with an extra neutral button that reports a clear request.
 */
package com.quanotix.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 日期选择对话框，多一个“清除”按钮
 */
public class ClearDateDialog extends DatePickerDialog {
	private OnCleared onCleared;

	public interface OnCleared {
		void onclear();
	}

	public ClearDateDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
		super(context, listener, year, month, day);
		// Clicking this button calls onclear only when a callback has been set.
		setButton(BUTTON_NEUTRAL, "清除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onCleared != null) onCleared.onclear();
			}
		});
	}

	/**
	 * Can be set after construction, because the button reads the field at click time.
	 */
	public void setOnCleared(OnCleared onCleared) {
		this.onCleared = onCleared;
	}
}
