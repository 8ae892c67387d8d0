/*
 * Plain bean with a private field and a getter and setter for each. Nothing here checks or copies
 * the values, and every field stays null until its setter runs.
 */
package com.dramero.bean;

/**
 * An advert the login reply lists for the main screen.
 */
public class Advert {
	private String id;
	private String title;
	private String picUrl;
	private String content;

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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
