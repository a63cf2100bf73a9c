package com.quanotix.base;

/**
 * Status part of every server reply: error -1 is success, -2 an expired login.
 */
public class ParentEntity {
	public int error;

	public boolean isSuccess() {
		return error == -1;
	}

	public boolean isLoginExpired() {
		return error == -2;
	}
}
