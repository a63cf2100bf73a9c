package com.tordeza.p2p.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordeza.p2p.R;

/**
 * 加载提示框（spinnerType：0成功，1失败，2加载中）
 */
public class LoadDialog extends Dialog {
	private static LoadDialog instance;
	private final Context owner;
	private final ImageView spinner;
	private final ImageView success;
	private final ImageView failure;
	private final TextView message;

	private LoadDialog(Context context) {
		super(context, R.style.DialogTheme);
		owner = context;
		setContentView(R.layout.loading_dialog);
		spinner = (ImageView) findViewById(R.id.imageview_progress_spinner);
		success = (ImageView) findViewById(R.id.imageview_success);
		failure = (ImageView) findViewById(R.id.imageview_failure);
		message = (TextView) findViewById(R.id.textview_message);
	}

	public static LoadDialog getInstance(Context context) {
		if (instance == null || instance.owner != context) {
			instance = new LoadDialog(context);
		}
		return instance;
	}

	public void setSpinnerType(int type) {
		success.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		failure.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		spinner.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
		if (type == 2) {
			spinner.startAnimation(AnimationUtils.loadAnimation(owner, R.anim.round_spinner_fade));
		} else {
			spinner.clearAnimation();
		}
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void dismissHUD() {
		if (isShowing()) {
			dismiss();
		}
	}
}
