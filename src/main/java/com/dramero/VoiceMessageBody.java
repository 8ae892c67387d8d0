/*
 * Adds the clip length to the remote file JSON; unlike a video, it takes a local file path at
 * construction.
 */
package com.dramero;

import org.json.JSONObject;

/**
 * A voice clip: a remote file with its length in seconds.
 */
public class VoiceMessageBody extends RemoteFileMessageBody {
	private int length;

	public VoiceMessageBody(String localUrl, String remoteUrl, String name, long size, int length) {
		super("VOICE", localUrl, remoteUrl, name, size);
		this.length = length;
	}

	@Override
	protected JSONObject toJson(boolean record) throws Exception {
		// The length goes out as text under "time", so 7 seconds becomes "7".
		return super.toJson(record).put("time", String.valueOf(length));
	}

	@Override
	public Message.Type getMessageBodyType() {
		return Message.Type.VOICE;
	}

	public int getLength() {
		return length;
	}
}
