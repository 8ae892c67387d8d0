/*
 * Plain bean whose fields are set one by one through setters. The comment is tied to its post by
 * talkId. The writer is kept as fromId and fromName, the addressee as toId and toName, and the
 * posting time is a string.
 */
package com.dramero.bean;

/**
 * A comment on a work-circle post, from one user and optionally in reply to another.
 */
public class Msg {
	private String talkId;
	/**
	 * Each party is an id plus a display name, set separately; nothing here keeps a name in step
	 * with its id.
	 */
	private String fromId;
	private String fromName;
	private String toId;
	private String toName;
	private String context;
	private String time;

	public String getTalkId() {
		return talkId;
	}

	public void setTalkId(String talkId) {
		this.talkId = talkId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	/**
	 * The comment text.
	 */
	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
