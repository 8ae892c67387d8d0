package com.dramero;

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
}
