/*
 * Main screen of the app: a bottom tab bar swaps between seven fragments in one container, and a
 * side drawer holds the user's menu. On onCreate the fragments are built and the home tab is
 * checked, which runs onCheckedChanged and adds the first fragment. Each onResume rebuilds the
 * drawer for the current login state, so returning from login or register shows the right panel. A
 * broadcast receiver is registered in onCreate and released in onDestroy. The update check in init
 * runs at most once per eight hours, using a timestamp kept in shared preferences.
 */
package com.quanotix.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.activity.mhjr.BillAndTransferActivity;
import com.quanotix.activity.mhjr.MoreActivity;
import com.quanotix.activity.mhjr.PointsRecordsActivity;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.User;
import com.quanotix.fragment.BorrowFragment;
import com.quanotix.fragment.HomeFragment;
import com.quanotix.fragment.NewsFragment;
import com.quanotix.fragment.mhjr.main.TransferRouteFragment;
import com.quanotix.fragment.mhjr.main.InvestRouteFragment;
import com.quanotix.fragment.mhjr.main.MenberCenterFragment;
import com.quanotix.fragment.mhjr.main.PointsFragment;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.L;
import com.quanotix.manager.PersonUtils;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.UIManager;
import com.quanotix.manager.UserRefreshManager;
import com.quanotix.slidingmenu.lib.SlidingMenu;
import com.quanotix.update.UpdateManager;
import com.quanotix.yumanjinrong.R;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP的主页面
 */
public class MainActivity2 extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for startActivityForResult; onActivityResult matches on it to reload the head
     * image in the drawer.
     */
    public static final int SET_IMAGE = 110;
    // 主页面上的几个功能按钮，以及页面切换之后想对应的Fragement
    private RadioGroup bottomRg;
    private ImageView top_left_icon;
    /**
     * Index of the selected tab. It is also the index into mFragments and, as a string, the
     * fragment tag.
     */
    private int cur = 0;
    /**
     * Index of the fragment shown before the switch. It starts at -1 so that the first switch has
     * nothing to hide.
     */
    private int last = -1;

    private DrawerLayout mDrawerLayout;
    private SlidingMenu sm;
    /**
     * Seven fragments in tab order: home, invest, borrow, transfer, news, member centre and
     * points. cur 0 to 6 indexes this array.
     */
    private Fragment[] mFragments;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Dialog menuDialog;

    /**
     * Drawer list targets by position. Row N of the mhnavigationList array opens CLASSES[N], so
     * the array must have no more than these five rows.
     */
    private final Class[] CLASSES = new Class[]{
            DealRecordActivity.class,
            BillAndTransferActivity.class,
            PromoteActivity.class,
            SystemMessage.class,
            MoreActivity.class
    };
    /**
     * Fires on the "com.quanotix.refresh_user" broadcast and asks UserRefreshManager to verify the
     * login again. Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d("刷新用户信息：");

            UserRefreshManager.getInstance().loginVerify();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER}, R.string.name, true, 0, 0, 0);
        // initView checks the home tab, so the first fragment is already shown by the time
        // onCreate returns.
        initView();

        IntentFilter filter = new IntentFilter("com.quanotix.refresh_user");
        registerReceiver(mRefreshReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so the drawer picks up a login or logout that
        // happened in another activity.
        initNavigation();
    }

    /**
     * This override does not call super, so nothing is written to the bundle, including fragment
     * manager state. A recreated activity then builds a fresh set of fragments in initView.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    void initView() {
        top_left_icon = (ImageView) findViewById(R.id.top_left_icon);
        top_left_icon.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        // Created once per activity instance. onCheckedChanged adds each fragment to the container
        // the first time its tab is picked, then only hides and shows it.
        mFragments = new Fragment[7];
        mFragments[0] = new HomeFragment();
        mFragments[1] = new InvestRouteFragment();
        mFragments[2] = new BorrowFragment();
        mFragments[3] = new TransferRouteFragment();
        mFragments[4] = new NewsFragment();
        mFragments[5] = new MenberCenterFragment();
        mFragments[6] = new PointsFragment();
        // Asks the fragment manager to keep each instance across configuration changes instead of
        // destroying it.
        for (int i = 0; i < 7; i++) {
            mFragments[i].setRetainInstance(true);
        }

        bottomRg = (RadioGroup) findViewById(R.id.main_tab_group);
        // The listener must be set, and mFragments filled, before setChecked. Checking a button in
        // a RadioGroup calls onCheckedChanged at once, which reads mFragments[0] and adds it.
        bottomRg.setOnCheckedChangeListener(this);
        final RadioButton radio = (RadioButton) findViewById(R.id.main_tab_home);
        radio.setChecked(true);
    }

    /**
     * 侧滑菜单 信息填写
     */
    private void initNavigation() {
        // Assigned here, so the drawer is only available after the first onResume. The top-left
        // icon handler in onClick relies on it.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final BaseApplication base = (BaseApplication) getApplication();
        final User user = base.getCurrentUser();
        // Logged in: the drawer shows the user panel with menu list, avatar and name. Otherwise it
        // shows the login and register buttons. The two panels are toggled with INVISIBLE, so the
        // hidden one still keeps its layout space.
        if(user.isLogged()){//用户已登录
            findViewById(R.id.nav_unlogin).setVisibility(View.INVISIBLE);
            findViewById(R.id.nav_content).setVisibility(View.VISIBLE);

            ListView list = (ListView) findViewById(R.id.bnList);
            // A new adapter is set on every resume. It rereads the icon and title arrays from
            // resources.
            list.setAdapter(new Myadapter());
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                    Intent mIntent = new Intent();
                    // pos comes straight from the row position and indexes CLASSES. Only a target
                    // equal to AccountInfoActivity is started for a result with SET_IMAGE; every
                    // other target goes through UIManager.startActivity.
                    mIntent.setClass(MainActivity2.this, CLASSES[pos]);
                    if (CLASSES[pos].equals(AccountInfoActivity.class)) {
                        MainActivity2.this.startActivityForResult(mIntent, SET_IMAGE);
                    } else {
                        UIManager.startActivity(MainActivity2.this, mIntent);
                    }
                }

            });

            ImageView userImage = (ImageView) findViewById(R.id.userImage);
            TextView userName = (TextView) findViewById(R.id.userName);


            userImage.setOnClickListener(this);
            // The stored head image value is turned into a loadable path by PersonUtils and drawn
            // with the user-image display options.
            ImageManager.getInstance().displayImage(PersonUtils.getImgPath(user.getHeadImg()), userImage, ImageManager.getUserImageOptions());

            Calendar calendar = Calendar.getInstance();

            int hour = calendar.get(Calendar.HOUR_OF_DAY);

            userName.setText(user.getUsername());

            findViewById(R.id.about).setOnClickListener(this);
        }else{
            // Logged out: the login and register buttons get this activity as their listener, and
            // onClick handles them.
            findViewById(R.id.nav_unlogin).setVisibility(View.VISIBLE);
            findViewById(R.id.nav_content).setVisibility(View.INVISIBLE);

            findViewById(R.id.login).setOnClickListener(this);
            findViewById(R.id.register).setOnClickListener(this);
        }
        // 拦截点击，避免穿透到下层
        findViewById(R.id.nav_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The top-right area of the title bar opens the points records screen, whichever tab is
        // selected.
        findViewById(R.id.top_right_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIManager.switcher(MainActivity2.this, PointsRecordsActivity.class);
            }
        });

    }

    @Override
    protected void init() {
        // Private preferences file that holds the time of the last update check under
        // "lastAppeared".
        SharedPreferences sp = getSharedPreferences("updatetime", Context.MODE_PRIVATE);
        // A missing key reads as 0, so on the very first launch the difference is the full current
        // epoch time and the check always runs.
        long timeStamp = System.currentTimeMillis() - sp.getLong("lastAppeared", 0);
        // 每8小时检查一次新版本
        if (timeStamp >= 28800000L) {
            RequestQueue requen;
            requen = Volley.newRequestQueue(this);
            // Parameters for the request come from DataHandler; deviceType is added as "1".
            Map<String, String> mp = DataHandler.getNewParameters("127");
            mp.put("deviceType", "1");
            // The Handler is created on the thread that calls init, and DataHandler delivers the
            // parsed JSON response to it as msg.obj.
            DataHandler.sendTrueRequest(requen, mp, this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    L.v(msg.obj.toString());
                    final JSONObject job = (JSONObject) msg.obj;
                    // optString returns an empty string when "path" is absent, so the manager is
                    // still created.
                    final UpdateManager manager = new UpdateManager(MainActivity2.this, job.optString("path"));
                    try {
                        // getInt throws when "code" is missing or not numeric. The catch only
                        // prints the stack trace, and no update check happens.
                        manager.checkUpdate(job.getInt("code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, false);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the avatar, login, register, about and top-left icon views. Each is
        // told apart by its view id.
        switch (v.getId()) {
            case R.id.userImage:
                UIManager.startActivity(this, new Intent(this, CapitalActivity.class));
                break;
            case R.id.register:
                Intent he = new Intent(this, RegisterActivity.class);
                // Login and register are started with an extra 0 argument through UIManager,
                // unlike the other branches.
                UIManager.startActivity(this, he, 0);
                break;
            case R.id.login:
                Intent it = new Intent(this, LoginActivity.class);
                UIManager.startActivity(this, it, 0);
                break;
            case R.id.about:
                UIManager.startActivity(this, new Intent(this, MoreActivity.class));
                break;
            case R.id.top_left_icon:
                // The drawer opens only for a logged-in user. Otherwise the icon goes straight to
                // the login screen, and the drawer is never shown.
                if (BaseApplication.getInstance().getCurrentUser().isLogged()) {
                    mDrawerLayout.openDrawer(Gravity.START);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is handled. A cancelled account screen leaves the old avatar in
        // place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case SET_IMAGE:
                    final ImageView image = (ImageView) findViewById(R.id.userImage);
                    // Reads the head image again from the current user, so the account screen must
                    // have updated that user before it returned. This reload uses the news-head
                    // display options, not the user-image options used in initNavigation.
                    ImageManager.getInstance().displayImage(PersonUtils.getImgPath(BaseApplication.getInstance().getCurrentUser().getHeadImg()),
                            image, ImageManager.getNewsHeadOptions());
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. It shows an exit action sheet, and a new
        // dialog is inflated on each press.
        View view = View.inflate(this, R.layout.layout_actionsheet_exit, null);
        menuDialog = UIManager.getActionSheet(this, view);
        menuDialog.show();
        Button exit_ok_bt = (Button) menuDialog.getWindow().findViewById(
                R.id.exit_ok_bt);
        exit_ok_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BaseApplication base = (BaseApplication) getApplication();
                // Confirming exit hands control to BaseApplication.exit with argument 1.
                base.exit(1);// 退出程序
            }
        });
    }

    /**
     * Drawer menu rows. The titles from mhnavigationList and the icons from mhnavigationIcons are
     * paired by index, so both arrays need the same order. getCount follows the titles array.
     */
    private class Myadapter extends BaseAdapter{
        private LayoutInflater lay = LayoutInflater.from(MainActivity2.this);

        private TypedArray images = getResources().obtainTypedArray(R.array.mhnavigationIcons);
        private String[] data = getResources().getStringArray(R.array.mhnavigationList);

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public String getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row is inflated on every call; the recycled view parameter is not used.
            View view1 = lay.inflate(R.layout.item_navigation, null);
            ImageView mage = (ImageView) view1.findViewById(R.id.image);
            TextView text = (TextView) view1.findViewById(R.id.text);
            // If the icon array has no resource at this position, getResourceId returns -1.
            mage.setImageResource(images.getResourceId(position, -1));
            text.setText(data[position]);

            return view1;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab sets its own title bar configuration and cur. A checkedId that matches no case
        // leaves cur unchanged, so the previous fragment is shown again.
        switch (checkedId) {
            case R.id.main_tab_home:
                TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER, TitleManager.HOME}, R.string.tab_home,
                        true, TitleManager.TRANSFERSEARCH, 0, 0);
                cur = 0;
                break;
            case R.id.main_tab_invest:
                TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER, TitleManager.NOFILTRATE}, R.string.tab_invest,
                        true, 0, 0, 0);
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
            case R.id.main_tab_account:
                TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER, TitleManager.HOME}, R.string.tab_home,
                        true, TitleManager.TRANSFERSEARCH, 0, 0);
                cur = 5;
                break;
            case R.id.main_tab_integral:
                TitleManager.showTitle(this, new int[]{TitleManager.USER_CENTER, TitleManager.RECORDS}, R.string.tab_home,
                        true, TitleManager.TRANSFERSEARCH, 0, R.string.tab_records, false);
                cur = 6;
                break;
        }
        View refresh = findViewById(R.id.top_right_icon3).findViewById(R.id.top_right_icon3);

        // While the home fragment's isManually flag is set, the refresh icon is hidden whatever
        // tab is picked. Leaving home also clears its running animation before hiding it.
        if (((HomeFragment) mFragments[0]).isManually) {
            if (cur == 0) {

                refresh.setVisibility(View.GONE);
            } else {
                refresh.clearAnimation();
                refresh.setVisibility(View.GONE);
            }

        }
        fragmentTransaction = fragmentManager.beginTransaction();
        // First visit to a tab: there is no fragment under tag cur yet, so the previous one is
        // hidden, if any, and the new one is added under its tag. Later visits only hide last and
        // show cur. For example, home to invest to home gives add "0", then hide 0 and add "1",
        // then hide 1 and show 0.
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
        // Records the shown index so the next switch knows which fragment to hide.
        last = cur;
        if (sm != null) {
            if (cur != 1) {
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is set to null after unregistering, so the receiver is released only once even
        // if this runs again.
        if (mRefreshReceiver != null) {
            unregisterReceiver(mRefreshReceiver);
            mRefreshReceiver = null;
        }
    }
}
