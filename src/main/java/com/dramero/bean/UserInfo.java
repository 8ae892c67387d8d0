package com.dramero.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A work-circle post: who wrote it, its text, pictures, likes and comments.
 */
public class UserInfo {
	private String talkId;
	private String talk;
	private String id;
	private String name;
	private String imgUrl;
	private String time;
	private final List<UserImgs> ui = new ArrayList<UserImgs>();
	public List<Praise> praises = new ArrayList<Praise>();
	private List<MsgSet> msgSets = new ArrayList<MsgSet>();

	public String getTalkId() {
		return talkId;
	}

	public void setTalkId(String talkId) {
		this.talkId = talkId;
	}

	public String getTalk() {
		return talk;
	}

	public void setTalk(String talk) {
		this.talk = talk;
	}

	/**
	 * The writer's user id.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The writer's avatar.
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgurl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The post's pictures; the list is filled in place.
	 */
	public List<UserImgs> getUi() {
		return ui;
	}

	public List<MsgSet> getMsgSets() {
		return msgSets;
	}

	public void setMsgSets(List<MsgSet> msgSets) {
		this.msgSets = msgSets;
	}
}
