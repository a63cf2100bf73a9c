/*
 * Earlier form of the main screen, built on SlidingActivity: a bottom tab bar swaps five fragments
 * in one container, and a sliding side menu shows the user centre layout. onCreate sets the layout
 * and title, then initView builds the fragments, checks the home tab and sets up the sliding menu.
 * Checking the home tab runs onCheckedChanged, which adds the first fragment. The top-left icon
 * opens or closes the menu, and back shows an exit confirmation sheet.
 */
package com.quanotix.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quanotix.BaseApplication;
import com.quanotix.fragment.BorrowFragment;
import com.quanotix.fragment.CenterHallFragment;
import com.quanotix.fragment.HomeFragment;
import com.quanotix.fragment.mhjr.main.DirectInvestFragment;
import com.quanotix.fragment.NewsFragment;
import com.quanotix.fragment.mhjr.main.TransferRouteFragment;
import com.quanotix.manager.DeviceManager;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.UIManager;
import com.quanotix.slidingmenu.lib.SlidingMenu;
import com.quanotix.slidingmenu.lib.ui.SlidingActivity;
import com.quanotix.yumanjinrong.R;

/**
 * APP的主页面
 */
public class MainActivity2back extends SlidingActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    // 主页面上的几个功能按钮，以及页面切换之后想对应的Fragement
    private RadioGroup bottomRg;
    private ImageView top_left_icon;
    /**
     * Selected tab index, used as both the mFragments index and the fragment tag text.
     */
    private int cur = 0;
    /**
     * Index of the previously shown fragment; -1 means none has been shown yet.
     */
    private int last = -1;

    private SlidingMenu sm;
    /**
     * The menu fragment declared in the layout, looked up by id once the sliding menu has its
     * content.
     */
    private CenterHallFragment menu;
    private Fragment[] mFragments;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Dialog menuDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER}, R.string.name, true, 0, 0, 0);
        initView();
    }

    void initView() {
        top_left_icon = (ImageView) findViewById(R.id.top_left_icon);
        top_left_icon.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        // Index equals cur in onCheckedChanged and the tag is Integer.toString(index). Slot 1
        // holds DirectInvestFragment here.
        mFragments = new Fragment[5];
        mFragments[0] = new HomeFragment();
        mFragments[1] = new DirectInvestFragment();
        mFragments[2] = new BorrowFragment();
        mFragments[3] = new TransferRouteFragment();
        mFragments[4] = new NewsFragment();
        // Each instance is kept by the fragment manager across configuration changes.
        for (int i = 0; i < 5; i++) {
            mFragments[i].setRetainInstance(true);
        }

        bottomRg = (RadioGroup) findViewById(R.id.main_tab_group);
        // The listener must be attached before setChecked. Checking the home button calls
        // onCheckedChanged at once, which needs mFragments filled.
        bottomRg.setOnCheckedChangeListener(this);
        final RadioButton radio = (RadioButton) findViewById(R.id.main_tab_home);
        radio.setChecked(true);

        // Runs after fragmentManager is assigned, because the menu fragment lookup goes through
        // it.
        initSlidingMenu();
    }

    @Override
    protected void init() {

    }

    /**
     * 侧滑菜单 信息填写
     */
    void initSlidingMenu() {
        // The user centre layout is placed behind the main content as the menu.
        setBehindContentView(R.layout.layout_user_center);
        sm = getSlidingMenu();
        sm.setSlidingEnabled(true);

        sm.setMode(0);
        // Offset is one eighth of the screen width. For a 1080 px wide screen it is 135 px, so the
        // open menu covers 945 px and 135 px of the content stays visible.
        sm.setBehindOffset(DeviceManager.getScreenWidth(this) * 1 / 8);

        sm.setFadeDegree(0.35f);

        sm.setTouchModeAbove(1);
        sm.setShadowWidth(20);
        sm.setBehindScrollScale(0.0f);

        // The cast requires the fragement_menu id in the behind layout to hold a
        // CenterHallFragment.
        menu = (CenterHallFragment) fragmentManager
                .findFragmentById(R.id.fragement_menu);
    }

    private void setSlinding() {
        // If the menu is open, toggle closes it; otherwise showMenu opens it.
        if (sm.isMenuShowing()) {
            toggle();
        } else {
            showMenu();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the top-left icon is routed here; it opens or closes the side menu.
            case R.id.top_left_icon:
                setSlinding();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows an exit action sheet instead of finishing the activity. A new dialog is built
        // on each press.
        View view = View.inflate(this, R.layout.layout_actionsheet_exit, null);
        menuDialog = UIManager.getActionSheet(this, view);
        menuDialog.show();
        Button exit_ok_bt = (Button) menuDialog.getWindow().findViewById(
                R.id.exit_ok_bt);
        exit_ok_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BaseApplication base = (BaseApplication) getApplication();
                // Confirming the sheet hands control to BaseApplication.exit with argument 1.
                base.exit(1);// 退出程序
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case sets the title bar for its tab and the index cur. Unlike MainActivity2, the
        // invest tab here uses the INVESTSEARCH title option.
        switch (checkedId) {
            case R.id.main_tab_home:
                TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER, TitleManager.HOME}, R.string.tab_home,
                        true, TitleManager.TRANSFERSEARCH, 0, 0);
                cur = 0;
                break;
            case R.id.main_tab_invest:
                TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER, TitleManager.NOFILTRATE}, R.string.tab_invest,
                        false, TitleManager.INVESTSEARCH, 0, 0);
                cur = 1;
                break;
            case R.id.main_tab_borrow:
                TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER, TitleManager.NOFILTRATE}, R.string.tab_borrow,
                        true, 0, 0, 0);
                cur = 2;
                break;
            case R.id.main_tab_transfer:
                TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER, TitleManager.NOFILTRATE}, R.string.tab_transfer,
                        false, TitleManager.TRANSFERSEARCH, 0, 0);
                cur = 3;
                break;
            case R.id.main_tab_news:
                TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER, TitleManager.NOFILTRATE}, R.string.tab_news,
                        true, 0, 0, 0);
                cur = 4;
                break;
        }
        View refresh = findViewById(R.id.top_right_icon3).findViewById(R.id.top_right_icon3);

        // While the home fragment's isManually flag is set, the refresh icon is hidden. When the
        // new tab is not home, its animation is cleared first.
        if (((HomeFragment) mFragments[0]).isManually) {
            if (cur == 0) {

                refresh.setVisibility(View.GONE);
            } else {
                refresh.clearAnimation();
                refresh.setVisibility(View.GONE);
            }

        }
        fragmentTransaction = fragmentManager.beginTransaction();
        // First visit to a tab adds its fragment under tag cur and hides the previous one if last
        // is at least 0. Later visits hide last and show cur. For example, home then news gives
        // add "0", then hide 0 and add "4".
        if (fragmentManager.findFragmentByTag(Integer.toString(cur)) == null) {
            if (last >= 0)
                fragmentTransaction.hide(mFragments[last]);
            fragmentTransaction.add(R.id.fragment1, mFragments[cur],
                    Integer.toString(cur));
        } else {
            fragmentTransaction.hide(mFragments[last]);
            fragmentTransaction.show(mFragments[cur]);
        }
        fragmentTransaction.commit();
        // Stores the shown index for the next hide.
        last = cur;
        if (sm != null) {
            if (cur != 1) {
            }

        }

    }


}
