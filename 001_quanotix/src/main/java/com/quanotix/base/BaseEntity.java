package com.quanotix.base;

/**
 * Base of the rows the list fragments keep; subclasses are filled by fastjson.
 */
public class BaseEntity {

	public long getBaseId() {
		return 0;
	}
}
