/*
 * Shows a countdown in a TextView. setCountTimer starts a CountDownTimer that ticks once a second
 * and renders the remaining time as days and hh:mm:ss, and shows 00:00:00 when the timer finishes.
 * The timer is cancelled when a new one is set or the view leaves the window.
 */
package com.quanotix.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

public class CountingTextNumber extends TextView
{
    private CountDownTimer cd;
    /**
     * A GMT calendar reads a millisecond count as an offset from the epoch, so its date fields
     * split a duration with no time-zone shift.
     */
    private Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00"));
    public CountingTextNumber(Context context)
    {
        super(context);
    }
    public CountingTextNumber(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public CountingTextNumber(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public void setCountTimer(long last) {
    	// Cancelling first keeps at most one live timer per view.
    	if(cd != null){
    		cd.cancel();
    	}
		cd = new CountDownTimer(last, 1000) {
			public void onTick(long millisUntilFinished) {
				cal.setTimeInMillis(millisUntilFinished);
				CountingTextNumber.this.setText(getDs());
			}
			
			public void onFinish() {
				CountingTextNumber.this.setText("00:00:00");
			}
		};
		Log.v("way", toString()+"  "+cd);
		cd.start();
	}
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	Log.v("way", "haha");
    	// A row put back on screen is bound again, which starts a new timer.
    	if (cd != null) {
    		cd.cancel();
    	}
    }

    // Formats the remaining time as days followed by hh:mm:ss
    private String getDs(){
    	int tmp;
    	String s = "";
    	// Day of year is 1 on the epoch day, hence the minus one: 90061000 ms gives day 2, shown
    	// as "1天 01:01:01".
    	tmp = cal.get(Calendar.DAY_OF_YEAR) - 1;
    	if (tmp >= 0){
    		s += tmp+"天" + " ";
    	}
    	tmp = cal.get(Calendar.HOUR_OF_DAY);
    	if (tmp >= 0){
    		if(tmp >= 10){
    			s += tmp + ":";
    		}else{
    			s += "0" + tmp + ":";
    		}
    		
    	}
    	tmp = cal.get(Calendar.MINUTE);
    	if (tmp >= 0){
    		if(tmp >= 10){
    			s += tmp + ":";
    		}else{
    			s += "0" + tmp + ":";
    		}
    	}
    	tmp = cal.get(Calendar.SECOND);
    	if (tmp >= 10){
    		s += tmp;
    	}else{
    		s += "0" + tmp;
    	}
    	return s;
    }
  
}
