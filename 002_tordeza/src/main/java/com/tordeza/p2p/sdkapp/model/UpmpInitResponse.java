/*
 * Holds the init reply for a UnionPay top-up as public string fields, each read back by a getter:
 * merchant and user identity, the trade amount, merFee and ipsFee with their type fields, the
 * result code and message, and banktn. Amounts and fees stay as text; nothing here parses or
 * checks them.
 */
package com.tordeza.p2p.sdkapp.model;

/**
 * 银联充值初始化应答
 */
public class UpmpInitResponse {
	public String merchantID;
	public String merchantName;
	public String userName;
	public String ipsAcctNo;
	public String trdAmt;
	public String merFee;
	public String ipsFee;
	public String merFeeType;
	public String ipsFeeType;
	public String resultCode;
	public String resultMsg;
	public String banktn;

	public String getMerchantID() {
		return merchantID;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getUserName() {
		return userName;
	}

	public String getIpsAcctNo() {
		return ipsAcctNo;
	}

	public String getTrdAmt() {
		return trdAmt;
	}

	public String getMerFee() {
		return merFee;
	}

	public String getIpsFee() {
		return ipsFee;
	}

	public String getMerFeeType() {
		return merFeeType;
	}

	public String getIpsFeeType() {
		return ipsFeeType;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getBanktn() {
		return banktn;
	}
}
