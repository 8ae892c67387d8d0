/*
 * Tags a call record as "VOICECALL" and VOICE_CALL; CallMessageBody builds all its JSON.
 */
package com.dramero;

/**
 * A voice call record.
 */
public class VoiceCallMessageBody extends CallMessageBody {

	public VoiceCallMessageBody(String content, String opeCallType, String time) {
		super("VOICECALL", Message.Type.VOICE_CALL, content, opeCallType, time);
	}
}
