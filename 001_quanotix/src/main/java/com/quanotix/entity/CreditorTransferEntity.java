/*
 * Plain bean with sign, signId, type and name strings, an int status and two prices held as
 * strings.
 */
package com.quanotix.entity;

public class CreditorTransferEntity {
	private String sign;
	private String signId;
	private String type;
	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	private int status;
	private String name;
	/**
	 * Both prices are strings. Parse them with StringManager.parseDouble, where "12.5" gives 12.5
	 * and unreadable text gives 0.
	 */
	private String transfer_price;
	private String max_price;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSignId() {
		return signId;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTransfer_price() {
		return transfer_price;
	}

	public void setTransfer_price(String transfer_price) {
		this.transfer_price = transfer_price;
	}

	public String getMax_price() {
		return max_price;
	}

	public void setMax_price(String max_price) {
		this.max_price = max_price;
	}
}
