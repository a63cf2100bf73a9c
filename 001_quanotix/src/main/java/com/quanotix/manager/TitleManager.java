/*
 * Static helpers that set up a title bar by looking up fixed view ids in an Activity, or in a View
 * for fragments. The bar has a title text, two search boxes that can replace the title, a left
 * area that closes the Activity, a right text area with an optional arrow, and four right-side
 * icons chosen by integer flag codes. Each call changes only the views it touches, so anything it
 * leaves alone keeps its state from the layout or from an earlier call. Within one call the title
 * and search boxes are set first, then the left and right areas, then the flags in array order, so
 * a later step overrides an earlier one on the same view.
 */
package com.quanotix.manager;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotix.view.SearchEditText;
import com.quanotix.yumanjinrong.R;

public class TitleManager {
	
	/**
	 * Codes 1–3 and 6–10 are flag values matched by the icon switch in showTitle; RECORDS is
	 * matched only by the overload that takes arrowShow. INVESTSEARCH and TRANSFERSEARCH are read
	 * only through the what parameter, and inside a flags array they match no case and are
	 * skipped.
	 */
	public static final int USER_CENTER = 1;//绑定用户中心
	public static final int FILTRATE = 2;//筛选
	public static final int NOFILTRATE = 3; 
	public static final int INVESTSEARCH = 4;
	public static final int TRANSFERSEARCH = 5;	
	public static final int MESSAGE = 6;
	public static final int Screen = 7;
	public static final int HOME = 8;//主页title
	public static final int SHARE = 9;//分享
	public static final int RECORDS = 10;
	
	/**
	 * When isShow is true both search boxes are hidden and the title is shown. When it is false,
	 * what picks which search box replaces the title, and any other what value leaves the title
	 * and both boxes untouched. A positive left or right is read as a string resource id for that
	 * side's text.
	 */
	public static void showTitle(final Activity from, int[] flags, Object title, boolean isShow, int what, int left, int right) {
		TextView tv_title = (TextView) from.findViewById(R.id.top_title_tv); //找到标题组建
		final SearchEditText top_search_edit = (SearchEditText) from.findViewById(R.id.top_search_edit);//找到搜索框
		final SearchEditText top_transfer_search_edit = (SearchEditText) from.findViewById(R.id.top_transfer_search_edit);
		
		if (isShow) {
			top_search_edit.setVisibility(View.GONE);
			top_transfer_search_edit.setVisibility(View.GONE);
			if (title instanceof Integer) {
				int t = (Integer) title;
				// An Integer title is a string resource id. Zero or a negative id leaves the title
				// view as it was, and so does any type other than Integer or String, so 0 means
				// keep the current title.
				if (t > 0) {
					tv_title.setVisibility(View.VISIBLE);
					tv_title.setText(t);
				}
			} else if (title instanceof String) {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText((String) title);
			}
		} else if (what == INVESTSEARCH){
			top_search_edit.setVisibility(View.VISIBLE);
			top_transfer_search_edit.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
		} else if (what == TRANSFERSEARCH){
			top_transfer_search_edit.setVisibility(View.VISIBLE);
			top_search_edit.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
		}
		// The left area is only ever shown here, never hidden: with left at 0 it keeps its current
		// visibility, and once shown any click on it finishes the Activity.
		if (left > 0) {
			LinearLayout ll = (LinearLayout) from.findViewById(R.id.top_left_ll);
			ll.setVisibility(View.VISIBLE);
			ll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					from.finish();
				}
			});
			TextView tv = (TextView) from.findViewById(R.id.top_left_tv);
			tv.setText(left);
		}
		
		if (right > 0) {
			LinearLayout ll = (LinearLayout) from.findViewById(R.id.top_right_ll);
			ll.setVisibility(View.VISIBLE);
			TextView tv = (TextView) from.findViewById(R.id.top_right_tv);
			tv.setText(right);
		} else {
			LinearLayout ll = (LinearLayout) from.findViewById(R.id.top_right_ll);
			ll.setVisibility(View.GONE);
		}
		//右侧图标
		if (flags != null) {
			for(int flag: flags){
				switch(flag){
				   // USER_CENTER shows the left icon and hides icons 3 and 4, but it leaves
				   // top_right_icon and top_right_icon2 as they were.
				   case USER_CENTER:
					   ImageView top_left_icon = (ImageView) from.findViewById(R.id.top_left_icon);
					   top_left_icon.setVisibility(View.VISIBLE);
					   from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);//用户中心设置
					   from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					   break;
				   case FILTRATE:
					   from.findViewById(R.id.top_right_icon2).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon).setVisibility(View.VISIBLE);
					   from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					   break;
				   case NOFILTRATE:
					   from.findViewById(R.id.top_right_icon).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon2).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					   break;
				   // MESSAGE replaces the drawable of top_right_icon. FILTRATE only toggles that
				   // view's visibility, so a later FILTRATE on the same Activity shows this
				   // replaced image.
				   case MESSAGE:
					   ImageView iv = (ImageView) from.findViewById(R.id.top_right_icon);//找到右边图标组建
					   iv.setImageResource(R.drawable.menu_collection_02);
					   iv.setVisibility(View.VISIBLE);
					   from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					   break;
				  case Screen:
					  from.findViewById(R.id.top_right_icon).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon2).setVisibility(View.VISIBLE);
					  from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					  break;
				  case HOME:
					  from.findViewById(R.id.top_right_icon).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon2).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					  break; 
				  // SHARE is the only flag that makes top_right_icon4 visible; that icon's click
				  // handler is set by showTitlePersonal.
				  case SHARE:
					  from.findViewById(R.id.top_right_icon).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon2).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon4).setVisibility(View.VISIBLE);//分享
					  break;
				}
			}
		}
	}

	/**
	 * @param from
	 * @param flags 右侧图标, null时不处理
	 * @param title int/String
	 * @param isShow 显示标题
	 * @param what 不显示标题时的搜索框
	 * @param left
	 * @param right
	 * @param arrowShow 显示右侧箭头
	 */
	public static void showTitle(final Activity from, int[] flags, Object title, boolean isShow, int what, int left, int right, boolean arrowShow) {
		// Works in the same stages as the seven-argument showTitle, with two differences. First,
		// arrowShow sets the right arrow when the right area is shown. Second, NOFILTRATE and HOME
		// also hide the whole right area, and because flags run last this overrides right text set
		// earlier in the same call. RECORDS hides all four right icons but keeps the right area.
		TextView tv_title = (TextView) from.findViewById(R.id.top_title_tv); //找到标题组建
		final SearchEditText top_search_edit = (SearchEditText) from.findViewById(R.id.top_search_edit);//找到搜索框
		final SearchEditText top_transfer_search_edit = (SearchEditText) from.findViewById(R.id.top_transfer_search_edit);
		
		if (isShow) {
			top_search_edit.setVisibility(View.GONE);
			top_transfer_search_edit.setVisibility(View.GONE);
			if (title instanceof Integer) {
				int t = (Integer) title;
				if (t > 0) {
					tv_title.setVisibility(View.VISIBLE);
					tv_title.setText(t);
				}
			} else if (title instanceof String) {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText((String) title);
			}
		} else if (what == INVESTSEARCH){
			top_search_edit.setVisibility(View.VISIBLE);
			top_transfer_search_edit.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
		} else if (what == TRANSFERSEARCH){
			top_transfer_search_edit.setVisibility(View.VISIBLE);
			top_search_edit.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
		}
		if (left > 0) {
			LinearLayout ll = (LinearLayout) from.findViewById(R.id.top_left_ll);
			ll.setVisibility(View.VISIBLE);
			ll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					from.finish();
				}
			});
			TextView tv = (TextView) from.findViewById(R.id.top_left_tv);
			tv.setText(left);
		}
		if (right > 0) {
			LinearLayout ll = (LinearLayout) from.findViewById(R.id.top_right_ll);
			ll.setVisibility(View.VISIBLE);
			TextView tv = (TextView) from.findViewById(R.id.top_right_tv);
			tv.setText(right);
			// The arrow is touched only when the right area is shown; when right is 0 it keeps its
			// old state inside the hidden area.
			ImageView top_right_arrow = (ImageView) from.findViewById(R.id.top_right_arrow);
			if (arrowShow) {
				top_right_arrow.setVisibility(View.VISIBLE);
			} else {
				top_right_arrow.setVisibility(View.GONE);
			}
		} else {
			LinearLayout ll = (LinearLayout) from.findViewById(R.id.top_right_ll);
			ll.setVisibility(View.GONE);
		}
		//右侧图标
		if (flags != null) {
			for(int flag: flags){
				switch(flag){
				   case USER_CENTER:
					   ImageView top_left_icon = (ImageView) from.findViewById(R.id.top_left_icon);
					   top_left_icon.setVisibility(View.VISIBLE);
					   from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);//用户中心设置
					   from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					   break;
				   case FILTRATE:
					   from.findViewById(R.id.top_right_icon2).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon).setVisibility(View.VISIBLE);
					   from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					   break;
				   case NOFILTRATE:
					   from.findViewById(R.id.top_right_ll).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon2).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					   break;
				   case MESSAGE:
					   ImageView iv = (ImageView) from.findViewById(R.id.top_right_icon);//找到右边图标组建
					   iv.setImageResource(R.drawable.menu_collection_02);
					   iv.setVisibility(View.VISIBLE);
					   from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					   from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					   break;
				  case Screen:
					  from.findViewById(R.id.top_right_icon).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon2).setVisibility(View.VISIBLE);
					  from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					  break;
				  case HOME:
					  from.findViewById(R.id.top_right_ll).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon2).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					  break; 
				  case SHARE:
					  from.findViewById(R.id.top_right_icon).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon2).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon4).setVisibility(View.VISIBLE);//分享
					  break;
				  case RECORDS:
					  from.findViewById(R.id.top_right_icon).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon2).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon3).setVisibility(View.GONE);
					  from.findViewById(R.id.top_right_icon4).setVisibility(View.GONE);
					  break;
				}
			}
		}
	}
	
	/**
	 * 封装title
	 * 
	 * @param activity
	 * @param flags
	 * @param title
	 */
	public static void showTitle(Activity activity, int[] flags, int title) {
		// Shows the title; the flags and the hidden right area take effect as well.
		showTitle(activity, flags, title, true, 0, 0, 0);
	}
	
	/**
	 * 封装title
	 * 
	 * @param act
	 * @param title
	 * @param showEdit
	 */
	public static void showTitle(final Activity act, Object title, boolean showEdit){
		// A simpler variant for layouts with back and edit views. It sets the title text by the
		// same Integer/String rule but never changes the title's visibility, and it wires the back
		// view to finish the Activity. It only ever shows the edit view, so passing false keeps
		// that view as it was.
		TextView tv_title = (TextView) act.findViewById(R.id.top_title_tv);
		if (title instanceof Integer) {
			int t = (Integer) title;
			if (t > 0) {
				tv_title.setText(t);
			}
		} else if (title instanceof String) {
			tv_title.setText((String) title);
		}
		
		act.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				act.finish();
			}
		});
		
		if (showEdit){
			act.findViewById(R.id.edit).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * @param view
	 * @param title
	 * @param leftIcon
	 * @param rightIcon
	 * @param left
	 * @param right
	 */
	public static void showSlidFragTitle(View view, int title, boolean leftIcon, boolean rightIcon, int left, int right) {
		// Works on a View instead of an Activity, so lookups stay inside that view's subtree. It
		// only shows areas, never hides them, and sets no click listener. Both leftIcon and a
		// positive left reveal the left area; a positive left also sets its text from a string
		// resource id.
		if (title > 0) {
			TextView tv_title = (TextView) view.findViewById(R.id.top_title_tv);
			tv_title.setText(title);
		}
		if (leftIcon) {
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.top_left_ll);
			ll.setVisibility(View.VISIBLE);
		}
		
		if (rightIcon) {
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.top_right_ll);
			ll.setVisibility(View.VISIBLE);
		}
		
		if (left > 0) {
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.top_left_ll);
			ll.setVisibility(View.VISIBLE);
			TextView tv = (TextView) view.findViewById(R.id.top_left_tv);
			tv.setText(left);
		}
		
		if (right > 0) {
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.top_right_ll);
			ll.setVisibility(View.VISIBLE);
			TextView tv = (TextView) view.findViewById(R.id.top_right_tv);
			tv.setText(right);
		}
	}
	
	/**
	 * Applies the showTitle title rule on its own: the title view is made visible only for an
	 * Integer id above zero or a String, and the search boxes are left alone.
	 */
	public static void setTitle(final Activity act, Object title){
		TextView tv_title = (TextView) act.findViewById(R.id.top_title_tv);
		if (title instanceof Integer) {
			int t = (Integer) title;
			if (t > 0) {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(t);
			}
		} else if (title instanceof String) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText((String) title);
		}
	}
	//标题栏, 分享图标点击交给listener
	public static void showTitlePersonal(final Activity from, Object title, int left,final View.OnClickListener listener) {
		// Sets the title through setTitle and the left area as showTitle does, then forwards each
		// click on top_right_icon4 to listener. The icon's visibility is not changed here, so it
		// appears only if the layout or a SHARE flag from another call shows it.
		TextView view = (TextView) from.findViewById(R.id.top_title_tv);
		setTitle(from, title);
		if (left > 0) {
			LinearLayout ll = (LinearLayout) from.findViewById(R.id.top_left_ll);
			ll.setVisibility(View.VISIBLE);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					from.finish();
				}
			});
			TextView tv = (TextView) from.findViewById(R.id.top_left_tv);
			tv.setText(left);
		}
		 ImageView shareIcon = (ImageView) from.findViewById(R.id.top_right_icon4);
		 shareIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);				
			}
		});
	}
}
