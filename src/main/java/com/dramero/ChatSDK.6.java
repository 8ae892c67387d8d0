package com.dramero;
import android.content.Intent;
import com.dramero.db.ChatRecordWapper;
import com.dramero.db.GroupDBWapper;
import com.dramero.util.CastUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * All conversation, cache and listener state lives in static fields shared by every ChatSDK
 * reference.
 */
public class ChatSDK extends Thread {

    /**
     * Every group conversation is also entered here, keyed by group id, alongside the group-only
     * map below.
     */
    private static Map<String, Conversation> conversationList;
    private static Map<String, Conversation> groupConversationList;

    // 当前用户名
    private static String m_currentUsername = "";
    // 根据消息id缓存消息
    private static HashMap<String, Message> m_mapMessage;
    // 根据消息id缓存CallBack
    private static HashMap<String, DrameRoCallBack> m_mapCallback;
    /**
     * Listeners are iterated by index while still in this list. Adding or removing one during a
     * callback changes what that same loop visits.
     */
    private static List<NotifyListen> mNotifyListens;

    /**
     * Handles every inbound group payload: "STATE" receipts, "WITHDRAW" notices and "MsgBody"
     * content, matched by exact, case-sensitive type strings. Being static synchronized, calls are
     * serialized on ChatSDK.class. Malformed input is dropped without an error reaching the
     * caller.
     */
    public static synchronized void callbackReceiveMessageFromGroup(String groupid, String from, String message,
                                                                    String msgid) {
        try {
            // The fields read through sdk are static, so this is the same state as reading them
            // through the class.
            ChatSDK sdk = ChatSDK.Instance();
            /****** 防止自己发给自己 ****/
            if (from.equals(ChatSDK.getCurrentUser())) {
                return;
            }
            JSONObject json = null;

            String tmpm = new String(message);
            try {
                // A payload that is not JSON is dropped silently.
                json = new JSONObject(tmpm);
            }
            catch (Throwable e) {
                return;
            }
            String id = "";
            try {
                // Every payload needs an "id". Without one, nothing is processed.
                id = json.getString("id");
            } catch (Throwable e1) {
                return;
            }
            try {
                String type = json.getString("type");
                Message msg = null;
                if (type.equals("STATE")) {
                    String event = json.getString("event");

                    // If the message is still cached by id, the cached object is mutated so views
                    // holding it see the new status. Otherwise the stored row is updated instead.
                    msg = sdk.m_mapMessage.get(id);
                    if (msg != null) {
                        // Status is set to SUCCESS before the event is examined. Event "-1" then
                        // overrides it to FAIL, so this line must stay before the event checks.
                        msg.status = Message.Status.SUCCESS;
                        m_mapMessage.remove(msg);

                        // Receipt events are "0" (received), "1" (read) and "-1" (rejected). Any
                        // other value leaves only the SUCCESS status on the cached message.
                        if (event.equals("0")) {
                            // [回执消息] 消息被接收
                            msg.setDelivered(true);
                        } else if (event.equals("1")) {
                            // [回执消息] 消息被阅读
                            msg.isReaded = true;
                        } else if (event.equals("-1")) {
                            msg.status = Message.Status.FAIL;
                            msg.isReject = true;
                        }

                        try {
                            ChatRecordWapper.getInstance().updateGroupMessage(groupid, msg);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // The callback registered for this id is only reached when the message was
                        // still cached. It gets onSuccess for every event, including "-1".
                        DrameRoCallBack callback = m_mapCallback.get(id);
                        if (callback != null) {
                            callback.onSuccess();
                            m_mapCallback.remove(callback);
                        }
                    } else {
                        // 不存在此消息，直接在本地找到消息更新
                        try {
                            // The message is not cached, so the stored row is updated by id
                            // instead. Event "0" writes state "1", event "1" writes "2" and event
                            // "-1" writes "-1". An unknown event writes nothing.
                            if (event.equals("0")) {
                                // [回执消息] 消息被接收
                                ChatRecordWapper.getInstance().updateGroupMessageState(groupid, id, "1");
                            } else if (event.equals("1")) {
                                // [回执消息] 消息被阅读
                                ChatRecordWapper.getInstance().updateGroupMessageState(groupid, id, "2");
                            } else if (event.equals("-1")) {
                                ChatRecordWapper.getInstance().updateGroupMessageState(groupid, id, "-1");
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if (type.equals("WITHDRAW")) {
                    // A withdraw names its target in "msgid", not "id". The "id" read above only
                    // has to be present.
                    String mymsgid = json.getString("msgid");

                    try {
                        // The database is updated before the in-memory lookup, so the stored state
                        // changes even when the conversation or message is not loaded. It writes
                        // the same state code "2" that a read receipt writes.
                        ChatRecordWapper.getInstance().updateGroupMessageState(groupid, mymsgid, "2");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    Conversation conversation = ChatSDK.Instance().getConversation(groupid, ChatType.GroupChat);
                    // The lookup is by time because message ids are their timestamps. A
                    // non-numeric msgid, or a group with no conversation, throws here and skips
                    // the listener refresh.
                    Message oldMessage = conversation.getMessageByTime(Long.parseLong(mymsgid));
                    if (oldMessage != null) {
                        oldMessage.status = Message.Status.SUCCESS;
                        oldMessage.isWithdrawed = true;
                        // Listeners are refreshed only when the withdrawn message is held in
                        // memory.
                        for (int i = 0; i < sdk.mNotifyListens.size(); i++) {
                            sdk.mNotifyListens.get(i).onRefreshMessages(groupid, ChatType.GroupChat);
                        }
                    }
                }
                else if (type.equals("MsgBody")) {
                    try {
                        // First duplicate check, against stored messages. A database error is
                        // ignored and processing continues, so the in-memory check below is then
                        // the only guard.
                        boolean isExitMessage = ChatRecordWapper.getInstance()
                                .isExitReceiveGroupMessage(groupid, from, id);
                        if (isExitMessage) {
                            return;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        // Second duplicate check, against the loaded conversation, using the id as
                        // the message time. A message already shown is not added twice.
                        Conversation conversation = sdk.groupConversationList.get(groupid);
                        if (conversation != null) {
                            Message mymessage = conversation.getMessageByTime(Long.valueOf(id));
                            if (mymessage != null) {
                                return;
                            }
                        }
                    } catch (Throwable e) {
                    }

                    // "encryptType" and "AT" are required for every body type. If either is
                    // missing, the getter throws and the message is dropped by the catch below.
                    String encryptType = json.getString("encryptType");
                    String atInfo = json.getString("AT");
                    JSONObject bodyJson = null;
                    // The wire value is compared with the ordinal of EncryptType.NOENCRYPT, so
                    // reordering that enum changes how incoming bodies are read. When unencrypted,
                    // "body" is a nested JSON object. Otherwise "body" is a string that must
                    // decrypt to JSON text.
                    if (Integer.valueOf(encryptType) == Message.EncryptType.NOENCRYPT.ordinal()) {
                        bodyJson = json.getJSONObject("body");
                    } else {
                        // 加密型
                        String body = json.getString("body");
                        String decryptBody = sdk.decryptMessage(body);
                        bodyJson = new JSONObject(decryptBody);
                    }

                    String dtype = bodyJson.getString("type");
                    /**** 文本****/
                    if (dtype.equals("TEXT")) {
                        msg = Message.createReceiveMessage(Message.Type.TXT);
                        // The wire value indexes EncryptType.values() directly. A value outside
                        // the enum's range throws, and the catch below drops the whole message
                        // without a log.
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        // The message id doubles as the message time, so a MsgBody id must parse
                        // as a long. Later duplicate and withdraw lookups rely on this, since they
                        // search by time.
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String content = bodyJson.getString("content");
                        TextMessageBody txt_body = new TextMessageBody(content);
                        msg.addBody(txt_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (dtype.equals("IMAGE")) {
                        msg = Message.createReceiveMessage(Message.Type.IMAGE);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String remoteUrl = bodyJson.getString("content");
                        if (StringUtils.isEmpty(remoteUrl) || remoteUrl.equals("null")) {
                            remoteUrl = "";
                        } else {
                            if (!remoteUrl.contains("http://")) {
                                remoteUrl = "http://" + Instance().getServerIp() + ":55555/" + remoteUrl;
                            }
                        }
                        String remoteUrlS = bodyJson.getString("thumbnailUrl");
                        // For the thumbnail, only emptiness is checked. The literal "null" is
                        // prefixed like a path.
                        if (StringUtils.isEmpty(remoteUrlS)) {
                            remoteUrlS = "";
                        } else {
                            if (!remoteUrlS.contains("http://")) {
                                remoteUrlS = "http://" + Instance().getServerIp() + ":55555/" + remoteUrlS;
                            }
                        }

                        String remoteName = bodyJson.getString("name");
                        String remoteSize = bodyJson.getString("size");
                        long mysize = Long.parseLong(remoteSize);

                        // ImageMessageBody takes the thumbnail URL first and the full URL second.
                        // VideoMessageBody below takes them the other way round.
                        ImageMessageBody image_body = new ImageMessageBody(remoteUrlS, remoteUrl, remoteName, mysize);
                        msg.addBody(image_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (dtype.equals("VIDEO")) {
                        msg = Message.createReceiveMessage(Message.Type.VIDEO);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String remoteUrl = bodyJson.getString("content");
                        if (StringUtils.isEmpty(remoteUrl) || remoteUrl.equals("null")) {
                            remoteUrl = "";
                        } else {
                            if (!remoteUrl.contains("http://")) {
                                remoteUrl = "http://" + Instance().getServerIp() + ":55555/" + remoteUrl;
                            }
                        }
                        String remoteUrlS = bodyJson.getString("thumbnailUrl");
                        if (StringUtils.isEmpty(remoteUrlS)) {
                            remoteUrlS = "";
                        } else {
                            if (!remoteUrlS.contains("http://")) {
                                remoteUrlS = "http://" + Instance().getServerIp() + ":55555/" + remoteUrlS;
                            }
                        }
                        String remoteName = bodyJson.getString("name");
                        String remoteSize = bodyJson.getString("size");
                        long mysize = Long.parseLong(remoteSize);
                        // Full URL first, thumbnail second. This is the opposite of the image
                        // body.
                        VideoMessageBody video_body = new VideoMessageBody(remoteUrl, remoteUrlS, remoteName, mysize);
                        msg.addBody(video_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (dtype.equals("VOICE")) {
                        msg = Message.createReceiveMessage(Message.Type.VOICE);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String remoteUrl = bodyJson.getString("content");
                        if (StringUtils.isEmpty(remoteUrl) || remoteUrl.equals("null")) {
                            remoteUrl = "";
                        } else {
                            if (!remoteUrl.contains("http://")) {
                                remoteUrl = "http://" + Instance().getServerIp() + ":55555/" + remoteUrl;
                            }
                        }

                        String remoteName = bodyJson.getString("name");
                        String remoteSize = bodyJson.getString("size");
                        long mysize = Long.parseLong(remoteSize);
                        // "time" holds the voice length and must parse as an int, or the message
                        // is dropped.
                        int remoteLength = Integer.parseInt(bodyJson.getString("time"));
                        // There is no local file yet, so the local path is empty. Only the remote
                        // URL is known.
                        VoiceMessageBody voice_body = new VoiceMessageBody("", remoteUrl, remoteName, mysize,
                                remoteLength);
                        msg.addBody(voice_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (dtype.equals("FILE")) {
                        msg = Message.createReceiveMessage(Message.Type.FILE);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String remoteUrl = bodyJson.getString("content");
                        if (StringUtils.isEmpty(remoteUrl) || remoteUrl.equals("null")) {
                            remoteUrl = "";
                        } else {
                            if (!remoteUrl.contains("http://")) {
                                remoteUrl = "http://" + Instance().getServerIp() + ":55555/" + remoteUrl;
                            }
                        }
                        String remoteName = bodyJson.getString("name");
                        String remoteSize = bodyJson.getString("size");
                        long mysize = Long.parseLong(remoteSize);
                        FileMessageBody file_body = new FileMessageBody("", remoteUrl, remoteName, mysize);
                        msg.addBody(file_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (dtype.equals("LOCATION")) {
                        msg = Message.createReceiveMessage(Message.Type.LOCATION);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String remoteAddress = bodyJson.getString("content");
                        Double dLatitude = Double.parseDouble(bodyJson.getString("latitude"));
                        Double dLongitude = Double.parseDouble(bodyJson.getString("longitude"));
                        LocationMessageBody loc_body = new LocationMessageBody(remoteAddress, dLatitude, dLongitude);
                        msg.addBody(loc_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (dtype.equals("VIDEOCALL")) {
                        msg = Message.createReceiveMessage(Message.Type.VIDEO_CALL);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String userId = bodyJson.getString("content");
                        String opeCallType = bodyJson.getString("opeCallType");
                        String callTime = bodyJson.getString("time");
                        VideoCallMessageBody video_body = new VideoCallMessageBody(userId, opeCallType, callTime);
                        msg.addBody(video_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                        // An incoming-call broadcast is sent only when msgid is empty and
                        // opeCallType is "0". Other combinations only record the call message.
                        if (StringUtils.isEmpty(msgid) && !StringUtils.isEmpty(opeCallType) && opeCallType.equals("0")) {
                            Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                            intent.putExtra("userId", userId);
                            // Name and avatar come from the group, not from the caller. If the
                            // group is unknown, those extras are left out and the broadcast still
                            // goes out.
                            Group mGroup = sdk.getAllGroups().get(groupid);
                            if (mGroup != null) {
                                intent.putExtra("username", mGroup.getGroupName());
                                intent.putExtra("headUrl", mGroup.getGroupPicUrl());
                            }
                            intent.putExtra("type", "VIDEO");
                            sendCallBroadcast(intent);
                        }
                    } else if (dtype.equals("VOICECALL")) {
                        msg = Message.createReceiveMessage(Message.Type.VOICE_CALL);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String userId = bodyJson.getString("content");
                        String opeCallType = bodyJson.getString("opeCallType");
                        String callTime = bodyJson.getString("time");
                        VoiceCallMessageBody voice_body = new VoiceCallMessageBody(userId, opeCallType, callTime);
                        msg.addBody(voice_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                        // Same rule as the video call: broadcast only when msgid is empty and
                        // opeCallType is "0".
                        if (StringUtils.isEmpty(msgid) && !StringUtils.isEmpty(opeCallType) && opeCallType.equals("0")) {
                            Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                            intent.putExtra("userId", userId);
                            Group mGroup = sdk.getAllGroups().get(groupid);
                            if (mGroup != null) {
                                intent.putExtra("username", mGroup.getGroupName());
                                intent.putExtra("headUrl", mGroup.getGroupPicUrl());
                            }
                            intent.putExtra("type", "VOICE");
                            sendCallBroadcast(intent);
                        }
                    } else if (dtype.equals("CARD")) {
                        msg = Message.createReceiveMessage(Message.Type.NAMECARD);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        String userId = bodyJson.getString("content");
                        String nickName = "";
                        try {
                            nickName = bodyJson.getString("name");

                            try {
                                // The name arrives hex-encoded as UTF-8 bytes. If decoding fails,
                                // the raw value is kept, and a missing "name" leaves it empty.
                                nickName = new String(CastUtil.hexStringToBytes(nickName), "UTF-8");
                            } catch (Throwable e) {

                            }
                        } catch (Throwable e) {

                        }

                        String remoteAvatarUrl = bodyJson.getString("headUrl");
                        if (StringUtils.isEmpty(remoteAvatarUrl) || remoteAvatarUrl.equals("null")) {
                            remoteAvatarUrl = "";
                        } else {
                            if (!remoteAvatarUrl.contains("http://")) {
                                remoteAvatarUrl = "http://" + Instance().getServerIp() + ":55555/" + remoteAvatarUrl;
                            }
                        }
                        String sex = bodyJson.getString("sex");
                        String area = bodyJson.getString("area");
                        String signature = bodyJson.getString("signature");
                        try {
                            signature = CastUtil.hexStringToBytes(signature).toString();
                            try {
                                signature = new String(CastUtil.hexStringToBytes(signature), "UTF-8");
                            } catch (Throwable e) {

                            }
                        } catch (Throwable e) {

                        }
                        CardMessageBody card_body = new CardMessageBody(userId, nickName, remoteAvatarUrl, sex, area,
                                signature);
                        msg.addBody(card_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                    } else if (dtype.equals("SIGNALLING")) {
                        msg = Message.createReceiveMessage(Message.Type.SIGNALLING);
                        msg.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];                   //添加加密类型
                        msg.setMsgTime(Long.parseLong(id));
                        msg.setChatType(ChatType.GroupChat);
                        // Both values index enum values() arrays directly. Out-of-range numbers
                        // throw and drop the message.
                        Integer signallingType = bodyJson.getInt("signallingType");
                        Integer code = bodyJson.getInt("signallingControlType");
                        String streamUrl = bodyJson.getString("streamUrl");
                        SignallingMessageBody signalling_body = new SignallingMessageBody(streamUrl,
                                SignallingMessageBody.SIGNALLING_TYPE.values()[signallingType],
                                SignallingMessageBody.SIGNALLING_CONTROL_TYPE.values()[code]);
                        msg.addBody(signalling_body);
                        msg.setUserName(groupid);
                        msg.setFrom(from);
                        msg.setTo(m_currentUsername);
                        // A signalling message that carries a msgid is built and then discarded:
                        // no broadcast, no storage, no listener call. A null msgid throws here and
                        // is swallowed by the catch below.
                        if (!msgid.isEmpty()) {
                            return;
                        }
                        // Each command and control pair maps to a fixed "type" extra. Receivers of
                        // the incoming-call action match on these exact strings, so renaming one
                        // breaks its receiver. Every case also carries "groupId" and "userId",
                        // with userId set to the sender.
                        switch (signalling_body.getSignallingType()) {
                            case CALL_AUDIO_CMD: {
                                switch (signalling_body.getSignallingControlType()) {
                                    case REQUEST: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case REJECT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL_REJECT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case ACCEPT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL_ACCEPT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL_END");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case CANCEL: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL_CANCEL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case EXCEPTION_END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVOICECALL_EXCEPTIONEND");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    default:
                                        break;
                                }
                            }
                                break;
                            case CALL_VEDIO_CMD: {
                                switch (signalling_body.getSignallingControlType()) {
                                    case REQUEST: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case REJECT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL_REJECT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case ACCEPT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL_ACCEPT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL_END");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case CANCEL: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL_CANCEL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case EXCEPTION_END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPVIDEOCALL_EXCEPTIONEND");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    default:
                                        break;
                                }
                            }
                                break;
                            case SCREEM_SHARE_CMD: {
                                switch (signalling_body.getSignallingControlType()) {
                                    case REQUEST: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case REJECT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN_REJECT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case ACCEPT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN_ACCEPT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN_END");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case CANCEL: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN_CANCEL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case EXCEPTION_END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPSHARESCREEN_EXCEPTIONEND");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    default:
                                        break;
                                }
                            }
                                break;
                            case REMOTE_CONTROL_CMD: {
                                switch (signalling_body.getSignallingControlType()) {
                                    case REQUEST: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case REJECT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL_REJECT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case ACCEPT: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL_ACCEPT");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL_END");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case CANCEL: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL_CANCEL");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    case EXCEPTION_END: {
                                        Intent intent = new Intent(Instance().getIncomingCallBroadcastAction());
                                        intent.putExtra("groupId", groupid);
                                        intent.putExtra("userId", from);
                                        intent.putExtra("type", "GROUPREMOTECONTROL_EXCEPTIONEND");
                                        sendCallBroadcast(intent);
                                    }
                                        break;
                                    default:
                                        break;
                                }
                            }
                                break;
                            default:
                                break;
                        }

                        // Signalling messages always end here. They are never added to a
                        // conversation and never reach onNewMsg listeners.
                        return;
                    }

                    if (msg != null) {
                        msg.atUsers = (atInfo == null ? "" : atInfo);
                    }

                    // The first message for a group with no conversation creates one. The group
                    // must be known to getAllGroups(), or getGroupId() throws and the message is
                    // lost.
                    Conversation conversation = sdk.groupConversationList.get(groupid);
                    if (conversation != null) {
                        conversation.addMessage(msg);
                    } else {
                        Group group = sdk.getAllGroups().get(groupid);
                        conversation = new Conversation(group.getGroupId(), group.getGroupName(),
                                ChatType.GroupChat, 0);
                        // The same Conversation object is registered in both maps, so later
                        // lookups through either map see the same messages. Each map is locked
                        // only for its own put.
                        synchronized (sdk.groupConversationList) {
                            sdk.groupConversationList.put(groupid, conversation);
                        }
                        synchronized (sdk.conversationList) {
                            sdk.conversationList.put(groupid, conversation);
                        }
                        conversation.addMessage(msg);
                    }

                    // New-message listeners fire unless the group is in the muted list from
                    // getSetting(). If that list is null, no listener is called at all.
                    List<String> unnotifyUserList = GroupDBWapper.getInstance().getSetting();
                    if (msg != null && unnotifyUserList != null && !unnotifyUserList.contains(groupid)) {
                        for (int i = 0; i < sdk.mNotifyListens.size(); i++)
                            sdk.mNotifyListens.get(i).onNewMsg(msg);
                    }
                }
            } catch (Throwable e) {
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * All call and signalling intents go through here, using the action from
     * getIncomingCallBroadcastAction().
     */
    private static void sendCallBroadcast(Intent intent) {
        // Setting the package limits delivery to receivers inside this app, so call events are not
        // broadcast to other installed apps.
        intent.setPackage(ChatSDK.Instance().getContext().getPackageName());
        ChatSDK.Instance().getContext().sendBroadcast(intent);
    }

}
