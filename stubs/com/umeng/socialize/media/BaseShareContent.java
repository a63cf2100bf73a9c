// Stand-in for the Umeng social SDK's per-platform share content: text, title, target URL and image.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
	private String content, title, targetUrl;
	private UMImage image;

	protected BaseShareContent(UMImage image) {
		this.image = image;
	}

	public abstract SHARE_MEDIA getPlatform();

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[]{title, content, targetUrl}) {
			if (part != null) sb.append(sb.length() > 0 ? " " : "").append(part);
		}
		return sb.toString();
	}
}
