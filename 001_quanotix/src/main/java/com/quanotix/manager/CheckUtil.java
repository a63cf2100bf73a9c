/*
 * Offers static input checks for the UI: whether any network is connected, whether a string has
 * the form of a mobile number, and whether a password pair is acceptable. The password check
 * reports its first failure to the user as a short toast.
 */
package com.quanotix.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 校对类
 */
public class CheckUtil {
    static Context context;

    /**
     * 检查网络是否可用
     */
    public static boolean checkNetAvabile(Context cxt) {
        // Asks the given context for the connectivity service and falls back to the application
        // context if that returns null; with neither, the answer is false.
        ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            cm = (ConnectivityManager) cxt.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return Boolean.FALSE;
        }
        NetworkInfo[] nets = cm.getAllNetworkInfo();
        if (nets != null) {
            for (NetworkInfo net : nets) {
                // Returns true as soon as any listed network is CONNECTED; a null array or no
                // connected entry gives false.
                if (net.getState() == NetworkInfo.State.CONNECTED) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * 检查手机号码的正确性
     *
     * @param mobiles 手机号
     * @return 是否是正确的手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        // Matches exactly eleven characters: a three-digit prefix from the listed groups plus
        // eight digits, so 13812345678 passes and a twelve-digit string fails; a null argument
        // makes matcher throw.
        String regex = "^((13[0-9])|(14[4,7])|(15[^4,\\D])|(17[6-8])|(18[0-9]))(\\d{8})$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 检查密码在6位以上
     */
    public static boolean checkPwd(String pwd, String rePwd) {
        // Checks run in order: empty password, empty confirmation, length under 6, mismatch. Only
        // the first failure is toasted, so "abc12" entered twice fails on length before equality
        // is tested.
        boolean result = false;
        if (StringUtils.isEmpty(pwd)) {
            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(rePwd)) {
            Toast.makeText(context, "请确认密码", Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 6) {
            Toast.makeText(context, "密码长度少于6位", Toast.LENGTH_SHORT).show();
        } else {
            if(!pwd.equals(rePwd)){
                Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
            }else{
                result = true;
            }
        }
        return result;
    }
}
