/*
 * Abstract base for screens that use the platform ActionBar with a custom title view and an
 * optional right-hand menu button. onCreate inflates the custom bar and calls the subclass's
 * onPreActionBar before configuring the ActionBar, so subclasses set the title text and
 * RightMenuMode there. onCreateOptionsMenu reads that mode to enable and style the first menu
 * item. onOptionsItemSelected either finishes on the home button or shares through the stored
 * ShareManager. The Volley queue made in onCreate is stopped in onDestroy.
 */
package com.quanotix.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quanotix.manager.ShareManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.yumanjinrong.R;
import com.umeng.socialize.media.UMImage;

public abstract class BaseActivity2 extends FragmentActivity{
	/**
	 * Read when the options menu is built and when its item is tapped; a change made after the
	 * menu exists shows only once the menu is created again.
	 */
	private int RightMenuMode = 0;//0表示无  1表示分享
	private TextView activityTitle;
	
	protected static final int	HiddenMode = 0;//右边的菜单隐藏（不存在）
	protected static final int	ShareMode = 1;//右边的菜单显示分享
	/**
	 * Enables the menu item without changing its icon; taps in this mode do nothing here, so the
	 * subclass handles them in its own onOptionsItemSelected.
	 */
	protected static final int	CustomeMode = 9;//自定义右边的菜单详情需要自行处理
	
	protected Context fa = this;
	protected RequestQueue requen;
	protected Handler response;
	
	protected ShareManager shareManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requen = Volley.newRequestQueue(this);
		
	    LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View v = inflator.inflate(R.layout.layout_actionbar, null);
	    
	    activityTitle = (TextView)v.findViewById(R.id.act_bar_title);
	    
	    // Runs after activityTitle is found, so setActivityTitle can be used inside the hook.
	    this.onPreActionBar();
	    
		ActionBar ab = this.getActionBar();
		
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(true);
		
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		// The back icon with home-as-up sends taps to android.R.id.home, which finishes the
		// activity.
		ab.setIcon(R.drawable.action_bar_back);

	    ab.setCustomView(v);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		requen.stop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.mibar, menu);
        
        if(this.RightMenuMode!=HiddenMode)
        {
        	// The first item of the mibar menu is taken as the right-hand button.
        	MenuItem item =menu.getItem(0);
            item.setEnabled(true);      
            if(this.RightMenuMode==ShareMode)
            {       
            	item.setIcon(R.drawable.icon_share);        	
            }
        }
        return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
           switch (item.getItemId()) {
               case android.R.id.home:
                   finish();
                   break;
               case R.id.rightMenu:
            	   {
            		switch (this.RightMenuMode) {
					// Other modes do nothing here.
					case ShareMode:
						if (this.shareManager!=null) {							
							this.shareManager.share(this);
						}
						else {
							// Shown when ShareMode is set but setShareManager was never called.
							ToastManager.showShort(this, "无分享数据");
						}
						
						break;
					}
            	}
            	   break;
           }      
        return true;
    }
	
	protected abstract void onPreActionBar();
	
	protected void setActivityTitle(String str)
	{
		this.activityTitle.setText(str);
	}
	
	protected void setActivityTitle(int id)
	{
		this.activityTitle.setText(getString(id));
	}
	
	protected String getActivityTitle()
	{
		return this.activityTitle.getText().toString();
	}
	
	protected void setTitleVisibility(boolean visible){
		if (visible) {
			this.activityTitle.setVisibility(View.VISIBLE);
		}
		else{
			// INVISIBLE keeps the title's space in the bar, so the layout does not shift.
			this.activityTitle.setVisibility(View.INVISIBLE);
		}
	}
	
	
	protected int getRightMenuMode() {
		return RightMenuMode;
	}


	protected void setRightMenuMode(int rightMenuMode) {
		RightMenuMode = rightMenuMode;
	}


	/**
	 * Maps its arguments the same way as BaseActivity.setShareManager but only stores the manager;
	 * the share opens on a right-menu tap in ShareMode.
	 */
	protected void setShareManager(UMImage umImage,String...strings){
		String[] strs = new String[3];
		strs[2]=getString(R.string.default_share_title);
		strs[1]=getString(R.string.default_share_content);
		for(int i=0;i<strings.length;i++){
			strs[i]=strings[i];
		}
		
		UMImage image = umImage==null?new UMImage(this,R.drawable.share_default):umImage;
		shareManager = new ShareManager
				(this, image, strs[2], strs[1], strs[0]);
	}
	
	
	@SuppressWarnings("unchecked")
	public <T extends View> T $(int resId)
	{   
		return (T) findViewById(resId);
	}
	
}
