package com.dramero;

/**
 * Told of the chat connection: connected, lost (with a ChatSDKError ordinal), taken over by a login
 * on another device, or the disk running full.
 */
public interface ConnectionListener {
	void onConnected();

	void onDisconnected(int error);

	void onOtherDeviceLogin();

	void onDiskFull();
}
