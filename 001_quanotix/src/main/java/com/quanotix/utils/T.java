/*
 * Static helpers for the UI. They format money with thousands grouping and two decimals through
 * one shared formatter. They look up a bank icon by bank name from a table built in the static
 * initializer. They add a prefix to relative img src values in HTML, and cut fractional seconds
 * from server time strings.
 */
package com.quanotix.utils;

import com.quanotix.yumanjinrong.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName: T
 */
public class T {
    //	图标id key银行名
    private static Map<String, Integer> bankIcons = new HashMap<String, Integer>();
    /**
     * E.g. 1234567 gives "1,234,567.00" and 0.5 gives "0.50".
     */
    private static DecimalFormat formatter = new DecimalFormat("###,###,##0.00");
    static {
        String[] banks = { "中国农业发展银行", "中信银行", "交通银行", "华夏银行", "中国光大银行", "农村商业银行", "中国民生银行", "招商银行", "平安银行",
                "长安银行", "上海浦发银行", "兴业银行", "中国人民银行", "信用合作社", "中国建设银行", "中国邮政储蓄银行", "中国银行", "中国农业银行", "农村信用合作社",
                "中国工商银行" };
        // Entries line up by index with banks (20 each); slots 0, 5, 9, 12 and 13 stay null, so
        // those names map to null and getBankIcon gives them the default icon.
        Integer[] ids = new Integer[20];
        ids[1] = R.drawable.bank_zxyh;
        ids[2] = R.drawable.bank_jt;
        ids[3] = R.drawable.bank_hx;
        ids[4] = R.drawable.bank_gd;
        ids[6] = R.drawable.bank_zgms;
        ids[7] = R.drawable.bank_zs;
        ids[8] = R.drawable.bank_pa;
        ids[10] = R.drawable.bank_shpf;
        ids[11] = R.drawable.bank_xy;
        ids[14] = R.drawable.bank_js;
        ids[15] = R.drawable.bank_yzcx;
        ids[16] = R.drawable.bank_zgyh;
        ids[17] = R.drawable.bank_ny;
        ids[18] = R.drawable.bank_ncxyhcs;
        ids[19] = R.drawable.bank_icbc;

        for (int i = 0; i < banks.length; i++) {
            bankIcons.put(banks[i], ids[i]);
        }
    }
    /**
     * @Description:整形 格式化为贷款金额格式
     * @param text
     * @return String
     */
    public static String parseLong(String text) {
        // Long.parseLong throws NumberFormatException for text like "12.5" or an empty string.
        return T.parseLong(Long.parseLong(text));
    }

    /**
     * @Description:格式化为贷款金额格式
     * @param l
     * @return String
     */
    public static String parseLong(long l) {
        return formatter.format(l);
    }

    /**
     * @Description:浮点型 格式化为贷款金额格式
     * @param text
     * @return String
     */
    public static String parseDouble(String text) {
        return T.parseDouble(Double.parseDouble(text));
    }
    /**
     * @Description:浮点型 格式化为贷款金额格式
     * @param d
     * @return String
     */
    public static String parseDouble(double d) {
        return formatter.format(d);
    }

    /**
     * @param bank 银行名称
     * @return Integer
     */
    public static Integer getBankIcon(String bank) {
        Integer id = bankIcons.get(bank);
        // Covers both names that are not in the table and the names stored with a null id.
        if (id == null) {
            return R.drawable.bank_default;
        } else {
            return id;
        }
    }

    /**
     * String sHtmlText 将要处理的HTML
     */
    public static String replaceImgSrc(String sHtmlText, String replaceHttp) {
        // Null input is returned as null.
        if (sHtmlText != null) {
            // 图片标签正则
            Pattern p_script;
            Matcher m_script;
            // Group 1 takes the characters after " src=" and an optional quote, up to the shortest
            // point where an optional quote and then whitespace follow; matching ignores case.
            p_script = Pattern.compile("<img[^<>]*?\\ssrc=['\"]?(.*?)['\"]?\\s.*?>",Pattern.CASE_INSENSITIVE);

            m_script = p_script.matcher(sHtmlText);

            List<String> sourceList = new ArrayList<String>();
            while (m_script.find()) {
                String source = m_script.group(1);// 不含http的地址加上replaceHttp前缀
                // 同一地址只加一次前缀（replace 已替换其全部出现）
                if (source.indexOf("http") < 0 && !sourceList.contains(source)){
                    sourceList.add(source);
                    // replace rewrites every equal substring in the whole text, not only inside
                    // the tag, while the matcher keeps scanning the input it was created with.
                    sHtmlText = sHtmlText.replace(m_script.group(1), replaceHttp + m_script.group(1));
                }
            }
        }
        return sHtmlText;
    }

    /**
     * 处理携带毫秒的时间
     *
     * @param time
     * @return
     */
    public static String convertTimeFromServer(String time) {
        // StringUtils.isEmpty is true for null and "", and both are returned unchanged.
        if (StringUtils.isEmpty(time)) {
            return time;
        } else {
            if (time.contains(".")) {
                // Cuts from the last ".", e.g. "12:30:45.123" gives "12:30:45".
                return time.substring(0, time.lastIndexOf("."));
            } else {
                return time;
            }
        }
    }
}
