// Stand-in for the Umeng social SDK's WeChat handler: registering it enables sharing to WeChat friends, or to Moments when set to circle.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public class UMWXHandler {
	private final String appId;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
	}

	public void showCompressToast(boolean show) {
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		if (appId != null && appId.length() > 0) {
			SocializeConfig.addHandled(toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN);
		}
	}
}
