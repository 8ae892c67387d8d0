package com.dramero;

import org.json.JSONObject;

/**
 * A video: remote URL, thumbnail URL, local file once downloaded, name and size in bytes.
 */
public class VideoMessageBody extends MessageBody implements RemoteFileTask.Target {
	private String localUrl = "";
	private String remoteUrl;
	private String thumbnailUrl;
	private String name;
	private long size;

	public VideoMessageBody(String remoteUrl, String thumbnailUrl, String name, long size) {
		this.remoteUrl = remoteUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.name = name;
		this.size = size;
	}

	/**
	 * Starts downloading the video; the callback hears of progress and the result.
	 */
	public void setDownloadCallback(DownCallBack callback) {
		new RemoteFileTask(remoteUrl, name, size, this, callback).execute();
	}

	private JSONObject toJson(boolean record) throws Exception {
		JSONObject body = new JSONObject();
		body.put("type", "VIDEO");
		body.put("content", remoteUrl);
		body.put("thumbnailUrl", thumbnailUrl);
		if (record) {
			body.put("localUrl", localUrl);
		}
		body.put("name", name);
		body.put("size", String.valueOf(size));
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
		return Message.Type.VIDEO;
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

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
}
