package com.dramero.bean;

/**
 * One picture of a work-circle post.
 */
public class UserImgs {
	private String urls;

	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}
}
