package com.tordeza.p2p.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.tordeza.p2p.Constant;

/**
 * 网关版的常用工具
 */
public class Tools {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Whether the page shares the gateway's scheme, host and port: the web screens take results
	 * only from such a page. Paths and queries are ignored. An omitted port is -1, so an explicit
	 * default port does not match.
	 */
	public static boolean isGatewayPage(String url) {
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri gateway = Uri.parse(Constant.URL);
		return gateway.getScheme() != null && gateway.getScheme().equalsIgnoreCase(page.getScheme())
				&& gateway.getHost() != null && gateway.getHost().equalsIgnoreCase(page.getHost())
				&& gateway.getPort() == page.getPort();
	}
}
