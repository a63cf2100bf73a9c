/*
 * Static helpers for the plug-in's screens: hiding the title, reading device, system and app
 * version strings, checking the network, showing toasts and starting screens.
 */
package com.tordeza.p2p.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.widget.Toast;

/**
 * 原生插件的常用工具
 */
public class Utils {

	public static void hideTitle(Activity activity) {
		// Window features must be requested before the activity sets its content view, or Android
		// throws.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** 设备号：ANDROID_ID，取不到时用设备型号 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is blank by checkNullOrEmpty, the id falls back to manufacturer-model.
		return checkNullOrEmpty(id) ? Build.MANUFACTURER + "-" + Build.MODEL : id;
	}

	public static String getSystemNo() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A null versionName becomes an empty string, and so does an unknown package.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service or no active network, the answer is false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String msg) {
		// Blank messages are skipped instead of being shown as empty toasts.
		if (!checkNullOrEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean checkNullOrEmpty(String str) {
		// The string is trimmed first, so one made only of spaces counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static void startActivity(Activity activity, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}
}
