/*
 * Base for most screens. Its onCreate creates a Volley queue and records the activity in the
 * application's activitys collection until onDestroy. It then runs the findViews, init and
 * setListener hooks in that order and locks the screen to portrait. Subclasses that look up views
 * in these hooks must call setContentView before super.onCreate. The remaining methods are shared
 * helpers for styling pull-to-refresh lists, highlighting tab labels, opening a share and typed
 * view lookup.
 */
package com.quanotix.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.manager.ShareManager;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.utils.T;
import com.quanotix.yumanjinrong.R;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {
	protected FragmentActivity fa = this;
	protected RequestQueue reque;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reque = Volley.newRequestQueue(fa);
		((BaseApplication)getApplication()).activitys.add(this);
		// The hooks run inside onCreate, after the queue exists and before the subclass's own
		// onCreate code continues.
		findViews();
		init();
		setListener();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((BaseApplication)getApplication()).activitys.remove(this);
	}
	
	protected void findViews(){};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		BaseApplication.getInstance();
		super.onRestart();
	}
	
	public String replaceImgSrc(String str,String replaceStr){
		return T.replaceImgSrc(str, replaceStr);
	}

	protected void init(){};

	protected void setListener(){};

	public ListView getListView(PullToRefreshListView pv){
		// Styles the list inside the pull-to-refresh wrapper with a one-pixel divider in the
		// divider colour and the shared row selector.
		ListView mlv = pv.getRefreshableView();
		mlv.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
		mlv.setDividerHeight(1);
		mlv.setCacheColorHint(Color.rgb(0, 0, 0));
		mlv.setSelector(R.drawable.selector_lv_item);
		return mlv;
	}
	
	/**
	 * Every label is reset to gray on the nav background, then the one at index gets the accent
	 * colour on white; an index outside the list leaves all labels reset.
	 */
	public void changeNavText(ArrayList<TextView> tvList,int index)
	{
		int len = tvList.size();
		for(int i=0;i<len;i++)
		{
			TextView tv = tvList.get(i);
			tv.setTextColor(getResources().getColor(R.color.text_gray_normal));
			tv.setBackgroundColor(getResources().getColor(R.color.top_nav_bg));
			if(i==index)
			{
				tv.setTextColor(getResources().getColor(R.color.common));
				tv.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}
	
	//去掉背景
	public void changeNavTextColor(ArrayList<TextView> tvList,int index)
	{
		int len = tvList.size();
		for(int i=0;i<len;i++)
		{
			TextView tv = tvList.get(i);
			tv.setTextColor(getResources().getColor(R.color.text_gray_normal));
			tv.setBackgroundColor(getResources().getColor(R.color.white));
			if(i==index)
			{
				tv.setTextColor(getResources().getColor(R.color.common));
			}
		}
	}
	
	public ListView getListViewNoDivider(PullToRefreshListView pv){
		ListView mlv = pv.getRefreshableView();
		mlv.setDivider(null);
		mlv.setCacheColorHint(Color.rgb(0, 0, 0));
		mlv.setSelector(R.drawable.selector_lv_item);
		mlv.setVerticalScrollBarEnabled(false);
		return mlv;
	}
	
	protected void setShareManager(UMImage umImage,String...strings){
		// Slot 0 has no default, so callers fill it with the first string. The varargs fill strs
		// in order, so a second string replaces the default content and a third replaces the
		// default title; at most three fit.
		String[] strs = new String[3];
		strs[2]=getString(R.string.default_share_title);
		strs[1]=getString(R.string.default_share_content);
		for(int i=0;i<strings.length;i++){
			strs[i]=strings[i];
		}
		
		// A null image falls back to the bundled default share picture.
		UMImage image = umImage==null?new UMImage(this,R.drawable.share_default):umImage;
		ShareManager shareManager = new ShareManager
				(this, image, strs[2], strs[1], strs[0]);
		// The share opens right away here, unlike BaseActivity2, which waits for a menu tap.
		shareManager.share(this); 
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T $(int resId)
	{   
		// Unchecked cast to whatever view type the caller assigns to; a mismatch throws
		// ClassCastException at the call site.
		return (T) findViewById(resId);
	}
	
	
}
