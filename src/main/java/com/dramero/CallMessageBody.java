package com.dramero;

import org.json.JSONObject;

/**
 * A call record: the peer's user id, the call operation type and the call time. The voice and
 * video call bodies differ only in their type.
 */
public abstract class CallMessageBody extends JsonMessageBody {
	private final String jsonType;
	private final Message.Type type;
	private String content;
	private String opeCallType;
	private String time;

	CallMessageBody(String jsonType, Message.Type type, String content, String opeCallType, String time) {
		this.jsonType = jsonType;
		this.type = type;
		this.content = content;
		this.opeCallType = opeCallType;
		this.time = time;
	}

	@Override
	protected JSONObject toJson(boolean record) throws Exception {
		JSONObject body = new JSONObject();
		body.put("type", jsonType);
		body.put("content", content);
		body.put("opeCallType", opeCallType);
		body.put("time", time);
		return body;
	}

	@Override
	public Message.Type getMessageBodyType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getOpeCallType() {
		return opeCallType;
	}

	public String getTime() {
		return time;
	}
}
