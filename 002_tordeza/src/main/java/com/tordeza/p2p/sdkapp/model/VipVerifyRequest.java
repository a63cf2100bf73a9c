/*
 * Collects the fields of a payment-password check, each set by its own setter and read as a public
 * field; nothing is validated.
 */
package com.tordeza.p2p.sdkapp.model;

/**
 * 用户支付密码验证请求
 */
public class VipVerifyRequest {
	public String frontTime;
	public String userName;
	public String merCode;
	public String payPwd;

	public void setFrontTime(String frontTime) {
		this.frontTime = frontTime;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setMerCode(String merCode) {
		this.merCode = merCode;
	}

	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}
}
