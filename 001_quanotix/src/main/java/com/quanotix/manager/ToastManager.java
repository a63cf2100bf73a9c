/*
 * Shows short messages in two ways. show builds an AppMsg info message from a String or a string
 * resource id. showShort reuses one shared Toast whose reference is dropped four seconds after the
 * last call.
 */
package com.quanotix.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.quanotix.yumanjinrong.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ToastManager {
	
	public static void show(Activity context, Object text) {
		show(context, text, 0);
	}
	
	/**
	 * Both branches place the message under R.id.top at bottom gravity for 1200 ms; text that is
	 * neither a String nor an Integer shows nothing.
	 */
	public static void show(Activity context, Object text, int duration) {
		if (text instanceof String) {
			AppMsg appMsg = AppMsg.makeText(context, text.toString(), AppMsg.STYLE_INFO);
			appMsg.setParent(R.id.top);
			appMsg.setLayoutGravity(Gravity.BOTTOM);
			appMsg.setDuration(1200);
			appMsg.show();
		} else if (text instanceof Integer) {
			AppMsg appMsg = AppMsg.makeText(context, ((Integer)text).intValue(), AppMsg.STYLE_INFO);
			appMsg.setParent(R.id.top);
			appMsg.setLayoutGravity(Gravity.BOTTOM);
			appMsg.setDuration(1200);
			appMsg.show();
		}
	}

	private static Toast toast;
	
	private static ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
	
	private static ScheduledFuture<?> future;
	
	public static void showShort(Context context, String s) {
	    if (toast==null) {
	        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	    }
	    toast.setText(s);
	    toast.show();
	    if (future!=null) {
	        future.cancel(true);
	    }
	    // Each call cancels the previous pending reset. The shared Toast is therefore kept while
	    // calls come less than four seconds apart, and after a longer gap it is rebuilt from the
	    // newer context.
	    future = ses.schedule(new Runnable() {
	        @Override
	        public void run() {
	            toast = null;
	        }
	    }, 4, TimeUnit.SECONDS);
	}
}
