/*
 * Serializes a shake message, whose payload is only a SHAKE type marker with no content, into
 * JSON. getContent writes it into a caller-supplied JSONObject as a MsgBody, and getBody4Record
 * returns the same inner object as a string for storage. In both, SIMPLE encryption replaces the
 * inner object with the string that ChatSDK.Instance().encryptMessage returns.
 */
package com.dramero;

import android.annotation.TargetApi;
import android.os.Build;

import org.json.JSONObject;

public class ShakeMessageBody extends MessageBody {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public ShakeMessageBody(){
    }

    String content;
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void getContent(Message.EncryptType encryptType, JSONObject object) {
        // Exceptions are swallowed, so on failure object may hold only its type key.
        try {
            object.put("type", "MsgBody");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "SHAKE");

            if( encryptType == Message.EncryptType.NOENCRYPT){
                object.put("body", jsonObject);
            }

            // Every type but SIMPLE, null included, ends with the plain object as body.
            if( encryptType == Message.EncryptType.SIMPLE){
                object.put("body", ChatSDK.Instance().encryptMessage(jsonObject.toString()));
            } else {
                object.put("body", jsonObject);
            }

        } catch (Throwable e) {
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public String getBody4Record(Message.EncryptType encryptType) {
        String body = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "SHAKE");

            if( encryptType == Message.EncryptType.NOENCRYPT){
                return jsonObject.toString();
            }

            if( encryptType == Message.EncryptType.SIMPLE){
                return ChatSDK.Instance().encryptMessage(jsonObject.toString());
            } else {
                return jsonObject.toString();
            }

        } catch (Throwable e) {
        }
        // Returned only when building or encrypting throws.
        return body;
    }

    @Override
    public Message.Type getMessageBodyType() {
        return Message.Type.SHAKE;
    }
}
