/*
 * Shows one of two bill lists, chosen by the "position" argument (0 for FinancialBilData, 1 for
 * BorrowBill), in a pull-to-refresh list with paging. Pulling down or up calls requestDate, which
 * sends a list request through DataHandler together with a Handler. That Handler parses the JSON
 * reply, puts a null header row before each new repayment year and month, stores the header label
 * in the group map under that row's index, and then notifies the adapter. The adapter holds the
 * same data list and group map, so they are changed in place. A broadcast or the static
 * DataHandler.update flag starts a fresh reload.
 */
package com.quanotix.fragment.mhjr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.quanotix.activity.BorrowBillDetailActivity;
import com.quanotix.activity.FinancialBillDetailActivity;
import com.quanotix.adapter.BorrowBillAdapter;
import com.quanotix.adapter.FinancialBilAdapter;
import com.quanotix.base.MySingleton;
import com.quanotix.engine.ComAsk;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.BorrowBill;
import com.quanotix.entity.FinancialBilData;
import com.quanotix.fragment.BaseFragment;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;
import com.quanotix.manager.Utils;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.yumanjinrong.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener,
        AdapterView.OnItemClickListener {
    protected PullToRefreshListView mRefreshView;
    protected ListView mListView;
    protected View mContentView;
    /**
     * Next page to request. It is reset to 1 on pull-down and goes up by one only after a reply
     * that has at least one item, so an empty page is asked for again on the next pull-up.
     */
    private int currPage = 1;
    /**
     * True for a pull-down reload and false for a pull-up; the handlers read it to decide whether
     * to clear the list before appending the reply.
     */
    private boolean refresh;

    /**
     * Items with a null at each month header position; initAdapter gives this same list and map to
     * the adapter, so they must be changed in place rather than replaced.
     */
    private List<FinancialBilData> financeData;
    private Map<Integer, String> financeGroup;
    private FinancialBilAdapter financeAdapter;

    private List<BorrowBill> borrowData;
    private Map<Integer, String> borrowGroup;
    private BorrowBillAdapter borrowAdapter;
    /**
     * Copy of the "position" argument, set in initAdapter; every branch that touches the finance
     * or borrow fields checks it, and only one pair of those fields is ever created.
     */
    int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the host activity so a "com.quanotix.refresh_index" broadcast from anywhere
        // reloads this list. It must be unregistered in onDestroy or the activity keeps a stale
        // receiver.
        IntentFilter filter = new IntentFilter("com.quanotix.refresh_index");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * The field initializer runs before onCreate, so the receiver already exists when it is
     * registered there.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts a pull-down refresh after a 500 ms delay.
            mRefreshView.doPullRefreshing(true, 500);
        }
    };

    /**
     * Callers pass a Bundle whose "position" is 0 or 1; any other value leaves the list without an
     * adapter and makes pulls send no request.
     */
    public static BillFragment getNewInstance(Bundle b) {
        BillFragment n = new BillFragment();
        n.setArguments(b);
        return n;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.hp_fragment_no_title_no_loadingview, null);
        ViewGroup contentContainer = (ViewGroup) layout.findViewById(R.id.contentContainer);
        mContentView = getContentView();
        contentContainer.addView(mContentView, 0);
        mRequestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();
		return layout;
	}

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one change flagged elsewhere reloads this list
        // only once, on the next resume.
        if (DataHandler.update) {
            DataHandler.update = false;
            mRefreshView.doPullRefreshing(true, 0);
        }
    }
    protected RequestQueue mRequestQueue;

    /**
     * Builds the refresh list, makes this fragment its refresh and click listener, attaches the
     * adapter chosen by the arguments, and starts the first load at once.
     */
    protected View getContentView() {
        mRefreshView = new PullToRefreshListView(getActivity());
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setPullLoadEnabled(isLoadMoreEnable());
        mListView = mRefreshView.getRefreshableView();
        initListView(mListView);
        initAdapter();
        mRefreshView.doPullRefreshing(true, 0);
        return mRefreshView;
    }

    private void initAdapter() {
        type = getArguments().getInt("position", 0);
        if (type == 0) {
            financeData = new ArrayList<FinancialBilData>();
            financeGroup = new HashMap<>();
            financeAdapter = new FinancialBilAdapter(getActivity(), financeData, financeGroup);
            mListView.setAdapter(financeAdapter);
        } else if (type == 1) {
            borrowData = new ArrayList<>();
            borrowGroup = new HashMap<>();
            borrowAdapter = new BorrowBillAdapter(getActivity(), borrowData, borrowGroup);
            mListView.setAdapter(borrowAdapter);
        }
    }


    protected void initListView(ListView lv) {
        // An empty ColorDrawable and a cache color hint of 0 remove the default press highlight
        // and the background fill used while scrolling.
        lv.setSelector(new ColorDrawable());
        lv.setCacheColorHint(0);
        lv.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent();
        Bundle extras = new Bundle();
        if (type == 0) {
            // position indexes the data list directly, header nulls included. An entry with status
            // -7 opens no detail screen and only shows a short toast.
            if (financeData.get(position).getStatus() == -7) {
                ToastManager.showShort(getActivity(), "\u5df2\u8f6c\u51fa");
                return;
            }
            it.setClass(getActivity(), FinancialBillDetailActivity.class);
            extras.putString("billId", financeData.get(position).getSign());
        } else if (type == 1) {
            it.setClass(getActivity(), BorrowBillDetailActivity.class);
            extras.putString("billId", borrowData.get(position).getSign());
            // The borrow detail screen also receives the status and the period, not just the id.
            extras.putString("status", borrowData.get(position).getStatus());
            extras.putString("chechPeriod", borrowData.get(position).getChechPeriod());
        }
        it.putExtras(extras);
        UIManager.startActivityForResult(getActivity(), it, 173);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refresh = true;
        // Pull-down always restarts at page 1, and the handler then clears the list because
        // refresh is true.
        currPage = 1;
        if (type == 0) {
            requestDate(true);
        } else if (type == 1) {
            requestDate(false);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up keeps currPage, which already points past the last page that returned items.
        refresh = false;
        if (type == 0) {
            requestDate(true);
        } else if (type == 1) {
            requestDate(false);
        }
    }

    protected boolean isLoadMoreEnable() {
        return true;
    }



	@Override
	public void onDestroy() {
		super.onDestroy();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
	}


    /**
     * Handles a finance list reply. Code 200 carries a JSONObject with "list" and "totalNum"; for
     * any other code the handler only stops the refresh indicators at the end.
     */
    private Handler financeHand = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 200) {
                    JSONObject job = (JSONObject) msg.obj;
                    if (refresh) {
                        financeData.clear();
                    }
                    List<FinancialBilData> list = JSON.parseArray(job.getJSONArray(
                            "list").toString(), FinancialBilData.class);
                    if (list.size() > 0) {
                        // 按还款年月分组，每组前插入一个 null 作为标题行
                        Calendar cal = Calendar.getInstance();
                        int lastYear, year;
                        int lastMonth, month;

                        // On an empty list the value -1 forces a header before the first item.
                        // When appending, the month of the last existing entry is used, so a page
                        // that continues the same month adds no second header. That entry is never
                        // a null, because each header is followed by its item.
                        if (financeData.size() == 0) {
                            lastYear = lastMonth = -1;
                        } else {
                            cal.setTimeInMillis(financeData.get(financeData.size() - 1).getRepayment_time().getTime());
                            lastYear = cal.get(Calendar.YEAR);
                            lastMonth = cal.get(Calendar.MONTH) + 1;
                        }

                        for (int i = 0; i < list.size(); i++) {
                            cal.setTimeInMillis(list.get(i).getRepayment_time().getTime());
                            year = cal.get(Calendar.YEAR);
                            month = cal.get(Calendar.MONTH) + 1;

                            // Example: an empty list and a reply with items in month 3, month 3
                            // and month 4 of one year gives null, item, item, null, item, with
                            // group labels stored at indexes 0 and 3.
                            if (year != lastYear || month != lastMonth) {
                                financeGroup.put(financeData.size(), year + "年" + month + "月");
                                financeData.add(null);

                                lastYear = year;
                                lastMonth = month;
                            }
                            financeData.add(list.get(i));
                        }
                        currPage = currPage + 1;
                    }
                    int total = job.getInt("totalNum");

                    // totalNum counts real items, so the header nulls are subtracted before
                    // comparing: in the example above, 5 entries minus 2 nulls gives 3. Once every
                    // item is loaded, pull-up loading is turned off.
                    if (total <= financeData.size() - Collections.frequency(financeData, null)) {
                        mRefreshView.setHasMoreData(false);
                    }
                    financeAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These run for every message, including non-200 codes and JSON failures, so neither
            // refresh indicator is left spinning.
            mRefreshView.setLastUpdatedLabel(Utils.getCurDate());
            mRefreshView.onPullDownRefreshComplete();
            mRefreshView.onPullUpRefreshComplete();
        }

        ;
    };
    /**
     * Same grouping and paging as financeHand, but the items sit in the "page" array inside the
     * "page" object, while totalNum is read from the top level.
     */
    private Handler borrowHand = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 200) {
                    JSONObject job = (JSONObject) msg.obj;
                    if (refresh) {
                        borrowData.clear();
                    }
                    JSONObject object = job.getJSONObject("page");
                    List<BorrowBill> list = JSON.parseArray(
                            object.getJSONArray("page").toString(),
                            BorrowBill.class);
                    if (list.size() > 0) {
                        // 按还款年月分组，每组前插入一个 null 作为标题行
                        Calendar cal = Calendar.getInstance();
                        int lastYear, year;
                        int lastMonth, month;

                        if (borrowData.size() == 0) {
                            lastYear = lastMonth = -1;
                        } else {
                            cal.setTimeInMillis(borrowData.get(borrowData.size() - 1).getRepayment_time().getTime());
                            lastYear = cal.get(Calendar.YEAR);
                            lastMonth = cal.get(Calendar.MONTH) + 1;
                        }

                        for (int i = 0; i < list.size(); i++) {
                            cal.setTimeInMillis(list.get(i).getRepayment_time().getTime());
                            year = cal.get(Calendar.YEAR);
                            month = cal.get(Calendar.MONTH) + 1;

                            if (year != lastYear || month != lastMonth) {
                                borrowGroup.put(borrowData.size(), year + "年" + month + "月");
                                borrowData.add(null);

                                lastYear = year;
                                lastMonth = month;
                            }
                            borrowData.add(list.get(i));
                        }
                        currPage = currPage + 1;
                    }
                    int total = job.getInt("totalNum");

                    if (total <= borrowData.size() - Collections.frequency(borrowData, null)) {
                        mRefreshView.setHasMoreData(false);
                    }
                    borrowAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mRefreshView.setLastUpdatedLabel(Utils.getCurDate());
            mRefreshView.onPullDownRefreshComplete();
            mRefreshView.onPullUpRefreshComplete();
        }

        ;
    };

    /**
     * Builds the parameters for the current page and sends them with the handler that will receive
     * the reply. The two lists differ only in the extra OPT value 87 for borrows, which replaces
     * any OPT already in the map. Both send payType, isOverType and keyType as 0, plus the
     * logged-in user's id.
     */
    private void requestDate(boolean isFinance) {
        Map<String, String> mp = DataHandler.getNewParameters("35");
        mp.put("currPage", String.valueOf(currPage));
        Handler hand;
        if (isFinance) {
            hand = financeHand;
        } else {
            mp.put("OPT", "87");
            hand = borrowHand;
            mp.put("currPage", String.valueOf(currPage));
        }
        mp.put("payType", "0");
        mp.put("isOverType", "0");
        mp.put("keyType", "0");
        mp.put("id", String.valueOf(ComAsk.getUser(getActivity()).getId()));
        DataHandler.sendListRequest(mRequestQueue, mp, getActivity(), hand);
    }
}
