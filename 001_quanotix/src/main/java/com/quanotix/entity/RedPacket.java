/*
 * Extends BaseEntity with string id, amount, invest_limit and state fields and a Time date.
 */
package com.quanotix.entity;

import com.quanotix.base.BaseEntity;

public class RedPacket extends BaseEntity {
	private String id;
	private String amount;
	/**
	 * Held as text like amount, so comparing it against an investment needs parsing first.
	 */
	private String invest_limit;
	/**
	 * Null until set.
	 */
	private Time date;
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getInvest_limit() {
		return invest_limit;
	}

	public void setInvest_limit(String invest_limit) {
		this.invest_limit = invest_limit;
	}

	public Time getDate() {
		return date;
	}

	public void setDate(Time date) {
		this.date = date;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
