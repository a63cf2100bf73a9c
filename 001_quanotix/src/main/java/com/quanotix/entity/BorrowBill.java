/*
 * Plain bean with a title, a double amount, string sign, status and chechPeriod fields, and a Time
 * for repayment_time.
 */
package com.quanotix.entity;

public class BorrowBill {
	private String title;
	private double amount;
	private String sign;
	/**
	 * Status is a String here, while FinancialBilData keeps its status as an int.
	 */
	private String status;
	private String chechPeriod;
	/**
	 * Null until set, so readers must check it before reading the long inside.
	 */
	private Time repayment_time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getChechPeriod() {
		return chechPeriod;
	}

	public void setChechPeriod(String chechPeriod) {
		this.chechPeriod = chechPeriod;
	}

	public Time getRepayment_time() {
		return repayment_time;
	}

	public void setRepayment_time(Time repayment_time) {
		this.repayment_time = repayment_time;
	}
}
