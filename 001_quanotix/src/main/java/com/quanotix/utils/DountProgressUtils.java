/*
 * Sets up a DonutProgress ring, and sometimes a CountingTextNumber countdown, to show a listing's
 * state. There are two layouts. The center layout shows one word through
 * setExtractCenterAttribute. The top/bottom layout shows a percentage above a status through
 * setExtractTopAndBottomAttribute. Each public setter first sets the progress, then picks the
 * label, color and text size from resources: the repayment flag or signState 4/5 comes first, then
 * progress exactly 100, and otherwise the in-progress look. Presale variants reset progress to 0.
 */
package com.quanotix.utils;

import android.app.Activity;
import android.view.View;

import com.quanotix.view.CountingTextNumber;
import com.quanotix.view.DonutProgress;
import com.quanotix.yumanjinrong.R;

public class DountProgressUtils {

	/**
	 * isInpayment overrides progress; otherwise 100 shows "已满" in common_color, and any other
	 * value, e.g. 99, shows "抢" in text_red at the jx_progress_yu size.
	 */
	public static void setProgressCenterAttribute(Activity mActivity,DonutProgress progress_tv,CountingTextNumber bottom_tv,int progress_value,boolean isInpayment){
		progress_tv.setProgress(progress_value);
		if(isInpayment){
			// Passing time 0 hides the countdown view.
			setExtractCenterAttribute(progress_tv, bottom_tv,"还款", mActivity.getResources().getColor(R.color.progress_gray_full), mActivity.getResources().getDimension(R.dimen.jx_progress_full),0);
		}else {
			if(progress_value == 100){
				setExtractCenterAttribute(progress_tv, bottom_tv,"已满", mActivity.getResources().getColor(R.color.common_color), mActivity.getResources().getDimension(R.dimen.jx_progress_full),0);
			}else{
				setExtractCenterAttribute(progress_tv, bottom_tv,"抢", mActivity.getResources().getColor(R.color.text_red), mActivity.getResources().getDimension(R.dimen.jx_progress_yu),0);
			}
		}
	}
	
	
	/**
	 * A signState other than 4 or 5 only updates the progress and leaves the earlier label and
	 * colors in place.
	 */
	public static void setProgressCenterAttributePaymemnt(Activity mActivity, DonutProgress progress_tv, CountingTextNumber bottom_tv, int progress_value, int signState) {
		progress_tv.setProgress(progress_value);
		if (signState == 4) {
			setExtractCenterAttribute(progress_tv, bottom_tv, "还款", mActivity.getResources().getColor(R.color.progress_gray_full), mActivity.getResources().getDimension(R.dimen.jx_progress_full), 0);
		} else if (signState == 5) {
			setExtractCenterAttribute(progress_tv, bottom_tv, "已还", mActivity.getResources().getColor(R.color.progress_gray_full), mActivity.getResources().getDimension(R.dimen.jx_progress_full), 0);
		}
	}
	
	/**
	 * The countdown appears only when time is positive.
	 */
	public static void setProgressCenterAttributePreSell(Activity mActivity,DonutProgress progress_tv,CountingTextNumber bottom_tv,long time){
		progress_tv.setProgress(0);
		setExtractCenterAttribute(progress_tv, bottom_tv,"预", mActivity.getResources().getColor(R.color.text_red), mActivity.getResources().getDimension(R.dimen.jx_progress_yu),time);
	}
	
	/**
	 * center_color is applied to both the label and the finished stroke, so the ring matches its
	 * text. A null bottom_tv is skipped. A time of zero or less sets the view to GONE, which frees
	 * its layout space.
	 */
	public static void setExtractCenterAttribute(DonutProgress progress_tv,CountingTextNumber bottom_tv,String center_str,int center_color,float text_size,long time){
		progress_tv.setCenterText(center_str);
		progress_tv.setTextColor(center_color);
		progress_tv.setFinishedStrokeColor(center_color);
		progress_tv.setTextSize(text_size);
		if(bottom_tv!=null){
			if(time>0){
				bottom_tv.setVisibility(View.VISIBLE);
				bottom_tv.setCountTimer(time);
			}else{
				bottom_tv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 设置主显示的进度条样式
	 * @param mActivity
	 * @param progress_tv
	 * @param progress_value 进度条上的进度值(0%—100%)
	 * @param paybackFlag 根据标的状态判断是否属于还款中
	 */
	public static void setProgressCenterAttribute(Activity mActivity,DonutProgress progress_tv,int progress_value, boolean paybackFlag){
		progress_tv.setProgress(progress_value);
		if(paybackFlag) {
			setExtractCenterAttribute(progress_tv,"还款", mActivity.getResources().getColor(R.color.progress_gray_full), mActivity.getResources().getDimension(R.dimen.jx_progress_full));
		} else {
			if(progress_value == 100){
				setExtractCenterAttribute(progress_tv,"已满", mActivity.getResources().getColor(R.color.common_color), mActivity.getResources().getDimension(R.dimen.jx_progress_full));
			}else{
				setExtractCenterAttribute(progress_tv,"抢", mActivity.getResources().getColor(R.color.text_red), mActivity.getResources().getDimension(R.dimen.jx_progress_yu));
			}
		}
	}
	
	/**
	 * Sets the label, its color, the stroke color and the text size, and does not touch any
	 * countdown view.
	 */
	public static void setExtractCenterAttribute(DonutProgress progress_tv,String center_str,int center_color,float text_size){
		progress_tv.setCenterText(center_str);
		progress_tv.setTextColor(center_color);
		progress_tv.setFinishedStrokeColor(center_color);
		progress_tv.setTextSize(text_size);
	}
	
	/**
	 * text_color sets the top text and the stroke; the bottom text's color is not changed here.
	 */
	public static void setExtractTopAndBottomAttribute(DonutProgress progress_tv,String progress_value,String text_value,int text_color,float top_text_size,float bottom_text_size){
		progress_tv.setInnerTopText(progress_value);
		progress_tv.setInnerTopTextColor(text_color);
		progress_tv.setInnerBottomText(text_value);
		progress_tv.setFinishedStrokeColor(text_color);
		progress_tv.setInnerTopTextSize(top_text_size);
		progress_tv.setInnerBottomTextSize(bottom_text_size);
	}

	/**
	 * During repayment the center layout shows "还款中" in progress_gray_yu; otherwise the top/bottom
	 * layout is used.
	 */
	public static void setProgressTopAndBottomAttribute(Activity mActivity,DonutProgress progress_tv,int progress_value,boolean isInpayment){
		progress_tv.setProgress(progress_value);
		if(isInpayment){
			setExtractCenterAttribute(progress_tv,"还款中", mActivity.getResources().getColor(R.color.progress_gray_yu), mActivity.getResources().getDimension(R.dimen.jx_progress_top_number));
		}else{
			if(progress_value == 100){
				setExtractTopAndBottomAttribute(progress_tv,"100%", "投资结束", mActivity.getResources().getColor(R.color.common_color), mActivity.getResources().getDimension(R.dimen.jx_progress_top_number),mActivity.getResources().getDimension(R.dimen.jx_progress_bottom_text));
			}else{
				// E.g. 45 shows "45%" above "投资中" in text_red, with the top text at
				// jx_progress_top_text instead of the jx_progress_top_number used at 100.
				setExtractTopAndBottomAttribute(progress_tv,progress_value+"%", "投资中", mActivity.getResources().getColor(R.color.text_red),mActivity.getResources().getDimension(R.dimen.jx_progress_top_text),mActivity.getResources().getDimension(R.dimen.jx_progress_bottom_text));
			}
		}
	}
	
	/**
	 * signState 4 shows "还款中" and 5 shows "已还款", both in progress_gray_yu; other values only
	 * update the progress.
	 */
	public static void setProgressTopAndBottomAttributePayment(Activity mActivity, DonutProgress progress_tv, int progress_value, int signState) {
		progress_tv.setProgress(progress_value);
		if (signState == 4) {
			setExtractCenterAttribute(progress_tv, "还款中", mActivity.getResources().getColor(R.color.progress_gray_yu), mActivity.getResources().getDimension(R.dimen.jx_progress_top_number));
		} else if (signState == 5) {
			setExtractCenterAttribute(progress_tv, "已还款", mActivity.getResources().getColor(R.color.progress_gray_yu), mActivity.getResources().getDimension(R.dimen.jx_progress_top_number));
		}
	}
	
	/**
	 * The long value is shown as its plain decimal string, e.g. 3600 gives "3600".
	 */
	public static void setExtractTopAndBottomAttribute(DonutProgress progress_tv,String progress_value,long text_value,int text_color,float top_text_size,float bottom_text_size){
		progress_tv.setInnerTopText(progress_value);
		progress_tv.setInnerTopTextColor(text_color);
		progress_tv.setInnerBottomText(String.valueOf(text_value));
		progress_tv.setFinishedStrokeColor(text_color);
		progress_tv.setInnerTopTextSize(top_text_size);
		progress_tv.setInnerBottomTextSize(bottom_text_size);
	}

	/**
	 * Progress is reset to 0, and the given time string becomes the bottom text under "预约中".
	 */
	public static void setProgressTopAndBottomAttributePreSell(Activity mActivity,DonutProgress progress_tv,String time){
		progress_tv.setProgress(0);
		setExtractTopAndBottomAttribute(progress_tv,"预约中", time, mActivity.getResources().getColor(R.color.text_red), mActivity.getResources().getDimension(R.dimen.jx_progress_top_number),mActivity.getResources().getDimension(R.dimen.jx_progress_bottom_text));
	}

	/**
	 * Uses the same 100%/in-progress choice as the non-repayment branch of the boolean overload,
	 * with no repayment check.
	 */
	public static void setProgressTopAndBottomAttribute(Activity mActivity,DonutProgress progress_tv,int progress_value,String leftTime){
		progress_tv.setProgress(progress_value);
		if(progress_value == 100){
			setExtractTopAndBottomAttribute(progress_tv,"100%", "投资结束", mActivity.getResources().getColor(R.color.common_color), mActivity.getResources().getDimension(R.dimen.jx_progress_top_number),mActivity.getResources().getDimension(R.dimen.jx_progress_bottom_text));
		}else{
			setExtractTopAndBottomAttribute(progress_tv,progress_value+"%", "投资中", mActivity.getResources().getColor(R.color.text_red),mActivity.getResources().getDimension(R.dimen.jx_progress_top_text),mActivity.getResources().getDimension(R.dimen.jx_progress_bottom_text));
		}

	}
}
