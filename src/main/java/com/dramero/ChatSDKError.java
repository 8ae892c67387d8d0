package com.dramero;

/**
 * Errors reported to ConnectionListener.onDisconnected, which receives the ordinal.
 */
public enum ChatSDKError {
	NET_DISCONNECT
}
