/*
 * Plain bean with an id, a title, an image file name and two counts held as strings, plus an int
 * totalNum.
 */
package com.quanotix.entity;

public class AuditBid {
	private String id;
	private String title;
	private String small_image_filename;
	/**
	 * Both counts are strings, so they must be parsed before any arithmetic.
	 * StringManager.parseInt gives 0 for text it cannot read.
	 */
	private String product_item_count;
	private String user_item_count_false;
	/**
	 * Unlike the two counts, totalNum is a primitive int and stays 0 until it is set.
	 */
	private int totalNum;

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

	public String getSmall_image_filename() {
		return small_image_filename;
	}

	public void setSmall_image_filename(String small_image_filename) {
		this.small_image_filename = small_image_filename;
	}

	public String getProduct_item_count() {
		return product_item_count;
	}

	public void setProduct_item_count(String product_item_count) {
		this.product_item_count = product_item_count;
	}

	public String getUser_item_count_false() {
		return user_item_count_false;
	}

	public void setUser_item_count_false(String user_item_count_false) {
		this.user_item_count_false = user_item_count_false;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
}
