/*
 * Keeps group data and a member map keyed by username; addMember and deleteMember both key on
 * getUsername, so a member needs its username set before either call.
 */
package com.dramero;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A chat group and its members, keyed by username.
 */
public class Group {
	private String groupId;
	private String groupName;
	private String groupPicUrl;
	private boolean isOwner;
	private boolean isAdmin;
	/**
	 * LinkedHashMap keeps first-insertion order; adding a user whose username is already present
	 * replaces that entry but keeps its place.
	 */
	private final Map<String, User> membersMap = new LinkedHashMap<String, User>();

	public Group() {
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupPicUrl() {
		return groupPicUrl;
	}

	public void setGroupPicUrl(String groupPicUrl) {
		this.groupPicUrl = groupPicUrl;
	}

	public boolean getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	public boolean getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * Returns the live map, not a copy, so changes by callers change the group.
	 */
	public Map<String, User> getMembersMap() {
		return membersMap;
	}

	public void addMember(User user) {
		membersMap.put(user.getUsername(), user);
	}

	/**
	 * Removes by username, so any User with the same username removes the entry; an unknown
	 * username does nothing.
	 */
	public void deleteMember(User user) {
		membersMap.remove(user.getUsername());
	}
}
