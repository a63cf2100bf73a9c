/*
 * Shows a paged, sortable list of investment items fetched from the server with Volley. findViews
 * builds the shared parameter map and binds the pull-to-refresh list to an adapter over
 * listInvest, and init creates the request queue and the eight sort tabs. Every load goes through
 * setRequest, which writes the sort code and page number into paraMap. Pull-down responses replace
 * the list and reset currPage to 1, while pull-up responses append and advance it. Reloads are
 * started by tab clicks, the filter panel, a RESULT_OK screen result, a resume with
 * DataHandler.update set, and the com.quanotix.refresh_index broadcast registered in onCreate and
 * unregistered in onDestroy.
 */
package com.quanotix.fragment.mhjr.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.activity.BaseActivity;
import com.quanotix.adapter.mhyr.DirectInvestAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.Invest;
import com.quanotix.fragment.BaseFragment;
import com.quanotix.fragment.ScreenFragment;
import com.quanotix.fragment.ScreendateFragment;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.L;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.slidingmenu.lib.SlidingMenu;
import com.quanotix.slidingmenu.lib.ui.SlidingActivity;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectInvestFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK result carrying it reloads page 1.
     */
    private static final int REQUEST_SCREEN = 170;
    View              view;
    private String    TAG    = "InvestFragment";
    /**
     * Formats the time of the last successful non-empty refresh as month-day hour:minute for the
     * refresh header's last-updated label.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "MM-dd HH:mm");
    /**
     * List the adapter is built over; after setup it is refilled by orderData from newlistInvest,
     * or emptied when a refresh returns no items.
     */
    public List<Invest> listInvest;
    /**
     * Accumulates every parsed item in server order across pages; each item's order value is its
     * position here.
     */
    public List<Invest> newlistInvest;
    public DirectInvestAdapter investAdapter;
    public PullToRefreshListView mInvestPullRefresh;
    public ListView mInvestListView;
    private RequestQueue requen;

    /**
     * Maps a direction flag to its arrow: true gives the down arrow, false the up arrow; filled in
     * init.
     */
    private Map<Boolean, Drawable> orderIcon;
    private ArrayList<TextView> tvList;
    private ArrayList<RadioButton> rbList;

    /**
     * Selected tab, 0 to 7 in tvList order; 0 is the default tab, which has no direction flag.
     */
    private int tabIndex = 0;
    /**
     * Last page loaded: set to 1 by a non-empty refresh and raised by one only when a load-more
     * page brings items, so a failed page is asked for again with the same number on the next
     * pull-up.
     */
    private int currPage = 1;
    /**
     * Query parameters shared by every request: filter values from findViews and the filter panel,
     * plus orderType and currPage, which setRequest rewrites before each send.
     */
    private Map<String, String> paraMap;

    /**
     * Direction per sortable tab, entry i belonging to tab i+1 (tabs 1 to 7); true shows the down
     * arrow and selects the odd sort code in setRequest.
     */
    private boolean[] orderState;
    /**
     * The hosting activity's sliding menu, set in initSlidScreen and read by the top-right icon's
     * click handler.
     */
    private SlidingMenu sm;

    /** 刷新列表广播 */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast of com.quanotix.refresh_index reloads page 1 through a pull-down refresh.
            mInvestPullRefresh.doPullRefreshing(true, 500);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("com.quanotix.refresh_index");
        // The receiver works through mInvestPullRefresh, which findViews assigns; onDestroy
        // unregisters it from the same activity.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_invest_direct, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load by triggering a pull-down refresh on mInvestPullRefresh, which
        // findViews assigns.
        mInvestPullRefresh.doPullRefreshing(true, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with REQUEST_SCREEN cause a page-1 reload; any other combination
        // is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case REQUEST_SCREEN:
                        setRequest(1, refreshListen);
                        break;
                }
                break;
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        // New parameter set from DataHandler; the four filters start at -1, and the filter panel's
        // onScreen later overwrites loanSchedule and loanType and adds apr and amount.
        paraMap = DataHandler.getNewParameters("10");
        paraMap.put("loanSchedule", "-1");
        paraMap.put("loanType", "-1");
        paraMap.put("minLevelStr", "-1");
        paraMap.put("maxLevelStr", "-1");

        mInvestPullRefresh = initPullRefresh(view, R.id.my_invest_prlv, this);
        // fa is cast to BaseActivity, so the hosting activity must be one, or the cast throws
        // ClassCastException.
        mInvestListView = ((BaseActivity) fa)
                .getListViewNoDivider(mInvestPullRefresh);

        listInvest = new ArrayList<Invest>();
        newlistInvest = new ArrayList<Invest>();
        investAdapter = new DirectInvestAdapter(fa,
                listInvest, 2);
        mInvestListView.setAdapter(investAdapter);

    }

    @Override
    public void init() {
        // Queue every request from setRequest goes into; onDestroyView stops it.
        requen = Volley.newRequestQueue(getActivity());

        orderIcon = new HashMap<Boolean, Drawable>();
        orderIcon.put(true, getResources().getDrawable(R.drawable.tab_arrow_down));
        orderIcon.put(false, getResources().getDrawable(R.drawable.tab_arrow_up));

        // Seven flags for tabs 1 to 7, so every sortable tab starts on the down arrow.
        orderState = new boolean[]{true, true, true, true, true, true, true};

        tvList = new ArrayList<TextView>();
        rbList = new ArrayList<RadioButton>();

        TextView top_invest1_tv = (TextView) view.findViewById(R.id.top_invest1_tv);
        TextView top_invest2_tv = (TextView) view.findViewById(R.id.top_invest2_tv);
        TextView top_invest3_tv = (TextView) view.findViewById(R.id.top_invest3_tv);
        TextView top_invest4_tv = (TextView) view.findViewById(R.id.top_invest4_tv);
        TextView top_invest5_tv = (TextView) view.findViewById(R.id.top_invest5_tv);
        TextView top_invest6_tv = (TextView) view.findViewById(R.id.top_invest6_tv);
        TextView top_invest7_tv = (TextView) view.findViewById(R.id.top_invest7_tv);
        TextView top_invest8_tv = (TextView) view.findViewById(R.id.top_invest8_tv);

        RadioButton top_invest1_line = (RadioButton) view.findViewById(R.id.top_invest1_line);
        RadioButton top_invest2_line = (RadioButton) view.findViewById(R.id.top_invest2_line);
        RadioButton top_invest3_line = (RadioButton) view.findViewById(R.id.top_invest3_line);
        RadioButton top_invest4_line = (RadioButton) view.findViewById(R.id.top_invest4_line);
        RadioButton top_invest5_line = (RadioButton) view.findViewById(R.id.top_invest5_line);
        RadioButton top_invest6_line = (RadioButton) view.findViewById(R.id.top_invest6_line);
        RadioButton top_invest7_line = (RadioButton) view.findViewById(R.id.top_invest7_line);
        RadioButton top_invest8_line = (RadioButton) view.findViewById(R.id.top_invest8_line);

        // List positions must match the indexes onClick assigns per view id: position 0 is the
        // default tab, 1 to 7 the sortable ones.
        tvList.add(top_invest1_tv);
        tvList.add(top_invest2_tv);
        tvList.add(top_invest3_tv);
        tvList.add(top_invest4_tv);
        tvList.add(top_invest5_tv);
        tvList.add(top_invest6_tv);
        tvList.add(top_invest7_tv);
        tvList.add(top_invest8_tv);

        rbList.add(top_invest1_line);
        rbList.add(top_invest2_line);
        rbList.add(top_invest3_line);
        rbList.add(top_invest4_line);
        rbList.add(top_invest5_line);
        rbList.add(top_invest6_line);
        rbList.add(top_invest7_line);
        rbList.add(top_invest8_line);

        // All eight labels share onClick, which tells them apart by view id.
        top_invest1_tv.setOnClickListener(this);
        top_invest2_tv.setOnClickListener(this);
        top_invest3_tv.setOnClickListener(this);
        top_invest4_tv.setOnClickListener(this);
        top_invest5_tv.setOnClickListener(this);
        top_invest6_tv.setOnClickListener(this);
        top_invest7_tv.setOnClickListener(this);
        top_invest8_tv.setOnClickListener(this);

        top_invest1_tv.setText(R.string.top_tab_default);
        top_invest2_tv.setText(R.string.top_tab_money);
        top_invest3_tv.setText(R.string.top_tab_rate);
        top_invest4_tv.setText(R.string.top_tab_schedule);
        top_invest5_tv.setText(R.string.top_tab_repayment);
        top_invest6_tv.setText(R.string.top_tab_apr);
        top_invest7_tv.setText(R.string.top_tab_deadline);
        top_invest8_tv.setText(R.string.top_tab_progress);

        // Tab 0 starts selected, matching the initial tabIndex.
        changeNavText(tvList, 0);
        super.init();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        setRequest(1, refreshListen);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after the last loaded one; the field itself advances only in
        // loadMoreListen once that page brings items.
        setRequest(currPage + 1, loadMoreListen);
    }

    /**
     * The currPage parameter shadows the field: it is only the page number sent, and the response
     * listeners update the field.
     */
    private void setRequest(int currPage, Response.Listener<JSONObject> listener) {
        // Sort code: tab 0 gives 0, tab n gives 2n, minus 1 when its flag is true. Example: tab 3
        // with orderState[2] true sends 5, and after a toggle to false sends 6.
        int order = tabIndex * 2;
        if (order != 0 && orderState[tabIndex - 1]) {
            order -= 1;
        }
        paraMap.put("orderType", order + "");
        paraMap.put("currPage", currPage + "");

        // Pull-down and pull-up requests share errListen, so one error handler ends either kind of
        // pull.
        JsonObjectRequest orderRequest = new JsonObjectRequest(DataHandler.getBuildUrl(paraMap), null, listener, errListen);
        requen.add(orderRequest);
    }

    // 下拉刷新
    private Response.Listener<JSONObject> refreshListen = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            Log.i(TAG, json.toString());
            // The pull-down spinner stops before any checks, so it ends even when the response
            // reports an error or fails to parse.
            mInvestPullRefresh.onPullDownRefreshComplete();

            // Only a value of -1 from JSONManager.getError is handled; any other response leaves
            // the list as it is.
            if (JSONManager.getError(json) == -1) {
                // A successful refresh turns load-more back on after an earlier empty page
                // switched it off.
                mInvestPullRefresh.setHasMoreData(true);
                try {
                    final int len = json.getJSONArray("list").length();
                    if (len > 0) {
                        // Both lists are emptied only once a non-empty list has arrived, so the
                        // old items stay until then.
                        listInvest.clear();
                        newlistInvest.clear();
                        for (int i = 0; i < len; i++) {
                            // Each element is converted to Invest by fastjson from its JSON text;
                            // its order is its index in this first page, 0 to len-1.
                            Invest item = JSON.parseObject(json.getJSONArray("list").get(i).toString(), Invest.class);
                            item.setOrder(i);
                            newlistInvest.add(item);
                        }
                        // Resets paging so the next pull-up asks for page 2.
                        currPage = 1;
                        orderData();
                        investAdapter.notifyDataSetChanged();

                        mInvestPullRefresh.setLastUpdatedLabel(mDateFormat
                                .format(new Date()));
                    } else {
                        // An empty first page clears the list instead of keeping stale items.
                        listInvest.clear();
                        newlistInvest.clear();
                        investAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.i(TAG, "handleMessage:" + newlistInvest.size());
            }
        }
    };

    // 加载更多数据
    private Response.Listener<JSONObject> loadMoreListen = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            L.v(response.toString());

            mInvestPullRefresh.onPullUpRefreshComplete();
            try {
                // Unlike refreshListen, reads the error field directly and also requires totalNum
                // above zero before reading the list.
                if (response.getInt("error") == -1) {
                    int length = response.getInt("totalNum");

                    if (length > 0) {
                        JSONArray jary = response.getJSONArray("list");
                        if (jary.length() != 0) {

                            // Orders continue from the current count: with 10 items loaded, a page
                            // of 10 gets orders 10 to 19.
                            int size = newlistInvest.size();
                            currPage++;
                            for (int i = 0; i < jary.length(); i++) {
                                Invest item = JSON.parseObject(jary.getJSONObject(i).toString(), Invest.class);
                                item.setOrder(size + i);
                                newlistInvest.add(item);
                            }
                            orderData();
                            investAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page marks the end of data until the next successful
                            // refresh turns load-more on again.
                            mInvestPullRefresh.setHasMoreData(false);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Response.ErrorListener errListen = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The failing request may have been either kind, so both the pull-down and the pull-up
            // states are ended.
            DataHandler.errorHandler(fa, error);
            mInvestPullRefresh.onPullDownRefreshComplete();
            mInvestPullRefresh.onPullUpRefreshComplete();
            L.e("getMessage: " + error.getMessage() + "\r\ngetCause " + error.getCause());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the static DataHandler.update flag: it is cleared, then page 1 reloads, so each
        // time it is set causes one reload.
        if (DataHandler.update) {
            DataHandler.update = false;
            setRequest(1, refreshListen);
        }

    }

    @Override
    public void onClick(View v) {

        // Puts the previously selected sortable tab back to the down arrow resource before the new
        // click is handled; tab 0 never gets an arrow.
        if (tabIndex > 0) {
            tvList.get(tabIndex).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.tab_arrow_down, 0);
        }

        int index = -1;
        switch (v.getId()) {
            case R.id.top_invest1_tv:
                index = 0;
                break;
            case R.id.top_invest2_tv:
                index = 1;
                break;
            case R.id.top_invest3_tv:
                index = 2;
                break;
            case R.id.top_invest4_tv:
                index = 3;
                break;
            case R.id.top_invest5_tv:
                index = 4;
                break;
            case R.id.top_invest6_tv:
                index = 5;
                break;
            case R.id.top_invest7_tv:
                index = 6;
                break;
            case R.id.top_invest8_tv:
                index = 7;
                break;
            default:
                break;
        }

        // Index 0 is skipped because the default tab has no flag. Clicking the selected tab again
        // flips its direction; moving to another tab keeps that tab's last direction.
        if (index > 0) {
            if (tabIndex == index) {
                orderState[index - 1] = !orderState[index - 1];
            }
            // The arrow is set after the possible flip, so it shows the direction setRequest will
            // read from orderState.
            tvList.get(index).setCompoundDrawablesWithIntrinsicBounds(null, null,
                    orderIcon.get(orderState[index - 1]), null);
        }

        // Any known tab, 0 included, triggers a reload, becomes the selected tab and has its
        // underline radio button checked.
        if (index != -1) {
            mInvestPullRefresh.doPullRefreshing(true, 0);
            tabIndex = index;
            changeNavText(tvList, index);
            rbList.get(index).setChecked(true);

        }
    }

    /**
     * Copies the accumulated items into the adapter's list in their existing order; nothing is
     * sorted here.
     */
    private void orderData() {
        listInvest.clear();
        listInvest.addAll(newlistInvest);
    }

    /**
     * Requires fa to be a SlidingActivity; fills its secondary menu with the filter panel and
     * makes the top-right icon toggle between that menu and the content.
     */
    private void initSlidScreen() {
        SlidingActivity sa = (SlidingActivity) fa;
        sm = sa.getSlidingMenu();
        // Keeps an existing secondary menu instead of replacing it on each call.
        if (sm.getSecondaryMenu() == null) {
            sm.setSecondaryMenu(R.layout.fragment_container);
        }

        showScreenSlidingMenu();

        fa.findViewById(R.id.top_right_icon).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!sm.isSecondaryMenuShowing()) {
                            sm.showSecondaryMenu();
                        } else {
                            sm.showContent();
                        }
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void showScreenSlidingMenu() {
        FragmentTransaction trans = getFragmentManager().beginTransaction();

        // Hides a TransitionScreen fragment if one exists, then adds the filter panel under tag
        // screen only on the first call and just shows it on later ones.
        Fragment ft = getFragmentManager().findFragmentByTag("TransitionScreen");
        if (ft != null) {
            trans.hide(ft);
        }

        Fragment sf = getFragmentManager().findFragmentByTag("screen");
        if (sf == null) {
            ScreendateFragment screen = new ScreendateFragment();
            screen.setOnScreentListener(new ScreenFragment.ScreenListener() {
                @Override
                public void onScreen(String[] checks) {
                    // checks must hold at least four values, in the order apr, amount,
                    // loanSchedule, loanType; the new filters take effect through the pull-down
                    // refresh that follows.
                    paraMap.put("apr", checks[0]);
                    paraMap.put("amount", checks[1]);
                    paraMap.put("loanSchedule", checks[2]);
                    paraMap.put("loanType", checks[3]);

                    mInvestPullRefresh.doPullRefreshing(true, 500);
                }
            });
            trans.add(R.id.sliding_view, screen, "screen");
        } else {
            trans.show(sf);
        }
        trans.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // init makes a new queue each time the view is created again.
        requen.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same activity.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }
}
