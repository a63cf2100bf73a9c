/*
 * Extends BaseEntity with an id and two double amounts, for withdrawable and frozen money. Each
 * starts at 0.0, and setting one never changes the other.
 */
package com.quanotix.entity;

import com.quanotix.base.BaseEntity;

public class InvestRecord extends BaseEntity {
	private String id;
	private double withdrawAmount;
	private double frozenAmount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getWithdrawAmount() {
		return withdrawAmount;
	}

	public void setWithdrawAmount(double withdrawAmount) {
		this.withdrawAmount = withdrawAmount;
	}

	public double getFrozenAmount() {
		return frozenAmount;
	}

	public void setFrozenAmount(double frozenAmount) {
		this.frozenAmount = frozenAmount;
	}
}
