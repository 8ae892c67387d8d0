package com.dramero;

import org.json.JSONObject;

/**
 * A voice clip: remote URL, local file once downloaded, name, size in bytes and length in seconds.
 */
public class VoiceMessageBody extends MessageBody implements RemoteFileTask.Target {
	private String localUrl;
	private String remoteUrl;
	private String name;
	private long size;
	private int length;

	public VoiceMessageBody(String localUrl, String remoteUrl, String name, long size, int length) {
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
		this.name = name;
		this.size = size;
		this.length = length;
	}

	/**
	 * Starts downloading the clip; the callback hears of progress and the result.
	 */
	public void setDownloadCallback(DownCallBack callback) {
		new RemoteFileTask(remoteUrl, name, size, this, callback).execute();
	}

	private JSONObject toJson(boolean record) throws Exception {
		JSONObject body = new JSONObject();
		body.put("type", "VOICE");
		body.put("content", remoteUrl);
		if (record) {
			body.put("localUrl", localUrl);
		}
		body.put("name", name);
		body.put("size", String.valueOf(size));
		body.put("time", String.valueOf(length));
		return body;
	}

	@Override
	public void getContent(Message.EncryptType encryptType, JSONObject object) {
		try {
			putBody(encryptType, object, toJson(false));
		} catch (Throwable e) {
		}
	}

	@Override
	public String getBody4Record(Message.EncryptType encryptType) {
		try {
			return recordOf(encryptType, toJson(true));
		} catch (Throwable e) {
			return "";
		}
	}

	@Override
	public Message.Type getMessageBodyType() {
		return Message.Type.VOICE;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public int getLength() {
		return length;
	}
}
