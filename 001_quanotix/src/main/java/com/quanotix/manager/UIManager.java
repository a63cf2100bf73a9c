/*
 * Launches activities and builds dialogs for any screen. Only getLoginDialog shows its dialog; the
 * other builders return theirs unshown, and the caller must call show() and handle dismissal.
 * Button callbacks are View.OnClickListener, adapted by calling() for AlertDialog buttons or set
 * directly on the views of custom layouts.
 */
package com.quanotix.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanotix.activity.LoginActivity;
import com.quanotix.trusteeship.RechargeWithdrawActivity;
import com.quanotix.yumanjinrong.R;

import java.util.Map;

/**
 * 界面跳转与对话框
 */
public class UIManager {

	public static void switcher(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/** 每个值按其类型放入 Intent（Integer → int，Long → long，Double → double，Boolean → boolean，其他 → 字符串） */
	public static void switcher(Context context, Class<?> cls, Map<String, Object> extras) {
		Intent it = new Intent(context, cls);
		for (Map.Entry<String, Object> e : extras.entrySet()) {
			Object v = e.getValue();
			// Example: {"id": 7, "rate": 1.5f} puts an int extra 7 and the string "1.5", because
			// Float matches none of the cases. Null values are skipped, so the receiver finds no
			// extra for them.
			if (v instanceof Integer) it.putExtra(e.getKey(), (int) (Integer) v);
			else if (v instanceof Long) it.putExtra(e.getKey(), (long) (Long) v);
			else if (v instanceof Double) it.putExtra(e.getKey(), (double) (Double) v);
			else if (v instanceof Boolean) it.putExtra(e.getKey(), (boolean) (Boolean) v);
			else if (v != null) it.putExtra(e.getKey(), v.toString());
		}
		context.startActivity(it);
	}

	public static void startActivity(Activity act, Intent intent) {
		act.startActivity(intent);
	}

	public static void startActivity(Activity act, Intent intent, int flags) {
		// addFlags ORs the flags into those already on the intent, and it changes the caller's
		// Intent object as well.
		act.startActivity(intent.addFlags(flags));
	}

	public static void startActivityForResult(Activity act, Intent intent, int requestCode) {
		act.startActivityForResult(intent, requestCode);
	}

	/** 充值 */
	public static void switch2Recharge(Context context) {
		// Recharge and withdraw share one activity. The boolean extra isRechange picks the mode:
		// true here, false in swith2Withdraw.
		context.startActivity(new Intent(context, RechargeWithdrawActivity.class).putExtra("isRechange", true));
	}

	/** 提现 */
	public static void swith2Withdraw(Context context) {
		context.startActivity(new Intent(context, RechargeWithdrawActivity.class).putExtra("isRechange", false));
	}

	/** 提示登录，确定进入登录页 */
	public static Dialog getLoginDialog(final Activity act, int msgRes) {
		// A null negative listener means Cancel only closes the dialog. Login starts
		// LoginActivity, and the AlertDialog closes itself after the click.
		Dialog dg = new AlertDialog.Builder(act).setMessage(msgRes).setNegativeButton("取消", null)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						act.startActivity(new Intent(act, LoginActivity.class));
					}
				}).create();
		dg.show();
		return dg;
	}

	public static Dialog getLoadingDialog(Activity act, String msg) {
		// The ProgressDialog is returned unshown, so the caller must show it and later dismiss it.
		ProgressDialog dg = new ProgressDialog(act);
		dg.setMessage(msg);
		return dg;
	}

	public static Dialog getLoadingDialog(Activity act, int msgRes) {
		return getLoadingDialog(act, act.getString(msgRes));
	}

	/** 底部弹出的菜单 */
	public static Dialog getActionSheet(Activity act, View view) {
		Dialog dg = new Dialog(act);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dg.setContentView(view);
		Window w = dg.getWindow();
		w.setGravity(Gravity.BOTTOM);
		// Set after the content so that the sheet sits at the bottom and spans the full width.
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return dg;
	}

	public static Dialog getCommonDialog(Activity act, String msg, View.OnClickListener confirm) {
		return getCommonDialog(act, msg, null, confirm);
	}

	/** 确定/取消 对话框，按钮点击后关闭 */
	public static Dialog getCommonDialog(Activity act, String msg, View.OnClickListener cancel, View.OnClickListener confirm) {
		// A null listener yields a null DialogInterface listener, so that button only closes the
		// dialog. Either way, the AlertDialog closes after a click.
		return new AlertDialog.Builder(act).setMessage(msg).setNegativeButton("取消", calling(cancel))
				.setPositiveButton("确定", calling(confirm)).create();
	}

	private static DialogInterface.OnClickListener calling(final View.OnClickListener l) {
		return l == null ? null : new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cast holds because calling() is only attached to AlertDialog buttons. which
				// is the button constant, so the listener receives that Button as its View.
				l.onClick(((AlertDialog) dialog).getButton(which));
			}
		};
	}

	/** 两行内容的对话框（布局同 layout_common_dialog，另有 warn_content_tv2）；确定不自动关闭 */
	public static Dialog getCommDialog2Content(Activity act, int layout, int title, String content1, String content2,
			int ok, int cancel, View.OnClickListener okListener, View.OnClickListener cancelListener) {
		Dialog dg = getCommWarnDialog(act, layout, title, content1, ok, cancel, okListener, cancelListener);
		((TextView) dg.findViewById(R.id.warn_content_tv2)).setText(content2);
		return dg;
	}

	/** 提示对话框（布局同 layout_common_dialog：dialog_title、warn_content_tv、warn_sure_bt、warn_cancle_bt）；确定不自动关闭，取消关闭 */
	public static Dialog getCommWarnDialog(Activity act, int layout, int title, String msg, int ok, int cancel,
			View.OnClickListener okListener, final View.OnClickListener cancelListener) {
		// Declared final so that the cancel listener below can reference it.
		final Dialog dg = new Dialog(act);
		dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dg.setContentView(layout);
		((TextView) dg.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dg.findViewById(R.id.warn_content_tv)).setText(msg);
		TextView okView = (TextView) dg.findViewById(R.id.warn_sure_bt);
		okView.setText(ok);
		// OK leaves the dialog open, so okListener must dismiss it if it should close.
		okView.setOnClickListener(okListener);
		TextView cancelView = (TextView) dg.findViewById(R.id.warn_cancle_bt);
		cancelView.setText(cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before cancelListener runs, and cancelListener may be null.
				dg.dismiss();
				if (cancelListener != null) cancelListener.onClick(v);
			}
		});
		return dg;
	}
}
