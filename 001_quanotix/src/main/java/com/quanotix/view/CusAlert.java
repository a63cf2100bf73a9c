/*
 * Builds a themed alert dialog from a fixed layout. The Builder collects a title, a message and up
 * to two button labels with listeners. create inflates layout_common_dialog, fills its views and
 * connects the buttons to those listeners, hiding any button whose label was never set. show is
 * create followed by Dialog.show.
 */
package com.quanotix.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanotix.yumanjinrong.R;

/**
 * 自定义警示框
 *
 */
public class CusAlert extends Dialog {
		
	public CusAlert(Context context) {
		super(context);
	}

	protected CusAlert(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public CusAlert(Context context, int theme) {
		super(context, theme);
	}
	
    /**
     * Setters return the builder so calls can be chained; no view is touched until create.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText, negativeText;
        private int theme;
        OnClickListener positive, negative;

        public Builder(Context context) {
        	// Without an explicit theme the dialog uses dialog_float_base.
        	this(context, R.style.dialog_float_base);
        }

        public Builder( Context context, int theme){
        	this.context = context;
        	this.theme = theme;
        }
        
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        
        public Builder setMessage(int message) {
            // The cast requires the resource text to be a plain String, as in the other int
            // overloads.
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

        public CusAlert create() {
        	
        	LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            View custom = inflater.inflate(R.layout.layout_common_dialog, null);
            // The dialog is final so the button handlers below can pass it to the listeners.
            final CusAlert ca = new CusAlert(context, theme);
            ca.setContentView(custom);
            custom.findViewById(R.id.title);
            TextView content = (TextView) custom
                    .findViewById(R.id.warn_content_tv);
            
            Button sure = (Button) custom.findViewById(R.id.warn_sure_bt);
            Button cancle = (Button) custom.findViewById(R.id.warn_cancle_bt);
            content.setText(message + "");
            // The title view is only looked up and filled when a non-empty title was given;
            // otherwise it keeps the layout's text.
            if(!TextUtils.isEmpty(title)){
                TextView tl = (TextView) custom.findViewById(R.id.dialog_title);
                tl.setText(title);
			}
            
            // A label set with a null listener still shows the button, but clicking it does
            // nothing; the handler never dismisses the dialog, so a listener has to do that
            // itself.
            if(positiveText != null ){
            	sure.setText(positiveText);
                sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(positive != null){
							positive.onClick(ca, BUTTON_POSITIVE);
						}
					}
				});
            }else{
            	sure.setVisibility(View.GONE);
            }
            
            // Follows the same rule as the positive button, reporting BUTTON_NEGATIVE.
            if(negativeText != null){
            	cancle.setText(negativeText);
                cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(negative != null){
							negative.onClick(ca, BUTTON_NEGATIVE);
						}
					}
				});
            }else{
            	cancle.setVisibility(View.GONE);
            }
            return ca;
        }
        
        /**
         * Returns the shown dialog so the caller can dismiss it later.
         */
        public CusAlert show() {
        	CusAlert alert = create();
        	alert.show();
        	return alert;
        }
    }
}
