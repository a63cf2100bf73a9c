/*
 * Shows the logged-in member's account summary and a fixed expandable menu, and sends row taps to
 * other screens. Two broadcast receivers registered in onAttach and the resume check both ask
 * UserRefreshManager to re-verify the login. The fragment joins that manager in onCreate, and its
 * refresh callback reloads every label from the application's current user. Label rows in
 * layout_member share one click handler that switches on view id, while the inner adapter gives
 * IphoneTreeView one group whose two children map by index to activity classes.
 */
package com.quanotix.fragment.mhjr.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.BaseApplication;
import com.quanotix.activity.AccountSecurityActivity;
import com.quanotix.activity.DealRecordActivity;
import com.quanotix.activity.LoginActivity;
import com.quanotix.activity.mhjr.BillAndTransferActivity;
import com.quanotix.activity.mhjr.CurrentTreasureIvestRecordsActivity;
import com.quanotix.activity.mhjr.CurrentTreasureManageActivity;
import com.quanotix.activity.mhjr.ExeperienceManageActivity;
import com.quanotix.activity.mhjr.RedPacketManageActivity;
import com.quanotix.entity.User;
import com.quanotix.fragment.BaseFragment;
import com.quanotix.manager.L;
import com.quanotix.manager.UIManager;
import com.quanotix.manager.UserRefreshManager;
import com.quanotix.utils.Calculator;
import com.quanotix.view.IphoneTreeView;
import com.quanotix.widget.LabelTextRow;
import com.quanotix.yumanjinrong.R;

import java.util.HashMap;

/**
 * The manager joined in onCreate can call refresh here; both refresh and onClick rely on the
 * fields bound in findViews.
 */
public class MenberCenterFragment extends BaseFragment implements View.OnClickListener, UserRefreshManager.Refresh {

	/**
	 * Root view inflated in onCreateView; findViews looks up every child through it, so it must be
	 * set first.
	 */
	View view;
	TextView member_name_tv;
	TextView accounts_value_tv;
	LabelTextRow frozen_amount;
	LabelTextRow available_amount;
	LabelTextRow available_points;
	LabelTextRow accumulated_income;
	LabelTextRow happy_hotel;
	IphoneTreeView iphoneTreeView;

	/**
	 * Holds the user last read by initData; it is re-read from the application on each refresh.
	 */
	User user;

	LinearLayout layout_member;
	/**
	 * Set in init and used by the adapter to inflate group and child rows.
	 */
	private LayoutInflater mInflater;

	@Override
	public void onAttach(Activity activity) {
		L.d("#########onAttach##########");
		fa = (FragmentActivity) activity;
		fm = getFragmentManager();
		super.onAttach(activity);
		// Both broadcast actions lead to the same login check; each receiver is registered on the
		// host activity and removed again in onDetach.
		IntentFilter filter = new IntentFilter("com.quanotix.refresh_user");
		getActivity().registerReceiver(mRefreshReceiver, filter);

		IntentFilter filter2 = new IntentFilter("com.quanotix.refresh_index");
		getActivity().registerReceiver(mRefreshReceiver2, filter2);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregistering needs the activity the receivers were registered on, so it only runs while
		// one is still attached.
		if (getActivity() != null) {// 注意Activity要进行判断
			getActivity().unregisterReceiver(mRefreshReceiver);
			getActivity().unregisterReceiver(mRefreshReceiver2);
		}
	}

	/**
	 * Handles the refresh_user action by asking the manager to re-verify the login instead of
	 * touching views directly.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			L.d("刷新用户信息：");
			UserRefreshManager.getInstance().loginVerify();
		}
	};

	/**
	 * Same behaviour as mRefreshReceiver, registered separately for the refresh_index action.
	 */
	private BroadcastReceiver mRefreshReceiver2 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			L.d("刷新用户信息：");
			UserRefreshManager.getInstance().loginVerify();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with removeView in onDestroy; between the two calls the manager can call refresh
		// on this fragment.
		UserRefreshManager.getInstance().addView(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UserRefreshManager.getInstance().removeView(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment system adds the returned view to container
		// itself.
		view = inflater.inflate(R.layout.member_info_fragment, container, false);
		return view;
	}

	@Override
	protected void findViews() {
		super.findViews();
		layout_member = (LinearLayout) view.findViewById(R.id.layout_member);
		iphoneTreeView = (IphoneTreeView) view.findViewById(R.id.iphone_tree_view);
		// Passing the tree as parent with attachToRoot false gives the header its layout params
		// without adding it to the list.
		iphoneTreeView.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.list_head_view, iphoneTreeView,
				false));
		// Clearing the default indicator leaves getGroupView to draw its own arrow.
		iphoneTreeView.setGroupIndicator(null);
		iphoneTreeView.setAdapter(new IphoneTreeViewAdapter());

		member_name_tv = (TextView) view.findViewById(R.id.member_name_tv);
		accounts_value_tv = (TextView) view.findViewById(R.id.accounts_value_tv);
		frozen_amount = (LabelTextRow) view.findViewById(R.id.frozen_amount);
		available_amount = (LabelTextRow) view.findViewById(R.id.available_amount);
		available_points = (LabelTextRow) view.findViewById(R.id.available_points);
		accumulated_income = (LabelTextRow) view.findViewById(R.id.accumulated_income);
	}

	@Override
	protected void init() {
		super.init();
		mInflater = LayoutInflater.from(getActivity());
	}

	@Override
	protected void setListener() {
		super.setListener();
		View tempView = null;
		// Only direct LabelTextRow children get the shared listener; other children and nested
		// rows are not wired here.
		for (int i = 0; i < layout_member.getChildCount(); i++) {
			tempView = layout_member.getChildAt(i);
			if (tempView instanceof LabelTextRow) {
				tempView.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-out user is sent to the login screen; otherwise the login is re-verified, the
		// same call the broadcasts make.
		if (!(((BaseApplication) fa.getApplication()).getCurrentUser().isLogged())) {
			UIManager.switcher(fa, LoginActivity.class);
		} else {
			UserRefreshManager.getInstance().loginVerify();
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Reads from the application singleton rather than from refresh's arguments, and needs
		// findViews to have bound all text views first.
		user = BaseApplication.getInstance().getCurrentUser();
		member_name_tv.setText("您好:" + user.getUsername());
		accounts_value_tv.setText(Calculator.getAmountFromat(user.getAccountAmount()));
		frozen_amount.setText(Calculator.getAmountFromat(user.getFrozenAmount()));
		available_amount.setText(Calculator.getAmountFromat(user.getAvailableBalance()));
		// Points are shown as a raw number, while the amounts go through
		// Calculator.getAmountFromat.
		available_points.setText(user.getAvilablePoint() + "");
		accumulated_income.setText(Calculator.getAmountFromat(user.getInocme()));
	}

	@Override
	public void onClick(View v) {

		// Ids not listed fall through with no action; happy_hotel shows a short toast instead of
		// opening a screen.
		switch (v.getId()) {
		case R.id.recharge:
			UIManager.switch2Recharge(fa);
			break;
		case R.id.withdraw:
			UIManager.swith2Withdraw(fa);
			break;
		case R.id.happy_hotel:
			Toast.makeText(fa, "暂请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.funds_manage:
			UIManager.switcher(fa, DealRecordActivity.class);
			break;
		case R.id.financial_management:// 账单
			UIManager.switcher(fa, BillAndTransferActivity.class);
			break;
		case R.id.red_packet_manage:
			UIManager.switcher(fa, RedPacketManageActivity.class);
			break;
		case R.id.security_settings:// 安全设置
			UIManager.switcher(fa, AccountSecurityActivity.class);
			break;
		case R.id.experience_tickets:
			UIManager.switcher(fa, ExeperienceManageActivity.class);
			break;
		case R.id.current_treasure:
			UIManager.switcher(fa, CurrentTreasureManageActivity.class);
			break;
		}
	}

	@Override
	public void refresh(int error, String msg) {
		// error and msg are ignored, so every callback reloads the labels from the current user
		// whatever the result.
		initData();
	}

	/**
	 * 
	 * 活期宝管理适配器
	 *
	 */
	class IphoneTreeViewAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

		/**
		 * groups, children and classes are parallel: children[g][c] labels a child and
		 * classes[g][c] is the activity it opens, so they must change together; child (0,1) opens
		 * CurrentTreasureManageActivity.
		 */
		private String[] groups = { "活期宝管理" };
		private String[][] children = { { "投资账单列表", "我的活期宝" } };
		public final Class<?>[][] classes = { { CurrentTreasureIvestRecordsActivity.class,
				CurrentTreasureManageActivity.class } };
		/**
		 * Maps a group position to the last status passed to onHeadViewClick; groups never clicked
		 * read as 0.
		 */
		private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

		/** 获取指定的子选项数据 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		/** 获取指定子选项的ID */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/** 获取指定组中子选项的个数 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return children[groupPosition].length;
		}

		/** 为子选项设置数据及事件 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {

			// Rows are recycled, so the click listener below is set on every bind to capture the
			// current positions, not those from the row's first use.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_view, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.contact_list_item_name);
			tv.setText(getChild(groupPosition, childPosition).toString());
			TextView ck_add = (TextView) convertView.findViewById(R.id.ck_add);
			ck_add.setVisibility(View.GONE);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Looks up the target in the classes table with the captured positions and
					// starts it from the fragment's activity.
					UIManager.switcher(getActivity(), classes[groupPosition][childPosition]);
				}
			});
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);
			return convertView;
		}

		/** 获取指定的组ID */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/** 获取指定组中的数据 */
		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		/** 获取组的个数 */
		@Override
		public int getGroupCount() {
			return groups.length;
		}

		/** 获取指定组的视图 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_group_view, null);
			}

			TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
			groupName.setText(groups[groupPosition]);
			ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
			// The arrow image follows expansion because the default group indicator was cleared in
			// findViews.
			if (isExpanded) {
				indicator.setImageResource(R.drawable.area_down);
			} else {
				indicator.setImageResource(R.drawable.area_right);
			}

			return convertView;
		}

		/** 组和子选项的ID是稳定的 */
		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which stay stable because the arrays never change.
			return true;
		}

		/** 子选项均可选 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		void showFullToast() {
		}

		/**
		 * 浮动分组标题
		 */
		@Override
		public int getTreeHeaderState(int groupPosition, int childPosition) {
			// With the one group of two children: childPosition 1 returns 2, childPosition 0
			// returns 1, and -1 returns 0 when the group is collapsed or 1 when it is expanded.
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1 && !iphoneTreeView.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}

		/**
		 * Only the group name is applied; childPosition and alpha are not used.
		 */
		@Override
		public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
			((TextView) header.findViewById(R.id.group_name)).setText(groups[groupPosition]);
		}

		@Override
		public void onHeadViewClick(int groupPosition, int status) {
			// A later click overwrites the stored status for the same group.
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getHeadViewClickStatus(int groupPosition) {
			if (groupStatusMap.containsKey(groupPosition)) {
				return groupStatusMap.get(groupPosition);
			} else {
				return 0;
			}
		}
	}
}
