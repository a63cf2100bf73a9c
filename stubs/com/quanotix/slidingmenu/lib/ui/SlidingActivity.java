// Stand-in for the bundled SlidingMenu library's SlidingActivity, built on the app's BaseActivity: the activity content and its behind menu live in one SlidingMenu.
package com.quanotix.slidingmenu.lib.ui;

import android.os.Bundle;

import com.quanotix.activity.BaseActivity;
import com.quanotix.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends BaseActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		slidingMenu = new SlidingMenu(this);
		super.onCreate(savedInstanceState);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			slidingMenu.showMenu();
		}
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}
}
