/*
 * Declares the single method an item implements to supply its display text as a CharSequence.
 */
package com.quanotix.entity;

public interface IShowContent {
	public CharSequence getShowContent();
}
