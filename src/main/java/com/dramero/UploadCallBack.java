package com.dramero;

/**
 * Progress and result of an upload started by a file or image body. The body hands itself over
 * through setMessageBody before the upload starts; the other calls come from the worker thread.
 */
public abstract class UploadCallBack {
	protected MessageBody messageBody;

	public void setMessageBody(MessageBody body) {
		this.messageBody = body;
	}

	public abstract void onSuccess();

	public abstract void onError(int code, String error);

	public abstract void onProgress(int progress, String status);
}
