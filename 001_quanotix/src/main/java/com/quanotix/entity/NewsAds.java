package com.quanotix.entity;

/**
 * Plain bean with an image file name, a target url and a flag for whether the link is enabled.
 */
public class NewsAds {
	private String image_filename;
	private String url;
	private boolean is_link_enabled;

	public String getImage_filename() {
		return image_filename;
	}

	public void setImage_filename(String image_filename) {
		this.image_filename = image_filename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The getter name follows the bean rule of prefixing "is" to a boolean field. The flag reads
	 * false until it is set.
	 */
	public boolean isIs_link_enabled() {
		return is_link_enabled;
	}

	public void setIs_link_enabled(boolean is_link_enabled) {
		this.is_link_enabled = is_link_enabled;
	}
}
