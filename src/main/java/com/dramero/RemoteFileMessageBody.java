package com.dramero;

import org.json.JSONObject;

/**
 * A received file that is fetched on demand (voice clip, video): remote URL, local file once
 * downloaded, name and size in bytes. The local file goes only into the stored form.
 */
public abstract class RemoteFileMessageBody extends JsonMessageBody implements RemoteFileTask.Target {
	private final String jsonType;
	private String localUrl;
	private String remoteUrl;
	private String name;
	private long size;

	RemoteFileMessageBody(String jsonType, String localUrl, String remoteUrl, String name, long size) {
		this.jsonType = jsonType;
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
		this.name = name;
		this.size = size;
	}

	/**
	 * Starts downloading the file; the callback hears of progress and the result.
	 */
	public void setDownloadCallback(DownCallBack callback) {
		new RemoteFileTask(remoteUrl, name, size, this, callback).execute();
	}

	@Override
	protected JSONObject toJson(boolean record) throws Exception {
		JSONObject body = new JSONObject();
		body.put("type", jsonType);
		body.put("content", remoteUrl);
		if (record) {
			body.put("localUrl", localUrl);
		}
		body.put("name", name);
		body.put("size", String.valueOf(size));
		return body;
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
}
