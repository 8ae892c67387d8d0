package com.dramero;

import org.json.JSONObject;

/**
 * A body whose sent and stored forms are one JSON object: the sent form goes into the message
 * JSON as "body" (encrypted for SIMPLE), the stored form is that object's text (encrypted for
 * SIMPLE). The stored form may hold local-only fields that the sent form leaves out.
 */
public abstract class JsonMessageBody extends MessageBody {

	/**
	 * The body as JSON; record is true for the stored form.
	 */
	protected abstract JSONObject toJson(boolean record) throws Exception;

	@Override
	public void getContent(Message.EncryptType encryptType, JSONObject object) {
		try {
			JSONObject body = toJson(false);
			object.put("type", "MsgBody");
			if (encryptType == Message.EncryptType.SIMPLE) {
				object.put("body", ChatSDK.Instance().encryptMessage(body.toString()));
			} else {
				object.put("body", body);
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public String getBody4Record(Message.EncryptType encryptType) {
		try {
			String body = toJson(true).toString();
			return encryptType == Message.EncryptType.SIMPLE ? ChatSDK.Instance().encryptMessage(body) : body;
		} catch (Throwable e) {
			return "";
		}
	}
}
