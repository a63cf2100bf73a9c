// Stand-in for the Umeng social SDK's configuration: enabled platforms in order, registered platform handlers, toast switch.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class SocializeConfig {
	private static final Set<SHARE_MEDIA> handled = EnumSet.of(SHARE_MEDIA.SINA);
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();
	private boolean toast = true;

	public static void addHandled(SHARE_MEDIA platform) {
		handled.add(platform);
	}

	public void closeToast() {
		toast = false;
	}

	public boolean isToastShown() {
		return toast;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.add(handler);
	}

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms.clear();
		platforms.addAll(Arrays.asList(media));
	}

	public void setPlatformOrder(SHARE_MEDIA... media) {
		List<SHARE_MEDIA> ordered = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA m : media) {
			if (platforms.remove(m)) ordered.add(m);
		}
		ordered.addAll(platforms);
		platforms.clear();
		platforms.addAll(ordered);
	}

	public boolean canShare(SHARE_MEDIA platform) {
		return platforms.contains(platform) && handled.contains(platform);
	}
}
