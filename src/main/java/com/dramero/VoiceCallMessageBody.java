package com.dramero;

import org.json.JSONObject;

/**
 * A voice call record: the peer's user id, the call operation type and the call time.
 */
public class VoiceCallMessageBody extends MessageBody {
	private String content;
	private String opeCallType;
	private String time;

	public VoiceCallMessageBody(String content, String opeCallType, String time) {
		this.content = content;
		this.opeCallType = opeCallType;
		this.time = time;
	}

	private JSONObject toJson() throws Exception {
		JSONObject body = new JSONObject();
		body.put("type", "VOICECALL");
		body.put("content", content);
		body.put("opeCallType", opeCallType);
		body.put("time", time);
		return body;
	}

	@Override
	public void getContent(Message.EncryptType encryptType, JSONObject object) {
		try {
			putBody(encryptType, object, toJson());
		} catch (Throwable e) {
		}
	}

	@Override
	public String getBody4Record(Message.EncryptType encryptType) {
		try {
			return recordOf(encryptType, toJson());
		} catch (Throwable e) {
			return "";
		}
	}

	@Override
	public Message.Type getMessageBodyType() {
		return Message.Type.VOICE_CALL;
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
