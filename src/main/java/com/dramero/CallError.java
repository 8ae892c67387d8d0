package com.dramero;

/**
 * Why a call ended. The ordinal travels as the int extra "callerror" of the outgoing-call broadcast.
 */
public enum CallError {
	NONE, ERROR_NORESPONSE, REJECTED, ERROR_BUSY, ERROR_INAVAILABLE, ERROR_OTHER, ERROR_TRANSPORT
}
