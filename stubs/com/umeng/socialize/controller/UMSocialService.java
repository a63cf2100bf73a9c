// Stand-in for the Umeng social SDK's sharing service: holds the default and per-platform content; posting composes the text for the platform and reports the result by toast and listener (nothing is sent anywhere).
package com.umeng.socialize.controller;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

	public interface SnsPostListener {
		void onComplete(SHARE_MEDIA platform, boolean success, String text);
	}

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> media = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private String shareContent, appWebSite;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}

	public void setShareMedia(BaseShareContent content) {
		media.put(content.getPlatform(), content);
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		BaseShareContent m = media.get(platform);
		String text = m != null ? m.getText() : shareContent + (appWebSite == null ? "" : " " + appWebSite);
		boolean success = config.canShare(platform);
		if (config.isToastShown()) {
			Toast.makeText(context, success ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
		}
		if (listener != null) {
			listener.onComplete(platform, success, text);
		}
	}
}
