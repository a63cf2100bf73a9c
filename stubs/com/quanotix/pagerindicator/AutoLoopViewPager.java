// Stand-in for the bundled auto-scrolling banner pager: a ViewPager that moves to the next page every interval and wraps from the last page to the first.
package com.quanotix.pagerindicator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoLoopViewPager extends ViewPager {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval = 1500;
	private double durationFactor = 1;
	private boolean autoScrolling;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				autoScrolling = true;
				setCurrentItem((getCurrentItem() + 1) % count, true);
				autoScrolling = false;
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			f.set(this, new Scroller(context) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, autoScrolling ? (int) (duration * durationFactor) : duration);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setAutoScrollDurationFactor(double factor) {
		durationFactor = factor;
	}

	public void setBoundaryCaching(boolean caching) {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		setOffscreenPageLimit(caching ? Math.max(1, count - 1) : 1);
	}

	public void startAutoScroll() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(next);
	}
}
