/*
 * Carries one person's profile for contacts, groups and search; header, unread count, group role
 * and group creation time are reachable only through accessors, while sex, sign and emailUrl have
 * getters but no setters and public_emailUrl, tel and onlineStatus have no accessors, so code
 * writes those fields directly.
 */
package com.dramero;

/**
 * A contact, friend, black-list entry or group member. The public fields and the setters write the
 * same values, so either may be used.
 */
public class User {
	/**
	 * Presence, indexed by the int the chat client reports.
	 */
	public enum OnlineStatus {
		/**
		 * Position fixes the index: 0 gives OFFLINE and 1 gives ONLINE, so new states belong after
		 * these.
		 */
		OFFLINE, ONLINE
	}

	public String username;
	public String nick;
	public String avatar;
	public String bgUrl;
	public String sex;
	public String sign;
	public String countryId;
	public String provinceId;
	public String cityId;
	public String departId;
	public String cId;
	public String emailUrl;
	/**
	 * Has no accessor; read and write it as a field.
	 */
	public String public_emailUrl;
	public String tel;
	/**
	 * A primitive int, so an order never set reads 0 rather than null.
	 */
	public int orderNO;
	/**
	 * Starts OFFLINE, so a user whose presence was never reported shows as offline.
	 */
	public OnlineStatus onlineStatus = OnlineStatus.OFFLINE;
	private String header;
	/**
	 * Defaults to 0; shown through StringManager.getCountStr, 0 becomes an empty string.
	 */
	private int unreadMsgCount;
	private String groupRole;
	private String groupCreateTime;

	public User() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getSex() {
		return sex;
	}

	public String getSign() {
		return sign;
	}

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getCId() {
		return cId;
	}

	public void setCId(String cId) {
		this.cId = cId;
	}

	public String getEmailUrl() {
		return emailUrl;
	}

	public int getOrderNO() {
		return orderNO;
	}

	public void setOrderNO(int orderNO) {
		this.orderNO = orderNO;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	/**
	 * The member's role in a group: "10" owner, "20" admin.
	 */
	public String getGroupRole() {
		return groupRole;
	}

	public void setGroupRole(String groupRole) {
		this.groupRole = groupRole;
	}

	public String getGroupCreateTime() {
		return groupCreateTime;
	}

	public void setGroupCreateTime(String groupCreateTime) {
		this.groupCreateTime = groupCreateTime;
	}
}
