/*
 * Tags a call record as "VIDEOCALL" and VIDEO_CALL; CallMessageBody builds all its JSON.
 */
package com.dramero;

/**
 * A video call record.
 */
public class VideoCallMessageBody extends CallMessageBody {

	public VideoCallMessageBody(String content, String opeCallType, String time) {
		super("VIDEOCALL", Message.Type.VIDEO_CALL, content, opeCallType, time);
	}
}
