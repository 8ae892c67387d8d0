/*
 * Serializes a plain text message into JSON, holding the text given to the constructor. getContent
 * fills a caller-supplied JSONObject with type MsgBody and a body carrying type TEXT and the
 * content. getBody4Record returns that inner object as a string for storage. In both, SIMPLE
 * encryption replaces the inner object with the string from ChatSDK.Instance().encryptMessage.
 */
package com.dramero;

import android.annotation.TargetApi;
import android.os.Build;

import org.json.JSONObject;

public class TextMessageBody extends MessageBody {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public TextMessageBody(String content){
        this.content = content;
    }

    String content;
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void getContent(Message.EncryptType encryptType, JSONObject object) {
        try {
            object.put("type", "MsgBody");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "TEXT");
            // A null content makes JSONObject.put drop the key, so the body then carries only its
            // type.
            jsonObject.put("content", content);

            if( encryptType == Message.EncryptType.NOENCRYPT){
                object.put("body", jsonObject);
            }

            // For any other type, null included, the body is the plain object rather than a
            // string.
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
            jsonObject.put("type", "TEXT");
            jsonObject.put("content", content);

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
        // Reached only when building or encrypting throws, so callers get an empty string.
        return body;
    }

    @Override
    public Message.Type getMessageBodyType() {
        // The type reported here is TXT, while the JSON written above says TEXT.
        return Message.Type.TXT;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public String getMessage() {
        return content;
    }
}
