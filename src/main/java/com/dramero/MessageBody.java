package com.dramero;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload of a Message. getContent writes the sent form into the message JSON, getBody4Record
 * gives the stored form. Only SIMPLE encrypts; every other type keeps the plain JSON.
 */
public abstract class MessageBody {
	protected Message msg;

	public MessageBody() {
	}

	public void setMsg(Message msg) {
		this.msg = msg;
	}

	public abstract void getContent(Message.EncryptType encryptType, JSONObject object);

	public abstract String getBody4Record(Message.EncryptType encryptType);

	public abstract Message.Type getMessageBodyType();

	/**
	 * Puts the sent form of body into the message JSON, as the other bodies do.
	 */
	protected void putBody(Message.EncryptType encryptType, JSONObject object, JSONObject body) throws JSONException {
		object.put("type", "MsgBody");
		if (encryptType == Message.EncryptType.SIMPLE) {
			object.put("body", ChatSDK.Instance().encryptMessage(body.toString()));
		} else {
			object.put("body", body);
		}
	}

	protected String recordOf(Message.EncryptType encryptType, JSONObject body) {
		if (encryptType == Message.EncryptType.SIMPLE) {
			return ChatSDK.Instance().encryptMessage(body.toString());
		}
		return body.toString();
	}
}
