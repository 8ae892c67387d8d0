package com.dramero;

/**
 * Call states. The ordinal travels as the int extra "callstate" of the outgoing-call broadcast.
 */
public enum CallState {
	ACCEPTED, CONNECTED, CONNECTING, DISCONNNECTED
}
