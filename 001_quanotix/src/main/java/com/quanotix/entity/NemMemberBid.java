/*
 * Plain bean mixing numeric and text fields: amount and income are doubles, while interest_rate,
 * period and availableExperienceAmount are strings. period_unit and order are ints, and
 * product_filename names a file.
 */
package com.quanotix.entity;

public class NemMemberBid {
	private String id;
	private String title;
	private double amount;
	private double income;
	/**
	 * interest_rate and period are text, so any calculation must parse them first.
	 * StringManager.parseDouble turns "8.5" into 8.5 and unreadable text into 0.
	 */
	private String interest_rate;
	private String period;
	/**
	 * A plain int with no constants defined here, so its meaning lives with whatever code sets it.
	 */
	private int period_unit;
	private String availableExperienceAmount;
	private String product_filename;
	private int order;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public String getInterest_rate() {
		return interest_rate;
	}

	public void setInterest_rate(String interest_rate) {
		this.interest_rate = interest_rate;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public int getPeriod_unit() {
		return period_unit;
	}

	public void setPeriod_unit(int period_unit) {
		this.period_unit = period_unit;
	}

	public String getAvailableExperienceAmount() {
		return availableExperienceAmount;
	}

	public void setAvailableExperienceAmount(String availableExperienceAmount) {
		this.availableExperienceAmount = availableExperienceAmount;
	}

	public String getProduct_filename() {
		return product_filename;
	}

	public void setProduct_filename(String product_filename) {
		this.product_filename = product_filename;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
