// Stand-in for the Umeng social SDK's platform enum: the platforms ShareManager offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA
}
