/*
 * Notification body holding a single text content. getContent writes type MsgBody and a NOTIFY
 * body, which is encrypted to a string for SIMPLE and left as a plain object for any other type.
 * getBody4Record writes the same object for storage.
 */
package com.dramero;

import android.annotation.TargetApi;
import android.os.Build;

import org.json.JSONObject;

public class NotifyMessageBody extends MessageBody {

	String content;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public NotifyMessageBody(String content) {
		this.content = content;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)@Override
	public void getContent(Message.EncryptType encryptType, JSONObject msg) {
		try {
			msg.put("type", "MsgBody");
			JSONObject body = new JSONObject();
			body.put("type", "NOTIFY");
			body.put("content", content);
			if (encryptType == Message.EncryptType.NOENCRYPT) {
				msg.put("body", body);
			}
			if (encryptType == Message.EncryptType.SIMPLE) {
				msg.put("body", ChatSDK.Instance().encryptMessage(body.toString()));
			} else {
				msg.put("body", body);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * The stored form has the same keys as the sent one; any exception gives an empty string.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)@Override
	public String getBody4Record(Message.EncryptType encryptType) {
		try {
			JSONObject object = new JSONObject();
			object.put("type", "NOTIFY");
			object.put("content", content);
			if (encryptType == Message.EncryptType.NOENCRYPT) {
				return object.toString();
			}
			if (encryptType == Message.EncryptType.SIMPLE) {
				return ChatSDK.Instance().encryptMessage(object.toString());
			}
			return object.toString();
		} catch (Throwable e) {
		}
		return "";
	}

	@Override
	public Message.Type getMessageBodyType() {
		return Message.Type.NOTIFY;
	}
	
	/**
	 * Returns the raw content exactly as passed to the constructor.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)public String getMessage() {
		return content;
	}
}
