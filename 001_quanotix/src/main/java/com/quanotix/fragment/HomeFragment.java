/*
 * Home screen: a pull-to-refresh scroll view holding an auto-looping image banner and a list of
 * investment items, both filled from a single JSON response. requestData runs on a pull-down, a
 * tap on the load-status box, a refresh broadcast while the user is logged in, onResume when
 * DataHandler.update is set, and a RESULT_OK for request code 170. The success listener rebuilds
 * the list adapter and the banner adapter, then shows the content. The error listener, and every
 * failure path, marks the load box failed and ends the pull-down state.
 */
package com.quanotix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.activity.HomeWebActivity;
import com.quanotix.activity.TurnplateActivity;
import com.quanotix.activity.mhjr.InvestDetailsActivity;
import com.quanotix.adapter.mhyr.HomeInvestAdapter;
import com.quanotix.engine.DataHandler;
import com.quanotix.engine.DataService;
import com.quanotix.entity.NewsAds;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.L;
import com.quanotix.manager.UIManager;
import com.quanotix.manager.Utils;
import com.quanotix.pagerindicator.AutoLoopViewPager;
import com.quanotix.pagerindicator.CirclePageIndicator;
import com.quanotix.pulltorefresh.PullToRefreshBase;
import com.quanotix.pulltorefresh.PullToRefreshScrollView;
import com.quanotix.view.ListViewForScrollView;
import com.quanotix.view.LoadStatusBox;
import com.quanotix.yumanjinrong.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 首页内容
 * 
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshScrollView mainLayout;
	private AutoLoopViewPager loopView;
	private FrameLayout slider;
	private LocalAdp adpGallery;
	private ListViewForScrollView mListView;

	private RequestQueue requen;
	private Map<String, String> paraMap;
	private ArrayList<NewsAds> newsAds;
	private LoadStatusBox loadbox;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// Set while a pull-down request is in flight so that further pulls are ignored. It is cleared
	// on success, on failure and when offline.
	public boolean isManually;

	// Rows from the last successful response. onItemClick reads the "id" of the tapped row by its
	// list position.
	List<Map<String, Object>> mData;
	List<Map<String, Object>> mData2;

	private HomeInvestAdapter mAdapter;
	// 刷新首頁
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		// Refreshes only for a logged-in user. The receiver is registered on the activity in
		// onAttach and unregistered in onDetach.
		public void onReceive(Context context, Intent intent) {
			L.d("刷新首页数据：");
			if (BaseApplication.getInstance().getCurrentUser().isLogged()) {
				requestData();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 首页刷新
		IntentFilter filter = new IntentFilter("com.quanotix.refresh_index");
		getActivity().registerReceiver(mRefreshReceiver, filter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (fa != null) {
			getActivity().unregisterReceiver(mRefreshReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is a shared static flag. It is cleared before requesting, so setting it once causes
		// exactly one reload.
		if (DataHandler.update) {
			DataHandler.update = false;
			requestData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_home_container, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must run first, because initData calls loadbox.loading() and loadbox is looked
		// up in initView.
		initView();
		initData();
		super.onActivityCreated(savedInstanceState);
		updateAdsViewHeight();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 170) {
			if (resultCode == Activity.RESULT_OK) {
				requestData();
			}
		}
	}

	private void updateAdsViewHeight() {
		slider = (FrameLayout) fa.findViewById(R.id.slider1);
		DisplayMetrics dm = new DisplayMetrics();
		fa.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ViewGroup.LayoutParams params = slider.getLayoutParams();
		// The banner height is the screen width divided by 2.2; for example, a 1080 px wide screen
		// gives 490 px (490.9 truncated).
		params.height = (int) (dm.widthPixels / 2.2);
		slider.setLayoutParams(params);
	}

	/** 取消刷新状态 */
	private void resetPullDownView(boolean updateTime) {
		// Called on every outcome to stop the pull-down indicator. The last-updated label changes
		// only after success, in MM-dd HH:mm format.
		mainLayout.onPullDownRefreshComplete();
		if (updateTime) {
			// 设置最后修改日期
			mainLayout.setLastUpdatedLabel(mDateFormat.format(new Date()));
		}
	}

	/** 初始化控件 */
	void initView() {
		mainLayout = (PullToRefreshScrollView) fa.findViewById(R.id.home_container);
		// Stays hidden until the first successful response makes it visible.
		mainLayout.setVisibility(View.INVISIBLE);
		mainLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (!isManually) {
					isManually = true;
					requestData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		// 填充内容
		View.inflate(fa, R.layout.layout_home_content, mainLayout.getRefreshableView());

		// Tapping the load box calls onClick, which retries requestData.
		loadbox = (LoadStatusBox) fa.findViewById(R.id.loadStatusBox);
		loadbox.setOnClickListener(this);
		mListView = (ListViewForScrollView) fa.findViewById(R.id.home_invest_lv);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);

	}

	/***
	 * 初始化数据
	 */
	private void initData() {
		newsAds = new ArrayList<NewsAds>();
		// The parameter map is built once and reused to build the URL for every request.
		paraMap = DataHandler.getNewParameters("122");
		requen = Volley.newRequestQueue(fa);
		loadbox.loading();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// The position indexes mData directly, so the list's adapter must be backed by that same
		// list.
		String id = mData.get(position).get("id").toString();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("borrowId", id);
		UIManager.switcher(fa, InvestDetailsActivity.class, map);
	}

	/**
	 * 请求网络数据
	 */
	private void requestData() {
		// When offline, nothing is queued. Resetting isManually here lets the next pull try again.
		if (!DataHandler.isNetworkConnected(fa)) {
			isManually = false;
			resetPullDownView(false);
			loadbox.failed();
		} else {
			// A null body makes Volley send a GET. Each response goes to successLisen, and each
			// network error goes to errListen.
			JsonObjectRequest request = new JsonObjectRequest(DataHandler.getBuildUrl(paraMap), null, successLisen, errListen);
			requen.add(request);
		}

	}

	private Response.Listener<JSONObject> successLisen = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			L.v("首页------" + response.toString());

			try {
				// An "error" value of -1 is the only value treated as success. Any other value is
				// sent through the error path.
				if (response.getInt("error") == -1) {
					newsAds.clear();
					// A new adapter is built on every success rather than updating the existing
					// one.
					mData = DataService.getinvestmainData(response.toString());
					mAdapter = new HomeInvestAdapter(fa, mData, 1);
					mListView.setAdapter(mAdapter);
					// The homeAds array is parsed with fastjson into NewsAds objects that drive
					// the banner.
					newsAds = (ArrayList<NewsAds>) JSON.parseArray(
							response.getJSONArray("homeAds").toString(), NewsAds.class);
					loopView = (AutoLoopViewPager) fa.findViewById(R.id.autoLoop);
					adpGallery = new LocalAdp(fa, newsAds);
					loopView.setAdapter(adpGallery);
					loopView.setBoundaryCaching(true);
					loopView.setAutoScrollDurationFactor(10);
					// The pager scrolls itself, with an interval of 3000 set on it, and is started
					// again after each reload.
					loopView.setInterval(3000);
					loopView.startAutoScroll();
					CirclePageIndicator indy = (CirclePageIndicator) fa.findViewById(R.id.indy);
					indy.setCentered(true);
					indy.setViewPager(loopView);
					loadbox.success();
					mainLayout.setVisibility(View.VISIBLE);
					resetPullDownView(true);
					if (isManually) {
						isManually = false;
					}
				} else {
					errListen.onErrorResponse(new VolleyError("请求出现错误"));
				}
			} catch (Exception e) {

				e.printStackTrace();
				// Parse or cast exceptions are also routed to errListen, so the UI leaves the
				// loading state.
				errListen.onErrorResponse(new VolleyError(e));
			}
		}
	};

	private Response.ErrorListener errListen = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Content from an earlier success stays visible. Only the load box and the pull-down
			// state change.
			loadbox.failed();
			isManually = false;

			resetPullDownView(false);

		}
	};

	/**
	 * 首页的轮播图片的适配器
	 * 
	 */
	static class LocalAdp extends PagerAdapter {
		/**
		 * Holds the same list passed in by the fragment, so getCount follows its size.
		 */
		List<NewsAds> data;
		Context context;
		/**
		 * Seeds view ids starting at 100, increasing by one for each newly created ImageView.
		 */
		private int count = 100;
		/**
		 * Pool of ImageViews returned by destroyItem and reused by instantiateItem.
		 */
		private Queue<ImageView> views = new LinkedList<ImageView>();

		public LocalAdp(Context ct, List<NewsAds> listNews) {
			data = listNews;
			context = ct;

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;

		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Takes a recycled view if one exists; only when the pool is empty is a new view
			// created and configured.
			ImageView mage = views.poll();
			if (mage == null) {
				mage = new ImageView(context);
				mage.setScaleType(ImageView.ScaleType.FIT_XY);
				mage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mage.setId(count++);
			}
			// 加载轮播图片
			ImageManager.getInstance().displayImage(Utils.getImageUrl(data.get(position).getImage_filename()), mage, ImageManager.getNewsHeadOptions());
			container.addView(mage);

			mage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap does something only if the ad has a non-blank url and links are
					// enabled. Position 0 then opens TurnplateActivity, and every other position
					// opens HomeWebActivity with that url.
					if (StringUtils.isNotBlank(data.get(position).getUrl()) && data.get(position).isIs_link_enabled()) {
						if (position == 0) {
							UIManager.switcher(context, TurnplateActivity.class);
						} else {
							Intent it = new Intent(context, HomeWebActivity.class);
							it.putExtra("url", data.get(position).getUrl());
							context.startActivity(it);
						}

					}
				}
			});

			return mage;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView mage = (ImageView) object;
			// The view is pooled before it is removed from the container, so a later
			// instantiateItem can reuse it.
			views.add(mage);
			container.removeView(mage);
		}

	}

	@Override
	public void onClick(View v) {
		requestData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Before the first successful load there is no adapter, so there is nothing to start or
		// stop.
		if (adpGallery == null || adpGallery.getCount() < 1) {
			return;
		}
		// Auto-scroll stops while the fragment is hidden and resumes when it is shown again.
		if (hidden) {
			loopView.stopAutoScroll();
		} else {
			loopView.startAutoScroll();
		}
	}

}
