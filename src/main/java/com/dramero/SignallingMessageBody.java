/*
 * Builds the JSON of a call signal typed "SIGNALLING" for the JsonMessageBody send and store
 * paths; both enums go out as ordinal ints, so receivers map numbers back by position.
 */
package com.dramero;

import org.json.JSONObject;

/**
 * A call signal: what kind of session (audio, video, screen share, remote control), which step of
 * it, and the stream URL. Both kinds travel as their ordinals.
 */
public class SignallingMessageBody extends JsonMessageBody {
	/**
	 * Ordinals are the wire values: CALL_AUDIO_CMD is 0 and REMOTE_CONTROL_CMD is 3; reordering or
	 * inserting constants changes what peers read.
	 */
	public enum SIGNALLING_TYPE {
		CALL_AUDIO_CMD, CALL_VEDIO_CMD, SCREEM_SHARE_CMD, REMOTE_CONTROL_CMD
	}

	/**
	 * REQUEST is 0 and EXCEPTION_END is 5 on the wire; adding a step anywhere but the end shifts
	 * later values.
	 */
	public enum SIGNALLING_CONTROL_TYPE {
		REQUEST, REJECT, ACCEPT, END, CANCEL, EXCEPTION_END
	}

	private String streamUrl;
	private SIGNALLING_TYPE signallingType;
	private SIGNALLING_CONTROL_TYPE signallingControlType;

	public SignallingMessageBody(String streamUrl, SIGNALLING_TYPE signallingType,
			SIGNALLING_CONTROL_TYPE signallingControlType) {
		this.streamUrl = streamUrl;
		this.signallingType = signallingType;
		this.signallingControlType = signallingControlType;
	}

	@Override
	protected JSONObject toJson(boolean record) throws Exception {
		JSONObject body = new JSONObject();
		body.put("type", "SIGNALLING");
		// A null enum throws here; getContent swallows it, leaving the message JSON without type
		// and body, and getBody4Record returns an empty string.
		body.put("signallingType", signallingType.ordinal());
		body.put("signallingControlType", signallingControlType.ordinal());
		body.put("streamUrl", streamUrl);
		return body;
	}

	@Override
	public Message.Type getMessageBodyType() {
		return Message.Type.SIGNALLING;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public SIGNALLING_TYPE getSignallingType() {
		return signallingType;
	}

	public SIGNALLING_CONTROL_TYPE getSignallingControlType() {
		return signallingControlType;
	}
}
