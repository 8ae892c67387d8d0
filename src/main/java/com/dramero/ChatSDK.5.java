package com.dramero;
import com.dramero.Message.EncryptType;
import com.dramero.Message.Status;
import com.dramero.Message.Type;
import com.dramero.db.ChatRecordWapper;
import com.dramero.db.FriendDBWapper;
import com.dramero.util.CastUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ChatSDK extends Thread {
	static UpdateTime updateTime;
	
	private static NewSituationListener newSituationListener;
	private static List<NotifyListen> mNotifyListens;

	private long m_clientPtr;

	private static String m_currentUsername = "";

	private static List<Message> m_listMessage;

	private static HashMap<String, DrameRoCallBack> m_mapCallback;
	private static HashMap<String, Message> m_mapMessage;

	private static Map<String, Conversation> conversationList;// 最近会话
	private static Map<String, Conversation> chatConversationList;// 好友会话
	private static Map<String, Conversation> deviceConversationList;// 终端会话

	/**
	 * Handles messages from another resource of the same account. Being static synchronized, all
	 * such callbacks run one at a time.
	 */
	public static synchronized void callbackReceiveMessageFromOtherResource(String toName, String fromResource, String msg, String msgTime) {
		// Only messages addressed to the logged-in user are handled, and resource "chat" is
		// ignored.
		if (!toName.equals(getCurrentUser()))
			return;

		if(fromResource.equals("chat"))
			return;

		String jsonMsg = "";
		String type = "";
		String id = "";
		JSONObject jObj = null;
		try {
			jsonMsg = new String(msg);
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		try {
			jObj = new JSONObject(jsonMsg);
			type = jObj.getString("type");
			if (type.equals("NewSituation")) {
				if (newSituationListener != null)
					newSituationListener.onUpdateUnread();
				else { //如果没有设置newSituationListener，则增加该特殊联系人的未读数
					// With no listener set, the unread count is kept on the special contact
					// "item_newsituation_circle" instead.
					User user = Instance().getSpecialContactMap().get("item_newsituation_circle");
					user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
				}
				return;
			}
			else if (type.equals("AsyncGroup")) {
				// The group list refresh runs on its own thread after a 3 s delay, so this
				// synchronized callback returns at once. Any failure there is ignored.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(3000);
							UpdateTime updateTime = Instance().getUpdateTime();
							Instance().groupList(updateTime.getGroupLastTime(), true);
						} catch (Throwable t) {
						}
					}
				}).start();
				return;
			}
			
			// The id is read only after the NewSituation and AsyncGroup branches, so those two
			// never need it. If "id" is missing the error is swallowed and id stays "", but jObj
			// is set, so the branches below still run.
			id = jObj.getString("id");
		} catch (Throwable t) {
		}

		// Any failure below is swallowed here. A MsgBody that fails before the ack is dropped with
		// no ack and no listener call.
		try {
			if (null != jObj) {
				// STATE events: "0" means delivered, "1" read and "-1" rejected. A message still
				// in m_mapMessage is updated in memory and in the record store, and its callback
				// fires once with onSuccess even on rejection. After "0" the entry is kept so a
				// later read or reject event can still find it. After "1" or "-1" it is removed.
				if (type.equals("STATE")) {
					String state = jObj.getString("event");
					Message mess = m_mapMessage.get(id);
					if (mess != null) {
						mess.status = Status.SUCCESS;
						if (state.equals("0")) {
							mess.setDelivered(true);
							try {
								ChatRecordWapper.getInstance().updateMessage(fromResource, mess);
							} catch (Throwable t) {
								t.printStackTrace();
							}
							DrameRoCallBack cb = m_mapCallback.get(id);
							if (cb != null) {
								cb.onSuccess();
								m_mapCallback.remove(id);
							}
						} else if (state.equals("1")) {
							mess.isReaded = true;
							try {
								ChatRecordWapper.getInstance().updateMessage(fromResource, mess);
							} catch (Throwable t) {
								t.printStackTrace();
							}
							DrameRoCallBack cb = m_mapCallback.get(id);
							if (cb != null) {
								cb.onSuccess();
								m_mapCallback.remove(id);
							}
							m_mapMessage.remove(id);
						} else if (state.equals("-1")) {
							mess.status = Status.FAIL;
							mess.isReject = true;
							
							try {
								ChatRecordWapper.getInstance().updateMessage(fromResource, mess);
							} catch (Throwable t) {
								t.printStackTrace();
							}
							
							DrameRoCallBack cb = m_mapCallback.get(id);
							if (cb != null) {
								cb.onSuccess();
								m_mapCallback.remove(id);
							}
							m_mapMessage.remove(id);
						}
					} else {
						// The message is not in memory, so only the stored state is changed by id:
						// event "0" stores "1", event "1" stores "2", and event "-1" stores "-1".
						try {
							if (state.equals("0"))
								ChatRecordWapper.getInstance().updateMessageStateById(fromResource, id, "1");
							else if (state.equals("1"))
								ChatRecordWapper.getInstance().updateMessageStateById(fromResource, id, "2");
							else if (state.equals("-1"))
								ChatRecordWapper.getInstance().updateMessageStateById(fromResource, id, "-1");
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				} else if (type.equals("WITHDRAW")) {
					// msgid is the withdrawn message's time. The stored record is marked "2" by
					// time, and the in-memory copy is flagged so listeners can redraw it.
					String msgid = jObj.getString("msgid");
					
					try {
						ChatRecordWapper.getInstance().updateMessageStateByTime(fromResource, msgid, "2");
					} catch (Throwable t) {
						t.printStackTrace();
					}
					
					Conversation c = ChatSDK.Instance().getConversation(fromResource, ChatType.Chat2OtherResource);
					Message mess = c.getMessageByTime(Long.parseLong(msgid));

					if (mess != null) {
						mess.status = Status.SUCCESS;
						mess.isWithdrawed = true;

						for (int i = 0; i < mNotifyListens.size(); i++)
						    mNotifyListens.get(i).onRefreshMessages(fromResource, ChatType.Chat2OtherResource);
					}					
				} else if (type.equals("MsgBody")) {
					try {
						// 判断是否存在recvdata，如果存在，则不重复接收
						if (ChatRecordWapper.getInstance().isExitReceiveMessage(fromResource, id)) {
							Instance().ackMessage2OtherResource(fromResource, id);
							return;
						}
					} catch (Exception e1) {
					}

					try {
						// 判断消息是否在内存中
						Conversation con = deviceConversationList.get(fromResource);
						if (con != null) {
							// For MsgBody the id is the message time, so a message already held in
							// memory under the same time is acknowledged again and not added
							// twice.
							if (con.getMessageByTime(Long.valueOf(id)) != null) {
								Instance().ackMessage2OtherResource(fromResource, id);
								return;
							}
						}
					} catch (Throwable t) {
					}

					// 判断是否加密
					String jsondata = "";
					// encryptType is an EncryptType ordinal. Unencrypted bodies arrive as an
					// inline JSON object; any other type arrives as a string that is decrypted and
					// then parsed. An ordinal outside values() throws and the outer catch drops
					// the message.
					String encrypttype = jObj.getString("encryptType");
					JSONObject jsonObj2;
					if (Integer.valueOf(encrypttype) == EncryptType.NOENCRYPT
							.ordinal()) {
						jsonObj2 = jObj.getJSONObject("body");
					} else {
						jsondata = jObj.getString("body");
						String decryptData = Instance().decryptMessage(jsondata);
						jsonObj2 = new JSONObject(decryptData);
					}
					String subType = jsonObj2.getString("type");
					Message message = null;
					// NOTIFY only tells listeners the other side is busy; nothing is stored or
					// acknowledged.
					if(subType.equals("NOTIFY")){
					    for (int i = 0; i < mNotifyListens.size(); i++)
	                        mNotifyListens.get(i).onNewNotify(fromResource, "对方忙，请稍候再试");					    
					    return;
					} else if (subType.equals("TEXT")) {
						message = Message.createReceiveMessage(Type.TXT);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						// Message time is taken from the id so that later STATE and WITHDRAW
						// events, which look messages up by time, find it.
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						String content = jsonObj2.getString("content");
						TextMessageBody txtBody = new TextMessageBody(content);
						message.addBody(txtBody);
						message.setFrom(fromResource);// 使用终端ID作为用户ID
						message.setTo(m_currentUsername);
					} else if (subType.equals("SHAKE")) {
						message = Message.createReceiveMessage(Type.SHAKE);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						ShakeMessageBody shakeMsgBoby = new ShakeMessageBody();
						message.addBody(shakeMsgBoby);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("IMAGE")) {
						message = Message.createReceiveMessage(Type.IMAGE);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						// 相对路径补全为服务器上的完整地址
						String fileContext = "";

						fileContext = jsonObj2.getString("content");
						if (!StringUtils.isEmpty(fileContext) && !fileContext.equals("null")) { 
						    if(!fileContext.contains("http://"))
						        fileContext = "http://" + Instance().getServerIp() + ":55555/" + fileContext;
						} else
							fileContext = "";                                                 

                        String thumbnailUrl = jsonObj2.getString("thumbnailUrl");
						if (StringUtils.isEmpty(thumbnailUrl))
							thumbnailUrl = "";
						else {
                            if(!thumbnailUrl.contains("http://"))
                                thumbnailUrl = "http://" + Instance().getServerIp() + ":55555/" + thumbnailUrl;
                        }

						String fileName = jsonObj2.getString("name");
						long fileSize = Long.parseLong(jsonObj2.getString("size"));
						// ImageMessageBody takes the thumbnail first and the content second.
						// VideoMessageBody below takes them in the opposite order.
						ImageMessageBody imgBody = new ImageMessageBody(thumbnailUrl, fileContext, fileName, fileSize);
						message.addBody(imgBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("VIDEO")) {
						message = Message.createReceiveMessage(Type.VIDEO);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);
						
						// 相对路径补全为服务器上的完整地址
						String fileContext = "";

						fileContext = jsonObj2.getString("content");
						if (!StringUtils.isEmpty(fileContext) && !fileContext.equals("null")) { 
                            if(!fileContext.contains("http://"))
                                fileContext = "http://" + Instance().getServerIp() + ":55555/" + fileContext;
                        } else
							fileContext = "";                                                 

                        String thumbnailUrl = jsonObj2.getString("thumbnailUrl");
						if (StringUtils.isEmpty(thumbnailUrl))
							thumbnailUrl = "";
						else {
                            if(!thumbnailUrl.contains("http://"))
                                thumbnailUrl = "http://" + Instance().getServerIp() + ":55555/" + thumbnailUrl;
                        }

						String fileName = jsonObj2.getString("name");
						long fileSize = Long.parseLong(jsonObj2.getString("size"));
						
						VideoMessageBody videoBody = new VideoMessageBody(fileContext, thumbnailUrl, fileName, fileSize);
						message.addBody(videoBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("VOICE")) {
						message = Message.createReceiveMessage(Type.VOICE);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						String fileContext = "";
						fileContext = jsonObj2.getString("content");
						if (!StringUtils.isEmpty(fileContext) && !fileContext.equals("null")) { 
                            if(!fileContext.contains("http://"))
                                fileContext = "http://" + Instance().getServerIp() + ":55555/" + fileContext;
                        } else
							fileContext = "";                                                  
                        
						String fileName = jsonObj2.getString("name");
						long fileSize = Long.parseLong(jsonObj2.getString("size"));
						int vioceLength = Integer.parseInt(jsonObj2.getString("time"));
						
						VoiceMessageBody voiceBody = new VoiceMessageBody("", fileContext, fileName, fileSize, vioceLength);
						message.addBody(voiceBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("FILE")) {
						message = Message.createReceiveMessage(Type.FILE);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);
						
						String fileContext = "";
						fileContext = jsonObj2.getString("content");
						if (!StringUtils.isEmpty(fileContext) && !fileContext.equals("null")) { 
                            if(!fileContext.contains("http://"))
                                fileContext = "http://" + Instance().getServerIp() + ":55555/" + fileContext;
                        } else
							fileContext = "";                                                 
                        
						String fileName = jsonObj2.getString("name");
						long fileSize = Long.parseLong(jsonObj2.getString("size"));
						FileMessageBody fileBody = new FileMessageBody("", fileContext, fileName, fileSize);
						message.addBody(fileBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("LOCATION")) {

						message = Message.createReceiveMessage(Type.LOCATION);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);				

						String addr = jsonObj2.getString("content");
						Double latitude = Double.parseDouble(jsonObj2.getString("latitude"));
						Double longitude = Double.parseDouble(jsonObj2.getString("longitude"));

						LocationMessageBody locBody = new LocationMessageBody(addr, latitude, longitude);
						message.addBody(locBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("VIDEOCALL")) {
						message = Message.createReceiveMessage(Type.VIDEO_CALL);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						String ZTUid = jsonObj2.getString("content");
						String opeCallType = jsonObj2.getString("opeCallType");
						String endCallTime = jsonObj2.getString("time");
						VideoCallMessageBody vidCallBody = new VideoCallMessageBody(ZTUid, opeCallType, endCallTime);
						message.addBody(vidCallBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("VOICECALL")) {
						message = Message.createReceiveMessage(Type.VOICE_CALL);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						String ZTUid = jsonObj2.getString("content");
						String opeCallType = jsonObj2.getString("opeCallType");
						String endCallTime = jsonObj2.getString("time");
						VoiceCallMessageBody vidCallBody = new VoiceCallMessageBody(
								ZTUid, opeCallType, endCallTime);
						message.addBody(vidCallBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					} else if (subType.equals("CARD")) {
						message = Message.createReceiveMessage(Type.NAMECARD);

						message.encryptType = EncryptType.values()[Integer.valueOf(encrypttype)];
						message.setMsgTime(Long.parseLong(id));
						message.setChatType(ChatType.Chat2OtherResource);

						String address = jsonObj2.getString("content");
						String nickname = "";
						try {
							nickname = jsonObj2.getString("name");

							// 名称以十六进制编码的UTF-8传输
							try {
								// Name and signature arrive as hex-encoded UTF-8. If decoding
								// fails the raw string is kept, and if the field is missing it
								// stays "".
								nickname = new String(CastUtil.hexStringToBytes(nickname),"UTF-8");
							} catch (Throwable t) {
							}
						} catch (Throwable t) {
						}

						String headUrl = jsonObj2.getString("headUrl");
						if (!StringUtils.isEmpty(headUrl) && !headUrl.equals("null")) { 
                            if(!headUrl.contains("http://"))
                                headUrl = "http://" + Instance().getServerIp() + ":55555/" + headUrl;
                        } else
							headUrl = "";                                                  

                        String sex = jsonObj2.getString("sex");
						String area = jsonObj2.getString("area");

						String signature = "";
						try {
							signature = jsonObj2.getString("signature");

							try {
								signature = new String(CastUtil.hexStringToBytes(signature),"UTF-8");
							} catch (Throwable t) {
							}
						} catch (Throwable t) {
						}

						CardMessageBody cardBody = new CardMessageBody(address, nickname, headUrl, sex, area, signature);
						message.addBody(cardBody);
						message.setFrom(fromResource);
						message.setTo(m_currentUsername);
					}

					// The ack is sent before the message is added to a conversation or reported to
					// listeners.
					Instance().ackMessage2OtherResource(message);

					// 查看终端的会话是否在内存中。
					Conversation conv = deviceConversationList.get(fromResource);
					if (conv != null)
						// 如果此终端的会话在内存中, 那么添加此终端下面对应的消息
						conv.addMessage(message);
					else {
						/**
						 * 如果会话不在内存中, 创建CONVERSATION, 然后往里面添加消息。
						 */
						Conversation con = new Conversation(fromResource, "我的电脑", ChatType.Chat2OtherResource, 0);
						con.addMessage(message);

						synchronized (deviceConversationList) {
							// 添加此终端到deviceConversationList队列中
							deviceConversationList.put(fromResource, con);
						}

						synchronized (conversationList) {
							// 添加此终端到最近会话队列里
							conversationList.put(fromResource, con);
						}
					}

					// 循环通知消息接收
					List<String> filter = FriendDBWapper.getInstance().getSetting();

					if (message != null && filter != null && !filter.contains(fromResource))
					    for (int i = 0; i < mNotifyListens.size(); i++)
						    mNotifyListens.get(i).onNewMsg(message);
				}
			}
		} catch (Throwable t) {
		}
	}
	
	/** 获取消息 */
	public List<Message> getMessageList() {
		return m_listMessage;
	}

	/* 保存消息到对应会话 */
	public void saveMessage(Message message){
		// Received messages are filed under their sender.
		String sToName = message.getFrom();
		Conversation con = getConversation(sToName, message.getChatType());
		if (con != null) { // 如果存在此会话，则在会话里面添加消息
			con.addMessage(message);
		} else { // 否则按发送者的用户信息新建会话
			User u = Instance().getUserByUserId(sToName);

			User user = null;
			if (u != null)
				user = u;

			// A conversation created here is always ChatType.Chat, keyed by the sender's id in
			// both the friend map and the recent map.
			Conversation co = new Conversation(user.getUsername(), user.getNick(), ChatType.Chat, 0);
			synchronized (chatConversationList) {
				chatConversationList.put(sToName, co);
			}

			synchronized (conversationList) {
				conversationList.put(sToName, co);
			}
			co.addMessage(message);
		}
	}
	
	/**
	 * 发送消息-------群消息(同步)
	 */
	public synchronized boolean sendMessage2Group(Message message) {
		// Status is set to INPROGRESS before the native send; the return value is the native
		// call's result only.
		message.status = Status.INPROGRESS;
		return _sendMessage2Group(m_clientPtr, message.toName, message.getContent());
	}

	/**
	 * Sends {"type":"WITHDRAW","msgid":msgTime}. The receiver parses msgid as a long time, so
	 * msgTime must be the message's numeric time. Returns false only if the JSON cannot be built.
	 */
	public boolean withdrawMessage2Group(String groupId, String msgTime) {
		String body;
		try {			
			JSONObject msgBody = new JSONObject();
			msgBody.put("type", "WITHDRAW");
			msgBody.put("msgid", msgTime);
			body = msgBody.toString();
		} catch (Throwable t) {
			return false;
		}
		return _sendMessage2Group(m_clientPtr, groupId, body);
	}
	
	//通知撤销成功的状态
	public boolean ackWithdrawMessage2Group(String groupId, String msgTime) {
		String body;
		try {			
			JSONObject msgBody = new JSONObject();
			msgBody.put("type", "WITHDRAWSUCCESS");
			msgBody.put("msgid", msgTime);
			body = msgBody.toString();
		} catch (Throwable t) {
			return false;
		}
		return _sendMessage2Group(m_clientPtr, groupId, body);
	}

}
