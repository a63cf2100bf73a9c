/*
 * Hosts five fragments in a ViewPager, a bottom RadioGroup that mirrors it, and a left sliding
 * user-center menu. A tab check moves the pager to the tapped button's child index, and a page
 * selection checks the button at the same index, so child order must match the fragment list.
 * Other components can switch pages by sending the "action_change_bottom_tab" broadcast. The
 * receiver is registered in initView and unregistered in onDestroy. Back exits only when pressed
 * twice within four seconds.
 */
package com.quanotix.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanotix.BaseApplication;
import com.quanotix.adapter.MainTabPager;
import com.quanotix.fragment.BorrowFragment;
import com.quanotix.fragment.HomeFragment;
import com.quanotix.fragment.mhjr.main.DirectInvestFragment;
import com.quanotix.fragment.NewsFragment;
import com.quanotix.fragment.mhjr.main.TransferRouteFragment;
import com.quanotix.manager.DeviceManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.slidingmenu.lib.SlidingMenu;
import com.quanotix.slidingmenu.lib.ui.SlidingActivity;
import com.quanotix.view.ViewPagerUnTouch;

import java.util.ArrayList;

import photoview.library.R;

/**
 * 主页
 */
public class MainActivity extends SlidingActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener {
	FragmentManager mFragmentManager;
	private ViewPagerUnTouch mViewPager;
	private SlidingMenu sm;
	private Fragment mHome;//首页
	private Fragment mInvest;//我要出借
	private Fragment mBorrow;//我要借款
	private Fragment mTransfer;//我要债转
	private Fragment mNews;//最新动态
	private ImageView top_left_icon;//个人金库
	private RadioGroup mTabRG;//底部导航图标
	private ChangeTabAndItemReceiver receiver;
	/**
	 * Time of the last back press; zero until the first press.
	 */
	private long firstTime;
	private Dialog menuDialog;

	private static final String TAG = "MainActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
	}

	/**
	 * Left empty; all setup happens in initView.
	 */
	@Override
	protected void init() {

	}

	/**
	 * 初始化控件
	 */
	void initView() {
		top_left_icon = (ImageView) findViewById(com.quanotix.yumanjinrong.R.id.top_left_icon);
		top_left_icon.setOnClickListener(this);
		initSlidingMenu();
		// Insertion order sets page order, and it must match the RadioGroup child order.
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		mHome = new HomeFragment();
		list.add(mHome);
		mInvest = new DirectInvestFragment();
		list.add(mInvest);
		mBorrow = new BorrowFragment();
		list.add(mBorrow);
		mTransfer = new TransferRouteFragment();
		list.add(mTransfer);
		mNews = new NewsFragment();
		list.add(mNews);

		MainTabPager myAdapter = new MainTabPager(getSupportFragmentManager(), list);
		mViewPager = (ViewPagerUnTouch) findViewById(com.quanotix.yumanjinrong.R.id.main_vp);
		mViewPager.setAdapter(myAdapter);
		// Keeps two pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(this);
		// Called with false on the custom pager subclass.
		mViewPager.setScanScroll(false);

		//RadioGroup
		mTabRG = (RadioGroup) findViewById(com.quanotix.yumanjinrong.R.id.main_tab_group);
		// RadioGroup单选效果中group点击事件和page滑动事件
		mTabRG.setOnCheckedChangeListener(this);
		// 每一次当Activity实例化完毕之后便注册并接收广播
		receiver = new ChangeTabAndItemReceiver();
		IntentFilter filter = new IntentFilter("action_change_bottom_tab");
		registerReceiver(receiver, filter);
	}
	/**
	 * 侧拉滑动菜单
	 */
	void initSlidingMenu() {
		setBehindContentView(com.quanotix.yumanjinrong.R.layout.layout_user_center);
		sm = getSlidingMenu();
		// Sliding is disabled, so the menu opens only through the top-left icon.
		sm.setSlidingEnabled(false);
		sm.setMode(0);
		// The content keeps one third of the screen width when the menu opens; a 1080-pixel-wide
		// screen leaves 360 pixels visible.
		sm.setBehindOffset(DeviceManager
				.getScreenWidth(this) * 1 / 3);
		sm.setTouchModeAbove(1);
		sm.setBehindScrollScale(0.0f);
	}
	private void setSlinding() {
		// Closes the menu if it is open, otherwise opens it.
		if (sm.isMenuShowing())
			toggle();
		else
			showMenu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.quanotix.yumanjinrong.R.id.top_left_icon://个人金库
			setSlinding();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// 同步底部导航选中状态
		int index = arg0;
		((RadioButton)mTabRG.getChildAt(arg0)).setChecked(true);
		mViewPager.setCurrentItem(index);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup单选效果之切换ViewPager
		int index = group.indexOfChild(group.findViewById(checkedId));
		mViewPager.setCurrentItem(index);
	}

    /** 更改导航样式 */
	@Override
	public void changeNavText(ArrayList<TextView> tvList, int index) {
		// Paints every label gray, then the one at index orange.
		int len = tvList.size();
		for (int i = 0; i < len; i++) {
			TextView tv = tvList.get(i);
			tv.setTextColor(Color.rgb(146, 148, 151));
			if(i == index){
				tv.setTextColor(Color.rgb(232, 129, 59));
			}
		}

	}
	 // 监听广播
    class ChangeTabAndItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// A missing extra gives -1, which leaves the page unchanged.
        	int bottomTab = intent.getIntExtra("bottom_tab_index", -1);

        	if (bottomTab != -1) {
            	mViewPager.setCurrentItem(bottomTab);
        	}
        }
    }

    @Override
	protected void onDestroy() {
    	unregisterReceiver(receiver);
    	super.onDestroy();
	}


	@Override
	public void onBackPressed() {
		// Exits with code 1 if this press comes under 4000 ms after the previous one; otherwise it
		// records the time and shows the hint.
		if(System.currentTimeMillis() - firstTime < 4000){
			BaseApplication sp2pApplication = (BaseApplication) getApplication();
			sp2pApplication.exit(1);
		}else{
			firstTime = System.currentTimeMillis();
			ToastManager.show(this, com.quanotix.yumanjinrong.R.string.toast_press_again_backrun);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key shows an action sheet, and the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			View view = View.inflate(this, com.quanotix.yumanjinrong.R.layout.layout_actionsheet_menu, null);
			 menuDialog = UIManager.getActionSheet(this, view);
			menuDialog.show();

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public ListView getListView(PullToRefreshListView pv) {
		// Styles the pull-to-refresh list's inner ListView with a one-pixel divider and a row
		// selector.
		ListView mlv = pv.getRefreshableView();
		mlv.setDivider(new ColorDrawable(getResources().getColor(com.quanotix.yumanjinrong.R.color.divider)));
		mlv.setDividerHeight(1);
		mlv.setCacheColorHint(Color.rgb(0, 0, 0));
		mlv.setSelector(com.quanotix.yumanjinrong.R.drawable.selector_lv_item);
		return mlv;
	}
}
