package com.dramero;

/**
 * Progress and result of a download started by a message body.
 */
public interface DownCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
