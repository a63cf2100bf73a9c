/*
 * Offers one-call helpers that build, show and return dialogs through a nested Builder. Each
 * static method fills the Builder with a message or a custom view, an optional title and button
 * labels with listeners, then calls createDialog and show. createDialog inflates a layout whose
 * views are found by the framework ids title, message, button1, button2 and content. It hides any
 * button without a label and makes each shown button call its listener and then dismiss the
 * dialog.
 */
package com.quanotix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quanotix.yumanjinrong.R;

public class ShoveDialog extends Dialog {

	/**
	 * Passes a null negative listener, so the 取消 button only dismisses the dialog.
	 */
	public static Dialog showConfirmDialog(Context context, String msg,
			DialogInterface.OnClickListener positiveClick) {
		return showConfirmDialog(context, msg, "确定", positiveClick,
				"取消", null);
	}

	public static Dialog showConfirmDialog(Context context, String msg,
			DialogInterface.OnClickListener positiveClick,
			DialogInterface.OnClickListener negativeClick) {
		// A null title leaves the title panel at its layout visibility, since createDialog treats
		// it as empty.
		return showConfirmDialog(context, null, msg, positiveClick,
				negativeClick);
	}

	public static Dialog showConfirmDialog(Context context, String title,
			String msg, DialogInterface.OnClickListener positiveClick,
			DialogInterface.OnClickListener negativeClick) {
		Dialog dialog = new Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", positiveClick)
				.setNegativeButton("取消", negativeClick).createDialog();
		dialog.show();
		return dialog;
	}

	public static Dialog showConfirmDialog(Context context, String msg,
			String btnOk, DialogInterface.OnClickListener positiveClick,
			String btnCancel, DialogInterface.OnClickListener nagativeClick) {
		Dialog dialog = new Builder(context).setMessage(msg)
				.setPositiveButton(btnOk, positiveClick)
				.setNegativeButton(btnCancel, nagativeClick).createDialog();
		dialog.show();
		return dialog;
	}

	public static Dialog showMessageDialog(Context context, String msg,
			DialogInterface.OnClickListener listener) {
		Dialog dialog = new Builder(context).setMessage(msg)
				.setPositiveButton("确定", listener).createDialog();
		dialog.show();
		return dialog;
	}
	
	/**
	 * The button has no listener; the dismiss listener is set after createDialog and fires both
	 * for the button press and for any other dismissal.
	 */
	public static Dialog showMessageDialog(Context context, String msg,
			DialogInterface.OnDismissListener dismissListener) {
		Dialog dialog = new Builder(context).setMessage(msg)
				.setPositiveButton("确定", null).createDialog();

		dialog.setOnDismissListener(dismissListener);
		dialog.show();
		return dialog;
	}
	
	public static Dialog showMessageDialog(Context context, String msg) {
		Dialog dialog = new Builder(context).setMessage(msg)
				.setPositiveButton("确定", null).createDialog();
		dialog.show();
		return dialog;
	}

    public static Dialog showViewDialog(Context context, View custom, DialogInterface.OnClickListener listener) {
        Dialog dialog = new Builder(context).setCustomView(custom)
                .setPositiveButton("确定", listener).createDialog();
		dialog.show();
        return dialog;
    }

    /**
     * No button labels are set, so createDialog hides both buttons and only the custom view
     * remains.
     */
    public static Dialog showViewDialog(Context context, View custom) {
        Dialog dialog = new Builder(context).setCustomView(custom)
                .createDialog();
        dialog.show();
        return dialog;
    }

    public ShoveDialog(Context context) {
		// Theme 0 lets Dialog fall back to the context's default dialog theme.
		this(context, 0);
	}

	public ShoveDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message, positiveText, negativeText;
		private int theme;
		/**
		 * Zero selects the default shove_dialog layout; any layout set here must hold the same
		 * framework view ids.
		 */
		private int layoutRes;
		private View customView;
		DialogInterface.OnClickListener positive, negative;

		public Builder(Context context) {
			this(context, R.style.base_shove_dialog);
		}

		public Builder(Context context, int theme) {
			this.context = context;
			this.theme = theme;
		}

		public Builder setLayout(int layoutRes) {
			this.layoutRes = layoutRes;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}
		
		
		
		public Builder setPositiveButton(int positiveButtonText,
                OnClickListener listener) {
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positive = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positive = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                OnClickListener listener) {
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negative = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negative = listener;
            return this;
        }
		
		

		public ShoveDialog createDialog() {
			// The default is applied at build time, so setLayout(0) also selects shove_dialog.
			if(layoutRes == 0){
				layoutRes = R.layout.shove_dialog;
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			View view = inflater.inflate(layoutRes, null);

			final ShoveDialog dialog = new ShoveDialog(context, theme);
			dialog.setContentView(view);

			TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
			TextView tvMessage = (TextView) view
					.findViewById(android.R.id.message);
			// button1 serves as the negative button and button2 as the positive one, so the layout
			// must place them accordingly.
			Button btnNegative = (Button) view.findViewById(android.R.id.button1);
			Button btnPositive = (Button) view.findViewById(android.R.id.button2);
			ViewGroup panelContent = (ViewGroup) view
					.findViewById(android.R.id.content);

			// A custom view goes into the content panel and the message's parent panel is hidden,
			// so message is ignored in that case.
			if (customView != null) {
				panelContent.addView(customView);
				panelContent.setVisibility(View.VISIBLE);
				((ViewGroup) tvMessage.getParent()).setVisibility(View.GONE);
			} else {
				tvMessage.setText(message);
			}

			// The title's parent panel is only made visible when there is text; otherwise it keeps
			// its layout visibility.
			if (!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
				((ViewGroup) tvTitle.getParent()).setVisibility(View.VISIBLE);
			}
			if (positiveText != null) {
				btnPositive.setText(positiveText);

				btnPositive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener runs first, and the dialog is then dismissed whether or not
						// a listener was set.
						if(positive != null){
							positive.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						dialog.dismiss();
					}
				});
			} else {
				btnPositive.setVisibility(View.GONE);
			}

			if (negativeText != null) {
				btnNegative.setText(negativeText);

				btnNegative.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(negative != null){
							negative.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						// Dismissal follows for the negative button too, with or without a
						// listener.
						dialog.dismiss();
					}
				});
			} else {
				btnNegative.setVisibility(View.GONE);
			}

			return dialog;
		}
	}

}
