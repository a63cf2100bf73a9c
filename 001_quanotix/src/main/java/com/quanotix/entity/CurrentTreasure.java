/*
 * Plain bean pairing an amount held as a String and a note with a Time date that stays null until
 * set.
 */
package com.quanotix.entity;

public class CurrentTreasure {
	private String amount;
	private String note;
	private Time date;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Time getDate() {
		return date;
	}

	public void setDate(Time date) {
		this.date = date;
	}
}
