package com.dramero;

/**
 * Result of an asynchronous SDK call such as login, logout or a sent message's receipt.
 */
public interface DrameRoCallBack {
	void onSuccess();

	void onError(int code, String msg);
}
