/*
 * Exposes the payment-password check reply through getters: reply code, user name, real name, and
 * the merchant account code array itself, not a copy.
 */
package com.tordeza.p2p.sdkapp.model;

/**
 * 用户支付密码验证应答
 */
public class VipVerifyResponse {
	public String repCode;
	public String[] merAccCode;
	public String userRealName;
	public String userName;

	public String getRepCode() {
		return repCode;
	}

	public String[] getMerAccCode() {
		return merAccCode;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public String getUserName() {
		return userName;
	}
}
