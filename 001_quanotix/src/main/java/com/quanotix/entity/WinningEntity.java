/*
 * Extends BaseEntity with a prize name, a Time for when it was won and a status string.
 */
package com.quanotix.entity;

import com.quanotix.base.BaseEntity;

public class WinningEntity extends BaseEntity {
	private String prizes_name;
	private Time time;
	private String status;

	public String getPrizes_name() {
		return prizes_name;
	}

	public void setPrizes_name(String prizes_name) {
		this.prizes_name = prizes_name;
	}

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
