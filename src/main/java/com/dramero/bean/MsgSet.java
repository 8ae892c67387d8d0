package com.dramero.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a work-circle post.
 */
public class MsgSet {
	private List<Msg> msgs = new ArrayList<Msg>();

	public List<Msg> getMsgs() {
		return msgs;
	}

	public void setMsgs(List<Msg> msgs) {
		this.msgs = msgs;
	}
}
