// Stand-in for the Umeng social SDK's Tencent Weibo single-sign-on handler.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
