/*
 * Formats user and loan data for display: a time-of-day greeting, masked names and ID strings,
 * drawable ids for ranks and flags, absolute image URLs, period units, progress values, coloured
 * HTML snippets and status labels read from string resources. Each method works independently on
 * its arguments plus resources, the current clock or DataHandler.DOMAIN.
 */
package com.quanotix.manager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.quanotix.engine.DataHandler;
import com.quanotix.yumanjinrong.R;

import java.util.Calendar;

public class PersonUtils {

	public static String getGreeting(){
		
		String ret = null;
		Calendar cal = Calendar.getInstance();
		int x = cal.get(Calendar.HOUR_OF_DAY); 
		Log.v("hhhhhhhhhhhhh", x+"");
		// Hours 6–11 give the morning greeting and 12–18 the afternoon one; every other hour,
		// including 0–5, gives the evening one, so 5 o'clock yields the evening greeting.
		if(x<12&&x>5){
			ret = "上午好";
		}else if(x>11&&x<19){
			ret = "下午好";
		}else{
			ret = "晚上好";
		}
		return ret;
	}
	public static String getName(String username){
		// Keeps only the first character, so "Zhang" becomes "Z***"; an empty string throws.
		return username.charAt(0) + "***";
	}
	public static String getIdentity(String identity){
		// Takes characters 6 to 13, eight in all, so input shorter than 14 characters throws.
		String startPart = identity.substring(6, 14);
		// replace swaps every occurrence of those eight characters for six asterisks, so
		// "ABCDEF12345678XYZW" becomes "ABCDEF******XYZW", two characters shorter.
		return identity.replace(startPart, "******");
	}
	public static int getRankIcon(String rank){
		// Unknown rank strings keep the "a" icon; matching is case-sensitive and a null rank
		// throws.
		int iconRes = R.drawable.invest_style_a;
		if(rank.equals("a")){
			iconRes = R.drawable.invest_style_a;
		}else if(rank.equals("aa")){
			iconRes = R.drawable.invest_style_aa;
		}else if(rank.equals("aaa")){
			iconRes = R.drawable.invest_style_aaa;
		}else if(rank.equals("b")){
			iconRes = R.drawable.invest_style_b;
		}else if(rank.equals("bb")){
			iconRes = R.drawable.invest_style_bb;
		}else if(rank.equals("bbb")){
			iconRes = R.drawable.invest_style_bbb;
		}else if(rank.equals("c")){
			iconRes = R.drawable.invest_style_c;
		}else if(rank.equals("hr")){
			iconRes = R.drawable.invest_style_hr;
		}
		return iconRes;
	}
	public static String getImgPath(String path){
		// Null becomes an empty string; a path not starting with http in any letter case, such as
		// "/img/1.png", gets DataHandler.DOMAIN prepended, while http and https URLs pass through.
		if(path == null){
			path = "";
		}else if(!path.toLowerCase().startsWith("http")){
			path = DataHandler.DOMAIN + path;
		}
		return path;
	}
	public static int getIsVipIcon(boolean status){
		return status ? R.drawable.icon_kaitong : R.drawable.icon_nokaitong;
	}
	public static int getIsCollectIcon(boolean collected){
		return collected ? R.drawable.icon_xing : R.drawable.icon_wodeshoucangjia;
	}
	/**
	 * 
	 * @Description:获取期限单位
	 * @param period_unit 0代表月   1代表天  其他代表年
	 * @param res
	 */
	public static String getTimeUnit(int period_unit ,Context res){
		// Any code other than 0 or 1, including negatives, is treated as years.
		return period_unit==0 ? res.getString(R.string.the_month) : period_unit==1 ?res.getString(R.string.day) : res.getString(R.string.year);
	}
	/**
	 * 判断进度值是否在0和1之间，是，进度值为 1
	 * @param value
	 */
	public static int getSchedule(String value){	
		double parseDouble = StringManager.parseDouble(value);
		// Values strictly between 0 and 1 are raised to 1 so barely started progress still shows,
		// e.g. "0.3" gives 1; other strings go to StringManager.parseInt unchanged.
		return (parseDouble>0 && parseDouble<1) ? 1 : StringManager.parseInt(value);
	}
	public static int getSchedule(double value){	
		// The cast truncates toward zero, so 45.7 gives 45, while 0.3 gives 1 through the first
		// branch.
		return (value>0 && value<1) ? 1 : (int) value;
	}
	
	public static String getRecord(String s1,int n1,String s2,int n2,String s3){
		// Text parts are wrapped in #333333 and the two numbers in #18b15f, alternating s1, n1,
		// s2, n2, s3.
		return "<font color=\"#333333\">"+s1+"</font>"+"<font color=\"#18b15f\">"+n1+"</font>"+"<font color=\"#333333\">"+s2+"</font>"+"<font color=\"#18b15f\">"+n2+"</font>"+"<font color=\"#333333\">"+s3+"</font></font>";
	}
	public static String getSuccessInfo(String s1,String n1,String s2,String str,String s3,String number,String s4){
		return "<font color=\"#333333\">"+s1+"</font>"+"<font color=\"#666666\">"+n1+"</font>"+"<font color=\"#333333\">"+s2+"</font>"+"<font color=\"#FF0000\">"+str+"</font>"+"<font color=\"#333333\">"+s3+"<font color=\"#666666\">"+number+"</font>"+"<font color=\"#333333\">"+s4+"</font>";
	}
	/**
	 * @Description:得到htmltext，特定格式
	 */
	public static String gethtmlText(String keyColor, String key,
			String valueColor, String value) {
		StringBuilder sb = new StringBuilder();
		// Colours are inserted without quotes around them, and key and value are appended exactly
		// as given.
		sb.append("<span><font color=").append(keyColor).append(">")
				.append(key).append("</font>").append("<font color=")
				.append(valueColor).append(">").append(value)
				.append("</font></span>");
		return sb.toString();
	}
	public static String getborrowStatus(Resources res , int status) {
		String signStr = null;
		// Codes 1, 2 and 3 share the borrowing label; any code outside 1–5 falls to the flow-bid
		// label.
		switch (status) {
		case 1:
		case 2:
		case 3:
			signStr = res.getString(R.string.borrow_state_borrowing);
			break;
		case 4:
			signStr = res.getString(R.string.borrow_state_payment);
			break;
		case 5:
			signStr = res.getString(R.string.borrow_state_finished);
			break;
		default:
			signStr = res.getString(R.string.borrow_state_flowbid);
			break;
		}
		return signStr;
	}
	/**
	 * 根据债权状态判断处于哪种状态
	 */
	public static String getCreditorStatus(Resources res, int Status_bb) {
		String status = null;// 债权状态
		// Codes 1–4 map to labels; any other code leaves status null, which is then returned.
		switch (Status_bb) {
		case 1:
			status = res.getString(R.string.creditor_state_auctioning);
			break;
		case 2:
			status = res.getString(R.string.borrow_state_wait);
			break;
		case 3:
			status = res.getString(R.string.creditor_state_succeed);
			break;
		case 4:
			status = res.getString(R.string.creditor_state_confirmed);
			break;
		default:
			break;
		}
		return status;
	}
	
	/**
	 * Any value other than 1, not just 0, gives the not-collected icon.
	 */
	public int getCollectIconId(int status) {// 1已收藏 0未收藏
		return (status == 1) ? R.drawable.icon_xing : R.drawable.icon_wodeshoucangjia;
	}
	public String getString(Resources res , int accept_type) {
		return res.getString(accept_type);
	}
}
