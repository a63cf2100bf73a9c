// Stand-in for the Umeng social SDK's single-sign-on handler base type.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
}
