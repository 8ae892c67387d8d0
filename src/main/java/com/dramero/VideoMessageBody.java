package com.dramero;

import org.json.JSONObject;

/**
 * A video: a remote file with its thumbnail URL; no local file until downloaded.
 */
public class VideoMessageBody extends RemoteFileMessageBody {
	private String thumbnailUrl;

	public VideoMessageBody(String remoteUrl, String thumbnailUrl, String name, long size) {
		super("VIDEO", "", remoteUrl, name, size);
		this.thumbnailUrl = thumbnailUrl;
	}

	@Override
	protected JSONObject toJson(boolean record) throws Exception {
		return super.toJson(record).put("thumbnailUrl", thumbnailUrl);
	}

	@Override
	public Message.Type getMessageBodyType() {
		return Message.Type.VIDEO;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
}
