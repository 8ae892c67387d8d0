/*
 * Chat message model. The factories give a new message its direction, CREATE status, a time-based
 * id and SIMPLE encryption, and addBody attaches the body and advances the status for media types.
 * getContent and getBody4Record turn the message into the JSON sent over the wire and the stored
 * record, handing the encrypt type to the body in each case. Status, progress and the flags are
 * public fields that body callbacks and other code change directly.
 */
package com.dramero;

import java.util.Date;

import org.json.JSONObject;

public class Message {
	public Status status;
	public Type type;
	public ChatType chatType;
	public Direct direct;
	String msgId;
	String fromName;
	public String name;
	String toName;
	long time;
	MessageBody messageBody;
	public int progress;
	private int resendCount = 0;
	public boolean isDelivered = false;
	public boolean isReaded = false;
	public boolean isReject = false;
	public boolean isWithdrawed = false;
	public boolean isUnread = true;
	public boolean isAcked = false;
	public boolean isAckReaded = false;
	public boolean isWithdraw = false;
	public boolean isWithdrawSuccess = false;
	public EncryptType encryptType = EncryptType.NOENCRYPT;
	String atUsers;
	String atState;

	/**
	 * getContent writes the ordinal, for example "1" for SIMPLE, so the order of these constants
	 * is part of the message format.
	 */
	public enum EncryptType {
		NOENCRYPT, SIMPLE, BLOWFISH, AES, DES, OTHER
	}

	public enum Status {
		CREATE, FAIL, INPROGRESS, SUCCESS;
	}

	public enum Direct {
		RECEIVE, SEND;
	}

	public enum Type {
		TXT, IMAGE, VOICE, LOCATION, VIDEO, FILE, VOICE_CALL, VIDEO_CALL, NAMECARD, SHAKE, HTML, WORKFLOW, REDPAPPER,TRANSFERACCOUNT, NOTIFY, SIGNALLING,REMOTE_CONTRAL,SCREEN_SHARE;
	}

	/**
	 * Private, so messages come only from the two factories, which set direct, status and id. The
	 * @ fields start as empty strings, so getContent writes an empty AT unless setAtUsers changed
	 * it.
	 */
	private Message(Type type) {
		this.type = type;
		this.chatType = ChatType.Chat;
		atUsers = "";
		atState = "";
	}

	/**
	 * The status turns FAIL on the 300th call and is set to FAIL again on each later call; nothing
	 * here resets the count.
	 */
	public void addResendCount() {
		resendCount++;
		if (resendCount >= 300)
			status = Status.FAIL;
	}

	/**
	 * Last id handed out, shared by all messages and updated only under the class lock in
	 * genMessageId.
	 */
	private static long lastMessageId;

	/**
	 * The id is the current time in milliseconds, moved on by one past the last id given out, so
	 * two calls in the same millisecond still return different ids.
	 */
	public static synchronized String genMessageId() {
		// If the clock reads 5000 and the last id was 5000, the id becomes 5001; if the clock then
		// reads 5003, it becomes 5003.
		lastMessageId = Math.max(new Date().getTime(), lastMessageId + 1);
		return String.valueOf(lastMessageId);
	}

	/**
	 * Received messages get a local id but no time or sender here, so time stays 0.
	 */
	public static Message createReceiveMessage(Type type) {
		Message message = new Message(type);
		message.direct = Direct.RECEIVE;
		message.status = Status.CREATE;
		message.setMsgId(genMessageId());
		message.encryptType = EncryptType.SIMPLE;
		return message;
	}

	/**
	 * The message time is the id parsed back, so the two agree for sent messages; the sender is
	 * the current user.
	 */
	public synchronized static Message createSendMessage(Type type) {
		Message message = new Message(type);
		message.direct = Direct.SEND;
		String msgId = genMessageId();
		message.setMsgId(msgId);
		message.setMsgTime(Long.parseLong(msgId));
		message.setFrom(ChatSDK.getCurrentUser());
		message.status = Status.CREATE;
		message.encryptType = EncryptType.SIMPLE;
		return message;
	}

	public MessageBody getBody() {
		return messageBody;
	}

	/**
	 * Links body and message both ways, then moves CREATE to INPROGRESS for received image, voice
	 * and video and for sent image, voice, file and video. Other types and statuses are left as
	 * they are, so a received file keeps CREATE.
	 */
	public void addBody(MessageBody messageBody) {
		this.messageBody = messageBody;
		this.messageBody.setMsg(this);
		if (direct == Direct.RECEIVE) {
			if (type == Type.IMAGE) {
				if (status == Status.CREATE) {
					status = Status.INPROGRESS;
				}
			} else if (type == Type.VOICE) {
				if (status == Status.CREATE) {
					// A received voice or video body gets a download callback that sets SUCCESS or
					// FAIL and copies progress onto this message; a received image gets none here.
					status = Status.INPROGRESS;
					((VoiceMessageBody) this.messageBody)
							.setDownloadCallback(new DownCallBack() {

								@Override
								public void onSuccess() {
									Message.this.status = Status.SUCCESS;
								}

								@Override
								public void onError(int code, String error) {
									Message.this.status = Status.FAIL;

								}

								@Override
								public void onProgress(int progress,
													   String status) {
									Message.this.progress = progress;
								}

							});
				}
			} else if (type == Type.VIDEO) {
				if (status == Status.CREATE) {
					status = Status.INPROGRESS;
					((VideoMessageBody) this.messageBody)
							.setDownloadCallback(new DownCallBack() {

								@Override
								public void onSuccess() {
									Message.this.status = Status.SUCCESS;
								}

								@Override
								public void onError(int code, String error) {
									Message.this.status = Status.FAIL;

								}

								@Override
								public void onProgress(int progress,
													   String status) {
									Message.this.progress = progress;
								}

							});
				}
			}
		} else {
			if (type == Type.IMAGE) {
				if (status == Status.CREATE) {
					status = Status.INPROGRESS;
				}
			} else if (type == Type.VOICE) {
				if (status == Status.CREATE) {
					status = Status.INPROGRESS;
				}
			} else if (type == Type.FILE) {
				if (status == Status.CREATE) {
					status = Status.INPROGRESS;
				}
			} else if (type == Type.VIDEO) {
				if (status == Status.CREATE) {
					status = Status.INPROGRESS;
				}
			}
		}
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFrom() {
		return fromName;
	}

	public void setFrom(String fromName) {
		this.fromName = fromName;
	}

	public String getUserName() {
		return name;
	}

	public void setUserName(String name) {
		this.name = name;
	}

	public String getTo() {
		return toName;
	}

	public void setTo(String toName) {
		this.toName = toName;
	}

	public long getMsgTime() {
		return time;
	}

	public void setMsgTime(long time) {
		this.time = time;
	}

	public boolean isAcked() {
		return isAcked;
	}

	public void setAcked(boolean isAcked) {
		this.isAcked = isAcked;
	}

	public boolean isDelivered() {
		return isDelivered;
	}

	public void setDelivered(boolean isDelivered) {
		this.isDelivered = isDelivered;
	}

	public boolean isUnread() {
		return isUnread;
	}

	public void setUnread(boolean isUnread) {
		this.isUnread = isUnread;
	}

	/**
	 * 返回消息的字符串内容
	 */
	public String getContent() {
		// The body adds its own keys to this same object after id, AT and encryptType. Any
		// exception yields an empty string.
		JSONObject msg = new JSONObject();
		try {
			msg.put("id", msgId);
			msg.put("AT", atUsers);
			msg.put("encryptType", String.valueOf(encryptType.ordinal()));
			if (messageBody != null) {
				messageBody.getContent(encryptType, msg);
			}
			return msg.toString();
		} catch (Throwable e) {

		}
		return "";
	}

	/**
	 * Empty string when no body is attached.
	 */
	public String getBody4Record() {
		String body = "";
		if (messageBody != null) {
			body = messageBody.getBody4Record(encryptType);
		}
		return body;
	}

	public String getAtUsers() {
		return atUsers;
	}

	public void setAtUsers(String atUsers) {
		this.atUsers = atUsers;
	}

	public String getAtState() {
		return atState;
	}

	public void setAtState(String atState) {
		this.atState = atState;
	}
}
