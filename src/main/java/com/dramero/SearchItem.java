package com.dramero;

/**
 * One row of a search result: who or what was found, a picture, a description and a time.
 */
public class SearchItem {
	public SearchType type;
	public String talkId;
	private String userName;
	private String userId;
	private String headUrl;
	private String desc;
	private String time;

	public SearchItem(SearchType type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Milliseconds since the epoch, as text.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
