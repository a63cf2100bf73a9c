/*
 * Plain account bean holding identity, password, balances and points, plus a login test based only
 * on id.
 */
package com.quanotix.entity;

public class User {
	/**
	 * Starts as "" rather than null, so a newly built User counts as logged out.
	 */
	private String id = "";
	private String username;
	private String headImg;
	private String pwd;
	/**
	 * The three balances are independent doubles set separately. Setting one never updates the
	 * other two.
	 */
	private double accountAmount;
	private double frozenAmount;
	private double availableBalance;
	private double inocme;
	private int avilablePoint;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public double getAccountAmount() {
		return accountAmount;
	}

	public void setAccountAmount(double accountAmount) {
		this.accountAmount = accountAmount;
	}

	public double getFrozenAmount() {
		return frozenAmount;
	}

	public void setFrozenAmount(double frozenAmount) {
		this.frozenAmount = frozenAmount;
	}

	public double getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(double availableBalance) {
		this.availableBalance = availableBalance;
	}

	public double getInocme() {
		return inocme;
	}

	public void setInocme(double inocme) {
		this.inocme = inocme;
	}

	public int getAvilablePoint() {
		return avilablePoint;
	}

	public void setAvilablePoint(int avilablePoint) {
		this.avilablePoint = avilablePoint;
	}

	/**
	 * Null and "" both mean logged out. Only the length is checked, so any non-empty id, even " ",
	 * counts as logged in.
	 */
	public boolean isLogged() {
		return id != null && id.length() > 0;
	}
}
