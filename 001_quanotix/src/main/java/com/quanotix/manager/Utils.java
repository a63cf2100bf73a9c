/*
 * Static helpers for several jobs: reading manifest meta-data, keeping a bind flag and log text in
 * default SharedPreferences, splitting comma lists, and formatting times, durations and money.
 * Others prefix image URLs, check passwords and convert dp or sp to pixels. The date formatters
 * are shared static instances, so each getDate call changes the pattern df uses for later calls.
 */
package com.quanotix.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.quanotix.BaseApplication;
import com.quanotix.engine.DataHandler;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Utils {

	public final static String TAG = "PushDemoActivity";

	public static String logStringCache = "";
	private static SimpleDateFormat sdAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat sdYear = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat sdMonth = new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat sdHour = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat df = new SimpleDateFormat();
	
	/**
	 * Returns null when context or key is null, when the package lookup throws
	 * NameNotFoundException, or when the app has no meta-data or no such string entry.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	/**
	 * Only the stored string "ok", in any letter case, counts as bound; a missing key reads as the
	 * empty string and gives false.
	 */
	public static boolean hasBind(Context context) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    String flag = sp.getString("bind_flag", "");
	    if ("ok".equalsIgnoreCase(flag)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Stores "ok" or "not"; commit writes synchronously, so hasBind sees the new value once this
	 * returns.
	 */
	public static void setBind(Context context, boolean flag) {
	    String flagStr = "not";
	    if (flag) {
	        flagStr = "ok";
	    }
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("bind_flag", flagStr);
	    editor.commit();
	}
	
	/**
	 * Splits on every comma without trimming, so "a,b,,c" gives [a, b, , c] and a trailing comma
	 * adds an empty last tag. Null or empty input returns null, not an empty list.
	 */
	public static List<String> getTagsList(String originalText) {
		if (originalText == null || originalText.equals("")) {
			return null;
		}
		List<String> tags = new ArrayList<String>();
		int indexOfComma = originalText.indexOf(',');
		String tag;
		while (indexOfComma != -1) {
			tag = originalText.substring(0, indexOfComma);
			tags.add(tag);
			
			originalText = originalText.substring(indexOfComma+1);
			indexOfComma = originalText.indexOf(',');
		}
		
		tags.add(originalText);		
		return tags;
	}
	
	protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
	public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
	protected static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String RESPONSE_ERRCODE = "errcode";
	public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
	public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	public static final String RESPONSE_METHOD = "method";
	public static final String RESPONSE_CONTENT = "content";
	
	public static String getLogText(Context context) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("log_text", "");
	}
	
	public static void setLogText(Context context, String text) {
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor editor = sp.edit();
	    editor.putString("log_text", text);
        editor.commit();
	}
	
	/**
	 * 本地时间转为指定时间格式
	 * @param time  
	 * @param msg  
	 */
	public static String parseDate(long time,String msg){
		// Treats time as an elapsed duration: clear() sets the local epoch, and adding its millis
		// makes the fields read that duration. For example, 3 days 5 hours gives day of year 4, so
		// the result is 3天. Under 2 hours it falls back to minutes, and under 2 minutes to
		// seconds. A negative time returns msg unchanged.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		if (time >= 0){
			cal.setTimeInMillis(time + cal.getTimeInMillis());
			int plus = 0;
			int year = cal.get(Calendar.YEAR) - (1970 + plus);
			if (year > 0) {
				msg = year + "年";
			} else {
				int day = cal.get(Calendar.DAY_OF_YEAR);
				if (day > 1) {
					msg = day - 1 + "天";
				} else {
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					if (hour >= 2) {
						msg = hour + "时";
					} else {
						int m = cal.get(Calendar.MINUTE);
						m += (hour*60);
						if (m >= 2) {
							msg = m + "分";
						} else {
							int s = cal.get(Calendar.SECOND);
							s += (m*60);
							msg = s + "秒";
						}
					}
				}
			}
		}
		return msg;
	}
	
	/**
	 * 计算时间
	 * @param time
	 * @param subtract 当前时间减
	 * @return
	 */
	public static String parseTimeApart(long time, boolean subtract){
		// With subtract true the input is a past timestamp and the time elapsed since then is
		// measured; with false the input is already a duration. The first nonzero of month, whole
		// days, hours and minutes is returned. MONTH counts from 0, so 2 hours 30 minutes gives
		// 2小时前, 40 days gives 1月前, and under a minute gives 刚刚.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		long tim = time;
		if (subtract) {
			tim = System.currentTimeMillis()-time+cal.getTimeInMillis();
		}
		cal.setTimeInMillis(tim);
		int plus = 0;
		int year = cal.get(Calendar.YEAR);
		if (year - (1970 + plus) <= 0) {
			int[] field={Calendar.MONTH,Calendar.DATE,Calendar.HOUR_OF_DAY,Calendar.MINUTE};
			String[] sfield={"月","天","小时","分钟"};
			int value=0;
			for(int i=0;i<field.length;i++)
			{
				// Day of month counts from 1, so one is taken off to count whole days.
				value = cal.get(field[i]) - (field[i] == Calendar.DATE ? 1 : 0);
				if (value>0) {
					return value+sfield[i]+"前";
				}
			}
			return "刚刚";
		} else {
			return (year - (1970 + plus)) + "年前";
		}
	}
	
	/**
	 * 时间格式化: 当天显示时分, 否则显示日期
	 * @param time
	 * @return
	 */
	public static String parseSendTime(long time) {
		String result = "--";
		
		try {
			// Midnight today is found by formatting today's date, appending 00:00:00 and parsing
			// the result back. Times from then until now show as HH:mm, earlier times as
			// yyyy-MM-dd, and future times as --.
			long delt = sdAll.parse(sdYear.format(new Date()) + " 00:00:00").getTime();
			long cur = System.currentTimeMillis();
			if (time > cur) {
				result = "--";
			} else if (time >= delt) {
				result = sdHour.format(time);
			} else {
				result = sdYear.format(time);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result; 
	}
	
	/**
	 * Reapplies the pattern on every call because df is one shared formatter that keeps whichever
	 * pattern was applied last.
	 */
	public static String getDate(String template,long date){
		df.applyPattern(template);
		return df.format(new Date(date));
	}
	public static String getDate(String template,Date date){
		df.applyPattern(template);
		return df.format(date);
	}
	
	public static String getCurDate() {
		return sdMonth.format(new Date());
	}
	
	//金额格式化
	public static String parseNumber(String number) {
		 // Formatting pads to at least six integer digits, with grouping and two decimals, so the
		 // number 1234.5 becomes ￥001,234.50. The input is parsed by this same prefixed formatter,
		 // and if parsing throws, the empty string is returned.
		 DecimalFormat df = new DecimalFormat("000,000.00");
		
		 df.setPositivePrefix("￥");
		    
		 String result = "";
		 try {    
	        Number d = df.parse(number);    
			 result = df.format(d);
	     } catch (ParseException e) {
	        e.printStackTrace();    
	    }     
			
		return result;
	}
	
	// 加上域名前缀
	public static String getImageUrl(String url) {
		// Relative paths get DataHandler.DOMAIN prepended. Values starting with http, which
		// includes https, come back unchanged, and so do null and empty values.
		if (!StringUtils.isEmpty(url) && !url.startsWith("http")) {
			url = DataHandler.DOMAIN + url;
		}
		return url;
	}
	
	
	// 显示时间的单位
	/**
	 * @param period 输入的时间值：
	 *    -1代表 年,0代表月,1代表日  
	 * @return
	 */
	public static String getStrperiod_unit(int period){
		// Any period other than -1, 0 or 1 returns null.
		String Strperiod_uni = null;
		if(period==-1){
			Strperiod_uni = "年";
		}else if(period==0){
			Strperiod_uni = "个月";
		}else if(period==1){
			Strperiod_uni = "日";
		}
		return Strperiod_uni;
	}
	
	 //验证密码
	  public static boolean verifyPwd(String inputPwd){
    	  // matches() checks the whole string, so only 6 to 16 ASCII letters or digits pass:
    	  // abc123 passes, while abc12 and abc_123 fail.
    	  Pattern pat=Pattern.compile("[0-9a-zA-Z]{6,16}");  
    	  Matcher mat=pat.matcher(inputPwd);
    	  return mat.matches();
      }
      
      
      /**
       * 依据density(相对密度)，将以dp为单位的数值dp转化为以像素为单位px
       * @param dp
       * @return
       */
     public static float dp2px(float dp){
  	  final float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
  	   // The added 0.5 makes a later int cast round to nearest instead of truncating. For example,
  	   // 1 dp at density 2.625 gives 3.125, which casts to 3, where plain truncation would give 2.
  	   return  dp * scale + 0.5f;
  	}
  	/**
  	 * 依据scaledDensity(包含字体缩放公式在内的相对密度)，将以sp为单位的数值sp转化为以像素为单位px
  	 * @param sp
  	 * @return
  	 */
  	 public static float sp2px(float sp){
  	   final float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
  	   return  sp * scale;
  	}
}
