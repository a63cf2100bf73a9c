/*
 * Wraps one long named time, the shape the entities here use for their timestamps.
 */
package com.quanotix.entity;

public class Time {
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
