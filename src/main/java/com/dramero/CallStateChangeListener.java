package com.dramero;

/**
 * Told of the state of a call that the call service reports through the outgoing-call broadcast.
 */
public interface CallStateChangeListener {
	void onCallStateChanged(String userId, CallState state, CallError error);
}
