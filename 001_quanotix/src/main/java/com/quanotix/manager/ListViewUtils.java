package com.quanotix.manager;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ListView;

import com.quanotix.pulltorefresh.PullToRefreshExListView;
import com.quanotix.pulltorefresh.PullToRefreshListView;
import com.quanotix.slidingexpand.library.ActionSlideExpandableListView;
import com.quanotix.yumanjinrong.R;

/**
 * 
 * @Description: 便于pull listview的管理，便于统一处理
 * 
 */
public class ListViewUtils {
	
	/**
	 * @Description: 专用于设置pull的ListView或ExpandableListView的样式
	 * @param prev 被设置的pull listview，或pull exlist
	 * @param setDivider 是否设置自定义ListView的分割线
	 * @param ct 上下文
	 * @return LisView
	 */
	public static ListView getListView(PullToRefreshListView prev, boolean setDivider, Context ct){
		
		// Styles both the pull wrapper and the inner list, then returns the inner list.
		// Scroll-triggered loading is off and pull-up loading is on, so more items load only on an
		// explicit pull.
		Resources res = ct.getResources();
		ListView list = prev.getRefreshableView();

		// 设置背景色
		prev.setBackgroundColor(res.getColor(R.color.app_bg));
		// 设置滚动加载不可用，上拉加载可用
		prev.setScrollLoadEnabled(false);
		prev.setPullLoadEnabled(true);

		// 设置LisView背景
		list.setBackgroundColor(res.getColor(android.R.color.white));
		// 设置选择器的背景图片
		list.setSelector(R.drawable.selector_lv_item);
    	// Without the flag the list keeps its default divider.
    	if(setDivider){
    		list.setDivider(res.getDrawable(R.color.divider));
    		list.setDividerHeight(res.getDimensionPixelSize(R.dimen.thinDivider));
    	}
		return list;
		
	}
	/**
	 * @Description: 专用于设置Pull ListView或ExpandableListView的样式
	 * @param prev 被设置的pull listview，或pull exlist
	 * @param setDivider 是否设置自定义ListView的分割线
	 * @param ct 上下文
	 * @return ExpandableListView
	 */
	public static ActionSlideExpandableListView getExListView(PullToRefreshExListView prev, boolean setDivider, Context ct){
		
		Resources res = ct.getResources();
		// Same steps as getListView, for the expandable variant.
		ActionSlideExpandableListView list = prev.getRefreshableView();
		// 设置背景色
		prev.setBackgroundColor(res.getColor(R.color.app_bg));
		// 设置滚动加载不可用，上拉加载可用
		prev.setScrollLoadEnabled(false);
		prev.setPullLoadEnabled(true);

		// 设置LisView背景
		list.setBackgroundColor(res.getColor(android.R.color.white));
		// 设置选择器的背景图片
		list.setSelector(R.drawable.selector_lv_item);
    	// Unlike getListView, the divider uses the app_bg color and divi_height instead of the
    	// divider color and thinDivider.
    	if(setDivider){
    		list.setDivider(res.getDrawable(R.color.app_bg));
    		list.setDividerHeight(res.getDimensionPixelSize(R.dimen.divi_height));
    	}
    	return list;
	}
}
