package com.dramero;

import android.content.Intent;
import com.dramero.db.ChatRecordWapper;
import com.dramero.db.FriendDBWapper;
import com.dramero.util.CastUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSDK extends Thread {
	/**
	 * This is used as the "to" of every received message.
	 */
	private static String m_currentUsername = "";

	/**
	 * Keyed by message id. Entries are removed on a read or reject state, but not on a delivered
	 * state.
	 */
	private static HashMap<String, Message> m_mapMessage; // 用户发送过去的消息ID与消息内容
	/**
	 * Keyed by message id. Entries are removed on the first state event that finds the message in
	 * memory.
	 */
	private static HashMap<String, DrameRoCallBack> m_mapCallback; // 用户发送过去的消息ID与消息回调

	/**
	 * A new chat puts the same Conversation instance here and in chatConversationList.
	 */
	private static Map<String, Conversation> conversationList; // 最近聊天联系人列表
	private static Map<String, Conversation> chatConversationList; // 聊天记录列表

	static UpdateTime updateTime;

	private static ContactListener contactListener = null;
	private static NewSituationListener newSituationListener = null;

	private static List<NotifyListen> mNotifyListens;

	/**
	 * Every failure inside, including missing JSON fields, non-numeric ids and out-of-range enum
	 * ordinals, ends in the outer catch and drops the payload silently without an ack. The method
	 * is synchronized on the class, so only one payload is handled at a time. The worker threads
	 * it starts run outside that lock.
	 */
	public static synchronized void callbackReceiveMessageFromFriend(final String fromUserId, String payload, String name) {
		String jsonText;
		try {
			// A null payload throws here and ends the call.
			jsonText = new String(payload);
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}

		try {
			JSONObject json = new JSONObject(jsonText);
			String type = json.getString("type");

			// NewSituation needs no "id". Without a listener, the unread count is kept on the
			// special contact entry instead.
			if (type.equals("NewSituation")) {
				if (newSituationListener != null) {
					newSituationListener.onUpdateUnread();
				} else {
					User newSituationUser = Instance().getSpecialContactMap().get("item_newsituation_circle");
					newSituationUser.setUnreadMsgCount(newSituationUser.getUnreadMsgCount() + 1);
				}

				return;
			} else if (type.equals("AsyncGroup")) {
				// This waits 3000 ms, then refreshes groups changed since the last group time.
				// Errors are ignored.
				Thread threadAckSync = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							UpdateTime userUpdateTime = Instance().getUpdateTime();
							Instance().groupList(userUpdateTime.getGroupLastTime(), true);
						} catch (Throwable t) {
						}
					}
				});

				threadAckSync.start();

				return;
			} else if (type.equals("WORKFLOW")) {
				if (newSituationListener != null) {
					newSituationListener.onWorkFlowUpdateUnread();
				}
				WorkFlowMessageBody busMsg = new WorkFlowMessageBody(json, true);

				Message message = null;
				message = Message.createReceiveMessage(Message.Type.WORKFLOW);
				// The message time is taken from its own generated id, which must therefore be
				// numeric.
				message.setMsgTime(Long.parseLong(message.getMsgId()));
				message.setChatType(ChatType.Chat);
				message.addBody(busMsg);
				message.setFrom(fromUserId);
				message.setTo(m_currentUsername);
				// 将消息加入内存
				Conversation conversation = chatConversationList.get(fromUserId);
				if (conversation != null) {
					conversation.addMessage(message);
				} else {
					User user = Instance().getUserByUserId(fromUserId);
					conversation = new Conversation(user.getUsername(), user.getNick(), ChatType.Chat, 0);
					conversation.addMessage(message);
					synchronized (chatConversationList) {
						chatConversationList.put(fromUserId, conversation);
					}
					synchronized (conversationList) {
						conversationList.put(fromUserId, conversation);
					}
				}

				// Listeners are skipped for senders listed in the setting list, and also when the
				// list is null.
				List<String> setting = FriendDBWapper.getInstance().getSetting();
				if (message != null && setting != null) {
					if (!setting.contains(fromUserId)) {
						for (int i = 0; i < mNotifyListens.size(); i++) {
							mNotifyListens.get(i).onNewMsg(message);
						}
					}
				}

				return;
			} else if (type.equals("ACCEPT")) {//添加同意
				// On another thread, this refreshes friends changed since the last user time, then
				// the UI, then tells contactListener. Errors are ignored.
				Thread threadAckUpdateTime = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							UpdateTime ut = Instance().getUpdateTime();
							Instance().friendList2C(ut.getUserLastTime());
							Instance().freshUI();
							if(contactListener!=null){
								contactListener.onContactAgreed(fromUserId);
							}
						} catch (Throwable t) {
						}
					}
				});
				threadAckUpdateTime.start();

				return;
			}else if (type.equals("REQUEST")) {//添加请求
				// The reason passed to onContactInvited is always empty.
				final String reason = "";
				Thread threadAckUpdateTime = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							if(contactListener!=null){
								contactListener.onContactInvited(fromUserId, reason);
							}
						} catch (Throwable t) {
						}
					}
				});
				threadAckUpdateTime.start();

				return;
			}

			// Every type below needs an "id" field. The types handled above do not read it.
			String payloadId = json.getString("id");

			// 是否是黑名单中用户
			try {
				// A blacklisted sender gets a rejection reply and nothing else, not even STATE
				// handling. If the blacklist lookup itself throws, the payload is dropped with no
				// reply.
				if (Instance().getAllBlacks().containsKey(fromUserId)) {
					//回复消息已拒收
					Instance().rejectMessage2Friend(fromUserId, payloadId);
					return;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return;
			}

			// STATE reports on a message we sent, so payloadId is our own message id. Delivered
			// ("0") keeps the entry in m_mapMessage so that a later read ("1") still finds it.
			// Read and reject remove it.
			if (type.equals("STATE")) {
				// event: "0" 已送达, "1" 已读, "-1" 被拒收
				try {
					String event = json.getString("event");
					Message message = m_mapMessage.get(payloadId);
					// 消息在内存中存在
					if (message != null) {
						// SUCCESS is set before the event is checked, so an unknown event still
						// marks the message SUCCESS. Reject overrides it with FAIL below.
						message.status = Message.Status.SUCCESS;
						if (event.equals("0")) {
							message.setDelivered(true);
							try {
								ChatRecordWapper.getInstance().updateMessage(fromUserId, message);
							} catch (Throwable t) {
								t.printStackTrace();
							}

							// Each event resolves the callback with onSuccess and then removes it,
							// so the callback fires at most once per message id.
							DrameRoCallBack xcallback = m_mapCallback.get(payloadId);
							if (xcallback != null) {
								xcallback.onSuccess();
								m_mapCallback.remove(payloadId);
							}

						} else if (event.equals("1")) {
							message.isReaded = true;

							try {
								ChatRecordWapper.getInstance().updateMessage(fromUserId, message);
							} catch (Throwable t) {
								t.printStackTrace();
							}

							DrameRoCallBack xcallback = m_mapCallback.get(payloadId);
							if (xcallback != null) {
								xcallback.onSuccess();
								m_mapCallback.remove(payloadId);
							}

							m_mapMessage.remove(payloadId);
						} else if (event.equals("-1")) {
							message.status = Message.Status.FAIL;
							message.isReject = true;
							try {
								ChatRecordWapper.getInstance().updateMessage(fromUserId, message);
							} catch (Throwable t) {
								t.printStackTrace();
							}

							DrameRoCallBack xcallback = m_mapCallback.get(payloadId);
							if (xcallback != null) {
								xcallback.onSuccess();
								m_mapCallback.remove(payloadId);
							}

							m_mapMessage.remove(payloadId);
						}
					} else {
						// The message is no longer in memory, so only the stored state changes:
						// event "0" becomes "1", "1" becomes "2", and "-1" stays "-1". Other
						// events are ignored.
						try {
							if (event.equals("0")) {
								ChatRecordWapper.getInstance()
										.updateMessageStateById(fromUserId,
												payloadId,
												"1");
							} else if (event.equals("1")) {
								ChatRecordWapper.getInstance()
										.updateMessageStateById(fromUserId,
												payloadId,
												"2");
							} else if (event.equals("-1")) {
								ChatRecordWapper.getInstance()
										.updateMessageStateById(fromUserId,
												payloadId,
												"-1");
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				} catch (JSONException e1) {
					return;
				}

				return;
			} else if (type.equals("WITHDRAW")) {
				// 消息撤回
				String withdrawMsgid = json.getString("msgid");
				try {
					ChatRecordWapper.getInstance().updateMessageStateByTime(fromUserId, withdrawMsgid,"2");
				} catch (Throwable t) {
					t.printStackTrace();
				}
				// getConversation is expected to return a conversation for this sender. Listeners
				// refresh only if the message is also in memory.
				Message withdrawMessage = Instance().getConversation(fromUserId,ChatType.Chat).getMessageByTime(Long.parseLong(withdrawMsgid));
				if(withdrawMessage!=null){
					withdrawMessage.status = Message.Status.SUCCESS;
					withdrawMessage.isWithdrawed=true;
					for (int i = 0; i < mNotifyListens.size(); i++) {
						mNotifyListens.get(i).onRefreshMessages(fromUserId,ChatType.Chat);
					}
				}

				return;
			} else if (type.equals("MsgBody")) {
				try {
					// A payload already stored is acked again and dropped. If the lookup fails,
					// processing continues.
					if (ChatRecordWapper.getInstance().isExitReceiveMessage(fromUserId, payloadId)) {
						Instance().ackMessage2Friend(fromUserId, payloadId);
						return;
					}
				}catch (Exception e) {
				}

				try {
					// 判断消息是否在内存中已经存在
					Conversation conversation = chatConversationList.get(fromUserId);
					if (conversation != null) {
						if (conversation.getMessageByTime(Long.valueOf(payloadId)) != null) {
							// 已经存在该消息，不用继续
							Instance().ackMessage2Friend(fromUserId, payloadId);
							return;
						}
					}
				} catch (Throwable t) {
				}

				Message message = null;
				// encryptType must be an integer string. Zero compared against NOENCRYPT's ordinal
				// means "body" is a plain JSON object. Any other value means "body" is a string to
				// decrypt and then parse.
				String encryptType = json.getString("encryptType");
				JSONObject jsonBody;

				if (Integer.valueOf(encryptType) == Message.EncryptType.NOENCRYPT
						.ordinal()) {
					jsonBody = json.getJSONObject("body");
				} else {
					// 解密
					String body = json.getString("body");
					String decryptBody = Instance().decryptMessage(body);
					jsonBody = new JSONObject(decryptBody);
				}

				String busType = jsonBody.getString("type");
				// NOTIFY is not stored or acked. Listeners receive a fixed notice text for the
				// sender.
				if (busType.equals("NOTIFY")) {
					for (int i = 0; i < mNotifyListens.size(); i++) {
						mNotifyListens.get(i).onNewNotify(fromUserId,"对方忙，请稍候再试");
					}
					return;
				} else if (busType.equals("TEXT")) {
					message = Message.createReceiveMessage(Message.Type.TXT);
					// An encryptType outside the enum's range throws here and the payload is
					// dropped.
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					String text = jsonBody.getString("content");
					TextMessageBody txtBody = new TextMessageBody(text);
					// 设置消息body
					message.addBody(txtBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("SHAKE")) {
					message = Message.createReceiveMessage(Message.Type.SHAKE);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					ShakeMessageBody shakeBody = new ShakeMessageBody();
					// 设置消息body
					message.addBody(shakeBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("IMAGE")) {
					message = Message.createReceiveMessage(Message.Type.IMAGE);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String accessUrl = jsonBody.getString("content");
					if(StringUtils.isEmpty(accessUrl)||accessUrl.equals("null")){
						accessUrl = "";
					}else {
						if(accessUrl.contains("http://")){
						}else {
							accessUrl = "http://" + Instance().getServerIp() + ":55555/" + accessUrl;
						}
					}

					String thumbnailUrl = jsonBody.getString("thumbnailUrl");
					// Unlike content, a literal "null" thumbnail is not blanked, so it gets the
					// server prefix.
					if(StringUtils.isEmpty(thumbnailUrl)){
						thumbnailUrl = "";
					}
					else{
						if (thumbnailUrl.contains("http://")){
						}else{
							thumbnailUrl = "http://"+Instance().getServerIp()+":55555/"+thumbnailUrl;
						}
					}

					String imgName = jsonBody.getString("name");
					// "size" arrives as a string and must parse as a long.
					long millSecond = Long.parseLong(jsonBody.getString("size"));
					ImageMessageBody imageBody = new ImageMessageBody(thumbnailUrl, accessUrl, imgName, millSecond);
					// 设置消息body
					message.addBody(imageBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("VIDEO")) {
					message = Message.createReceiveMessage(Message.Type.VIDEO);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String attachfileUrl = jsonBody.getString("content");
					if(StringUtils.isEmpty(attachfileUrl)||attachfileUrl.equals("null")){
						attachfileUrl = "";
					}else {
						if(attachfileUrl.contains("http://")){
						}else {
							attachfileUrl = "http://" + Instance().getServerIp() + ":55555/" + attachfileUrl;
						}
					}

					String thumbnailUrl = jsonBody.getString("thumbnailUrl");
					if(StringUtils.isEmpty(thumbnailUrl)){
						thumbnailUrl = "";
					}
					else{
						if (thumbnailUrl.contains("http://")){
						}else{
							thumbnailUrl = "http://"+Instance().getServerIp()+":55555/"+thumbnailUrl;
						}
					}
					String attachfileName = jsonBody.getString("name");
					long millSecond = Long.parseLong(jsonBody.getString("size"));
					VideoMessageBody videoBody =  new VideoMessageBody(attachfileUrl, thumbnailUrl, attachfileName, millSecond);
					// 设置消息body
					message.addBody(videoBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("VOICE")) {
					message = Message.createReceiveMessage(Message.Type.VOICE);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String voiceUrl = jsonBody.getString("content");
					if(StringUtils.isEmpty(voiceUrl)||voiceUrl.equals("null")){
						voiceUrl = "";
					}else {
						if(voiceUrl.contains("http://")){
						}else {
							voiceUrl = "http://" + Instance().getServerIp() + ":55555/" + voiceUrl;
						}
					}

					String voiceName = jsonBody.getString("name");
					long voiceSize = Long.parseLong(jsonBody.getString("size"));
					// "time" arrives as a string and must parse as an int.
					int voiceTime = Integer.parseInt(jsonBody.getString("time"));
					VoiceMessageBody voiceBody = new VoiceMessageBody("", voiceUrl, voiceName, voiceSize, voiceTime);
					// 设置消息body
					message.addBody(voiceBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("FILE")) {
					message = Message.createReceiveMessage(Message.Type.FILE);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody

					String localUrl = jsonBody.getString("content");
					if(StringUtils.isEmpty(localUrl)||localUrl.equals("null")){
						localUrl = "";
					}else {
						if(localUrl.contains("http://")){
						}else {
							localUrl = "http://" + Instance().getServerIp() + ":55555/" + localUrl;
						}
					}

					// The resolved content URL goes into the second argument. The first argument
					// is always empty.
					String fileUrl = "";
					String fileName = jsonBody.getString("name");
					long fileSize = Long.parseLong(jsonBody.getString("size"));
					FileMessageBody fileBody = new FileMessageBody(fileUrl, localUrl, fileName, fileSize);
					// 设置消息body
					message.addBody(fileBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("LOCATION")) {
					message = Message.createReceiveMessage(Message.Type.LOCATION);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String locationAddress = jsonBody.getString("content");
					// Coordinates arrive as strings. A value that is not a number throws and drops
					// the payload.
					Double latitude = Double.parseDouble(jsonBody.getString("latitude"));
					Double longitude = Double.parseDouble(jsonBody.getString("longitude"));
					LocationMessageBody locationBody = new LocationMessageBody(locationAddress, latitude, longitude);
					// 设置消息body
					message.addBody(locationBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("VIDEOCALL")) {
					message = Message.createReceiveMessage(Message.Type.VIDEO_CALL);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String content = jsonBody.getString("content");
					String opeCallType = jsonBody.getString("opeCallType");
					String time = jsonBody.getString("time");
					VideoCallMessageBody videoMessageBody = new VideoCallMessageBody(content, opeCallType, time);
					// 设置消息body
					message.addBody(videoMessageBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				} else if (busType.equals("VOICECALL")) {
					message = Message.createReceiveMessage(Message.Type.VOICE_CALL);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String content = jsonBody.getString("content");
					String opeCallType = jsonBody.getString("opeCallType");
					String time = jsonBody.getString("time");
					VoiceCallMessageBody voiceCallMessageBody = new VoiceCallMessageBody(content, opeCallType, time);
					// 设置消息body
					message.addBody(voiceCallMessageBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				}else if (busType.equals("CARD")) {
					message = Message.createReceiveMessage(Message.Type.NAMECARD);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					String toUserId = jsonBody.getString("content");
					String toUserNick = "";
					// Nick and signature are hex strings of UTF-8 bytes. A missing field leaves
					// "", and a failed decode keeps the raw hex text.
					try{
						toUserNick = jsonBody.getString("name");
						try{
							toUserNick = new String(CastUtil.hexStringToBytes(toUserNick), "UTF-8");
						}catch (Throwable c){
						}
					}catch (Throwable c){
					}

					String toUserHead = jsonBody.getString("headUrl");
					if(StringUtils.isEmpty(toUserHead)||toUserHead.equals("null")){
						toUserHead = "";
					}else {
						if(toUserHead.contains("http://")){
						}else {
							toUserHead = "http://" + Instance().getServerIp() + ":55555/" + toUserHead;
						}
					}

					String toUserSex = jsonBody.getString("sex");
					String toUserAddr = jsonBody.getString("area");

					String toUserDesc = "";
					try{
						toUserDesc = jsonBody.getString("signature");
						try{
							toUserDesc = new String(CastUtil.hexStringToBytes(toUserDesc), "UTF-8");
						}catch (Throwable c){
						}
					}catch (Throwable c){
					}

					CardMessageBody cardBody = new CardMessageBody(toUserId,toUserNick,toUserHead,toUserSex,toUserAddr,toUserDesc);
					// 设置消息body
					message.addBody(cardBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);
				}else if (busType.equals("SIGNALLING")) {
					message = Message.createReceiveMessage(Message.Type.SIGNALLING);
					message.encryptType = Message.EncryptType.values()[Integer.valueOf(encryptType)];
					message.setMsgTime(Long.parseLong(payloadId));
					message.setChatType(ChatType.Chat);
					// 解析jsonbody
					Integer signallingType = jsonBody.getInt("signallingType");
					Integer signallingControlType = jsonBody.getInt("signallingControlType");
					String streamUrl = jsonBody.getString("streamUrl");
					SignallingMessageBody signallingMessageBody = new SignallingMessageBody(streamUrl,
							SignallingMessageBody.SIGNALLING_TYPE.values()[signallingType],
							SignallingMessageBody.SIGNALLING_CONTROL_TYPE.values()[signallingControlType]
					);
					// 设置消息body
					message.addBody(signallingMessageBody);
					message.setFrom(fromUserId);
					message.setTo(m_currentUsername);


					// Broadcasts go out only when name is empty. Otherwise the signal is just
					// acked. A null name throws here and the payload is dropped without an ack.
					if(name.isEmpty()){
						switch (signallingMessageBody.getSignallingType()){  //信令类型
							case CALL_AUDIO_CMD:
								switch (signallingMessageBody.getSignallingControlType()){    //信令控制类型
									case REQUEST:
										Intent intent =new Intent(Instance().getIncomingCallBroadcastAction());
										intent.putExtra("userId", fromUserId);
										intent.putExtra("type","VOICECALL");
										sendIncomingCallBroadcast(intent);
										break;
									case REJECT:
										Intent intent2 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent2.putExtra("userId", fromUserId);
										intent2.putExtra("type","VOICECALL_REJECT");
										sendIncomingCallBroadcast(intent2);
										break;
									case ACCEPT:
										Intent intent3 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent3.putExtra("userId", fromUserId);
										intent3.putExtra("type","VOICECALL_ACCEPT");
										sendIncomingCallBroadcast(intent3);
										break;
									case END:
										Intent intent4 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent4.putExtra("userId", fromUserId);
										intent4.putExtra("type","VOICECALL_END");
										sendIncomingCallBroadcast(intent4);
										break;
									case CANCEL:
										Intent intent5 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent5.putExtra("userId", fromUserId);
										intent5.putExtra("type","VOICECALL_CANCEL");
										sendIncomingCallBroadcast(intent5);
										break;
									case EXCEPTION_END:
										Intent intent6 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent6.putExtra("userId", fromUserId);
										intent6.putExtra("type","VOICECALL_EXCEPTIONEND");
										sendIncomingCallBroadcast(intent6);
										break;

								}
								break;
							case CALL_VEDIO_CMD:
								switch (signallingMessageBody.getSignallingControlType()){    //信令控制类型
									case REQUEST:
										Intent intent =new Intent(Instance().getIncomingCallBroadcastAction());
										intent.putExtra("userId", fromUserId);
										intent.putExtra("type","VIDEOCALL");
										sendIncomingCallBroadcast(intent);
										break;
									case REJECT:
										Intent intent2 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent2.putExtra("userId", fromUserId);
										intent2.putExtra("type","VIDEOCALL_REJECT");
										sendIncomingCallBroadcast(intent2);
										break;
									case ACCEPT:
										Intent intent3 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent3.putExtra("userId", fromUserId);
										intent3.putExtra("type","VIDEOCALL_ACCEPT");
										sendIncomingCallBroadcast(intent3);
										break;
									case END:
										Intent intent4 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent4.putExtra("userId", fromUserId);
										intent4.putExtra("type","VIDEOCALL_END");
										sendIncomingCallBroadcast(intent4);
										break;
									case CANCEL:
										Intent intent5 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent5.putExtra("userId", fromUserId);
										intent5.putExtra("type","VIDEOCALL_CANCEL");
										sendIncomingCallBroadcast(intent5);
										break;
									case EXCEPTION_END:
										Intent intent6 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent6.putExtra("userId", fromUserId);
										intent6.putExtra("type","VIDEOCALL_EXCEPTIONEND");
										sendIncomingCallBroadcast(intent6);
										break;

								}
								break;
							case SCREEM_SHARE_CMD:
								switch (signallingMessageBody.getSignallingControlType()){    //信令控制类型
									case REQUEST:
										Intent intent =new Intent(Instance().getIncomingCallBroadcastAction());
										intent.putExtra("userId", fromUserId);
										intent.putExtra("type","SHARESCREEN");
										sendIncomingCallBroadcast(intent);
										break;
									case REJECT:
										Intent intent2 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent2.putExtra("userId", fromUserId);
										intent2.putExtra("type","SHARESCREEN_REJECT");
										sendIncomingCallBroadcast(intent2);
										break;
									case ACCEPT:
										Intent intent3 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent3.putExtra("userId", fromUserId);
										intent3.putExtra("type","SHARESCREEN_ACCEPT");
										sendIncomingCallBroadcast(intent3);
										break;
									case END:
										Intent intent4 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent4.putExtra("userId", fromUserId);
										intent4.putExtra("type","SHARESCREEN_END");
										sendIncomingCallBroadcast(intent4);
										break;
									case CANCEL:
										Intent intent5 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent5.putExtra("userId", fromUserId);
										intent5.putExtra("type","SHARESCREEN_CANCEL");
										sendIncomingCallBroadcast(intent5);
										break;
									case EXCEPTION_END:
										Intent intent6 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent6.putExtra("userId", fromUserId);
										intent6.putExtra("type","SHARESCREEN_EXCEPTIONEND");
										sendIncomingCallBroadcast(intent6);
										break;

								}
								break;
							case REMOTE_CONTROL_CMD:
								switch (signallingMessageBody.getSignallingControlType()){    //信令控制类型
									case REQUEST:
										Intent intent =new Intent(Instance().getIncomingCallBroadcastAction());
										intent.putExtra("userId", fromUserId);
										intent.putExtra("type","REMOTECONTROL");
										sendIncomingCallBroadcast(intent);
										break;
									case REJECT:
										Intent intent2 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent2.putExtra("userId", fromUserId);
										intent2.putExtra("type","REMOTECONTROL_REJECT");
										sendIncomingCallBroadcast(intent2);
										break;
									case ACCEPT:
										Intent intent3 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent3.putExtra("userId", fromUserId);
										intent3.putExtra("type","REMOTECONTROL_ACCEPT");
										sendIncomingCallBroadcast(intent3);
										break;
									case END:
										Intent intent4 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent4.putExtra("userId", fromUserId);
										intent4.putExtra("type","REMOTECONTROL_END");
										sendIncomingCallBroadcast(intent4);
										break;
									case CANCEL:
										Intent intent5 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent5.putExtra("userId", fromUserId);
										intent5.putExtra("type","REMOTECONTROL_CANCEL");
										sendIncomingCallBroadcast(intent5);
										break;
									case EXCEPTION_END:
										Intent intent6 =new Intent(Instance().getIncomingCallBroadcastAction());
										intent6.putExtra("userId", fromUserId);
										intent6.putExtra("type","REMOTECONTROL_EXCEPTIONEND");
										sendIncomingCallBroadcast(intent6);
										break;
								}
								break;
							default:
								break;
						}
					}


					// Signalling messages are acked but never stored in a conversation or passed
					// to listeners.
					Instance().ackMessage2Friend(message);
					return;

				}

				// The ack goes out before the message is stored. A later failure, such as a
				// missing user for a new conversation, leaves the message acked but not kept.
				Instance().ackMessage2Friend(message);

				// 将消息加入内存
				Conversation conversation = chatConversationList.get(fromUserId);
				if (conversation != null) {
					conversation.addMessage(message);
				} else {
					// A new conversation is keyed by user id but named with the user's username
					// and nick.
					User user = Instance().getUserByUserId(fromUserId);
					conversation = new Conversation(user.getUsername(), user.getNick(), ChatType.Chat, 0);
					conversation.addMessage(message);
					synchronized (chatConversationList) {
						chatConversationList.put(fromUserId, conversation);
					}
					synchronized (conversationList) {
						conversationList.put(fromUserId, conversation);
					}
				}

				List<String> setting = FriendDBWapper.getInstance().getSetting();
				if (message != null && setting != null) {
					if (!setting.contains(fromUserId)) {
						for (int i = 0; i < mNotifyListens.size(); i++) {
							mNotifyListens.get(i).onNewMsg(message);
						}
					}
				}
			}
		} catch (Throwable t) {
			return;
		}
	}

	/**
	 * setPackage limits the broadcast to receivers in this app's own package.
	 */
	private static void sendIncomingCallBroadcast(Intent intent) {
		intent.setPackage(Instance().getContext().getPackageName());
		Instance().getContext().sendBroadcast(intent);
	}
}
