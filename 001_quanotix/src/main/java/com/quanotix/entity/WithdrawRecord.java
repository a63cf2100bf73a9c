/*
 * Plain bean with a long id, an int status, a double amount, three Time stamps, a bank name and an
 * account string.
 */
package com.quanotix.entity;

public class WithdrawRecord {
	private long id;
	/**
	 * A primitive int with no constants here, so it reads 0 when never set.
	 */
	private int status;
	private double amount;
	/**
	 * audit_time, time and pay_time are separate Time objects. Each stays null until set, so check
	 * it before reading the long inside.
	 */
	private Time audit_time;
	private Time time;
	private Time pay_time;
	private String bank_name;
	private String account;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Time getAudit_time() {
		return audit_time;
	}

	public void setAudit_time(Time audit_time) {
		this.audit_time = audit_time;
	}

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	public Time getPay_time() {
		return pay_time;
	}

	public void setPay_time(Time pay_time) {
		this.pay_time = pay_time;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
