/*
 * Plain bean for one record: a bid id, a title, a double amount and a Time wrapper for its
 * timestamp.
 */
package com.quanotix.entity;

public class BidRecordsData {
	private String bid_id;
	private String title;
	private double amount;
	/**
	 * Stays null until setTime is called, so check it before calling getTime().getTime().
	 */
	private Time time;

	public String getBid_id() {
		return bid_id;
	}

	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}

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

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}
}
