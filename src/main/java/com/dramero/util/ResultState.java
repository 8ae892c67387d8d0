package com.dramero.util;

/**
 * Outcome of a server call: whether it succeeded and, if not, the message to show.
 */
public class ResultState {
	public boolean state;
	public String errInfo = "";

	public boolean getState() {
		return state;
	}

	public String getErrInfo() {
		return errInfo;
	}
}
