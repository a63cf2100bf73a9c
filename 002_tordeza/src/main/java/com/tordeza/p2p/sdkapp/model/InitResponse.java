/*
 * Holds the gateway init reply as public string fields, each also returned by a getter: result
 * code and message, merchant ID, signature and response.
 */
package com.tordeza.p2p.sdkapp.model;

/**
 * 网关初始化应答
 */
public class InitResponse {
	public String resultCode;
	public String resultMsg;
	public String merchantID;
	public String sign;
	public String response;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public String getSign() {
		return sign;
	}

	public String getResponse() {
		return response;
	}
}
