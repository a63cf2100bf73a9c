/*
 * Holds one image URL string, with no check on its form.
 */
package com.quanotix.entity;

public class ImageUrl {
	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
