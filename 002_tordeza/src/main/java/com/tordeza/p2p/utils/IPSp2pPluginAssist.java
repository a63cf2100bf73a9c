/*
 * Starts the plug-in's entry screen with the merchant's extras, the business code and the calling
 * component, so the plug-in knows where to send its result.
 */
package com.tordeza.p2p.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tordeza.p2p.activity.StartInitActivity;

/**
 * 商户应用进入原生插件的入口
 */
public class IPSp2pPluginAssist {

	/** 以业务编号(100-105)和商户参数启动插件；结果由ResultActivity送回调用界面 */
	public static void start2IPSp2pPlugin(int businessCode, Activity activity, Bundle bundle) {
		// A bundle that is passed in is itself changed by the two puts below.
		Bundle extras = bundle == null ? new Bundle() : bundle;
		extras.putInt("busiCode", businessCode);
		extras.putParcelable("startComponent", activity.getComponentName());
		Intent intent = new Intent(activity, StartInitActivity.class);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}
}
