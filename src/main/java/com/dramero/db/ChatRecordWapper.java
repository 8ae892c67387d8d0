/*
 * Writes, updates and reads stored messages, with each public method picking the friend or group
 * file and passing a where clause to a shared helper: insert, update, delete, count or query.
 * db(group) opens the needed file lazily on each call through DBFiles.open and gives null when
 * storage is missing, which the helpers turn into false, 0 or an empty list. Writes take a
 * Message's fields plus its record body. Reads rebuild Message objects column by column and then
 * parse the body JSON by its type tag. Write failures go to DBFiles.failed, which also reports a
 * full disk.
 */
package com.dramero.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dramero.CardMessageBody;
import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.FileMessageBody;
import com.dramero.Group;
import com.dramero.ImageMessageBody;
import com.dramero.LocationMessageBody;
import com.dramero.Message;
import com.dramero.MessageBody;
import com.dramero.NotifyMessageBody;
import com.dramero.SearchItem;
import com.dramero.SearchType;
import com.dramero.ShakeMessageBody;
import com.dramero.SignallingMessageBody;
import com.dramero.TextMessageBody;
import com.dramero.User;
import com.dramero.VideoCallMessageBody;
import com.dramero.VideoMessageBody;
import com.dramero.VoiceCallMessageBody;
import com.dramero.VoiceMessageBody;
import com.dramero.WorkFlowMessageBody;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The stored messages. Friend and device conversations are kept in the SQLite file
 * <user folder>/chat/chatrecord, group conversations in <user folder>/group/grouprecord; each row
 * is keyed by conversation id and message id and holds the body in its record form
 * (Message.getBody4Record, encrypted for SIMPLE). A row's state is "1" delivered, "2" read (for a
 * sent message) or withdrawn by the sender (for a received one), "-1" rejected.
 */
public class ChatRecordWapper {
	/**
	 * Shared by both tables, so friend and group rows have the same layout. The key (userId,
	 * msgId) lets a second insert of the same message replace the row instead of adding one.
	 */
	private static final String COLUMNS = " (userId varchar(50), msgId varchar(50), msgTime integer, fromName varchar(50), toName varchar(50), chatType integer, direct integer, type varchar(20), status integer, state varchar(2), withdraw integer, unread integer, encryptType integer, atUsers text, body text, primary key(userId, msgId))";
	/**
	 * Each of these is used both as the file name in the user's chat or group folder and as the
	 * table name inside that file.
	 */
	private static final String CHAT = "chatrecord";
	private static final String GROUP = "grouprecord";
	/**
	 * Process-wide singleton; clear() nulls it so the next getInstance builds one with no open
	 * handles.
	 */
	private static ChatRecordWapper instance;
	/**
	 * Open handles reused between calls; each stays null until first needed.
	 */
	private SQLiteDatabase chatDB;
	private SQLiteDatabase groupDB;

	/**
	 * Creates the shared instance on first call; the files open only when a method first needs
	 * them.
	 */
	public static ChatRecordWapper getInstance() {
		if (instance == null) {
			instance = new ChatRecordWapper();
		}
		return instance;
	}

	/**
	 * Closes the files and forgets them, so the next user's files are opened.
	 */
	public static synchronized void clear() {
		if (instance != null) {
			DBFiles.close(instance.chatDB);
			DBFiles.close(instance.groupDB);
		}
		// With the instance gone, the next db() call opens files under whatever user folder
		// ChatSDK reports at that time.
		instance = null;
	}

	/**
	 * Synchronized so two threads never open the same file at once; DBFiles.open reuses the handle
	 * unless the folder path changed or the handle was closed.
	 */
	private synchronized SQLiteDatabase db(boolean group) {
		if (group) {
			groupDB = DBFiles.open(groupDB, ChatSDK.Instance().existOrCreateDBDir(true), GROUP,
					"create table if not exists " + GROUP + COLUMNS);
			return groupDB;
		}
		chatDB = DBFiles.open(chatDB, ChatSDK.Instance().existOrCreateDBDir(false), CHAT,
				"create table if not exists " + CHAT + COLUMNS);
		return chatDB;
	}

	private static String table(boolean group) {
		return group ? GROUP : CHAT;
	}

	// ---- writing

	public boolean insertRecordByUserName(String userId, Message msg) {
		// id is the friend or device conversation the row is filed under; it becomes the userId
		// column, not the sender.
		return insert(false, userId, msg);
	}

	public boolean insertGroupRecordByUserName(String groupId, Message msg) {
		// For group rows the group id goes into the userId column.
		return insert(true, groupId, msg);
	}

	/**
	 * Builds the full row from state(msg) plus the fixed columns and replaces any row with the
	 * same conversation and message id. Enums are stored by ordinal (type by name), so reordering
	 * any of them would misread old rows.
	 */
	private boolean insert(boolean group, String id, Message msg) {
		SQLiteDatabase db = db(group);
		if (db == null) {
			return false;
		}
		try {
			ContentValues values = state(msg);
			values.put("userId", id);
			values.put("msgId", msg.getMsgId());
			values.put("msgTime", msg.getMsgTime());
			values.put("fromName", msg.getFrom());
			values.put("toName", msg.getTo());
			values.put("chatType", msg.getChatType().ordinal());
			values.put("direct", msg.direct.ordinal());
			values.put("type", msg.getType().name());
			// The withdraw column comes from isWithdraw, a flag separate from isWithdrawed, which
			// is folded into state.
			values.put("withdraw", msg.isWithdraw ? 1 : 0);
			values.put("encryptType", msg.encryptType.ordinal());
			values.put("atUsers", msg.getAtUsers());
			// True only when SQLite reports a row id; -1 means the insert did not happen.
			return db.insertWithOnConflict(table(group), null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Throwable e) {
			DBFiles.failed(e);
			return false;
		}
	}

	/**
	 * The columns a message's later changes touch: status, receipt state, unread flag and body.
	 */
	private static ContentValues state(Message msg) {
		ContentValues values = new ContentValues();
		values.put("status", msg.status.ordinal());
		// Priority is rejected, then read or withdrawn, then delivered. For example, a message
		// both delivered and read gives "2", and one with no flags gives "0"; toMessage splits "2"
		// back by direction.
		values.put("state", msg.isReject ? "-1" : (msg.isReaded || msg.isWithdrawed) ? "2" : msg.isDelivered ? "1" : "0");
		values.put("unread", msg.isUnread ? 1 : 0);
		values.put("body", msg.getBody4Record());
		return values;
	}

	public boolean updateMessage(String userId, Message msg) {
		// Rewrites only the state(msg) columns and keeps time, sender and type. A message never
		// inserted is not created here.
		return update(false, state(msg), "userId = ? and msgId = ?", userId, msg.getMsgId());
	}

	public boolean updateGroupMessage(String groupId, Message msg) {
		return update(true, state(msg), "userId = ? and msgId = ?", groupId, msg.getMsgId());
	}

	private static ContentValues state(String state) {
		ContentValues values = new ContentValues();
		values.put("state", state);
		// Any state except "-1" sets status SUCCESS, so "1" and "2" give SUCCESS and "-1" gives
		// FAIL. state must not be null, since equals is called on it.
		values.put("status", (state.equals("-1") ? Message.Status.FAIL : Message.Status.SUCCESS).ordinal());
		return values;
	}

	public boolean updateMessageStateById(String userId, String msgId, String state) {
		return update(false, state(state), "userId = ? and msgId = ?", userId, msgId);
	}

	public boolean updateMessageStateByTime(String userId, String msgTime, String state) {
		// Every row of the conversation with that time changes. The time arrives as text and is
		// compared with an integer column, which relies on SQLite's type affinity.
		return update(false, state(state), "userId = ? and msgTime = ?", userId, msgTime);
	}

	/**
	 * msgId names a sent message by its id or a received one by its time.
	 */
	public boolean updateGroupMessageState(String groupId, String msgId, String state) {
		// The same value is bound twice, so a row matches when either its id or its time equals
		// it.
		return update(true, state(state), "userId = ? and (msgId = ? or msgTime = ?)", groupId, msgId, msgId);
	}

	public boolean withdrawRecordsByMessageId(String userId, String msgId) {
		ContentValues values = new ContentValues();
		// Sets only the withdraw flag; state and body stay as they were.
		values.put("withdraw", 1);
		return update(false, values, "userId = ? and msgId = ?", userId, msgId);
	}

	public boolean withdrawGroupRecordsByMessageId(String groupId, String msgId) {
		ContentValues values = new ContentValues();
		values.put("withdraw", 1);
		return update(true, values, "userId = ? and msgId = ?", groupId, msgId);
	}

	/**
	 * Returns true whenever the statement runs, even if no row matched. Only a missing file or a
	 * SQLite error gives false.
	 */
	private boolean update(boolean group, ContentValues values, String where, String... args) {
		SQLiteDatabase db = db(group);
		if (db == null) {
			return false;
		}
		try {
			db.update(table(group), values, where, args);
			return true;
		} catch (Throwable e) {
			DBFiles.failed(e);
			return false;
		}
	}

	public boolean deleteRecordsByMessageId(String userId, String msgId) {
		return delete(false, "userId = ? and msgId = ?", userId, msgId);
	}

	public boolean deleteGroupRecordsByMessageId(String groupId, String msgId) {
		return delete(true, "userId = ? and msgId = ?", groupId, msgId);
	}

	/**
	 * Removes every stored message of the conversation; the conversation list's row is not touched
	 * here.
	 */
	public boolean deleteRecordsByUserName(String userId) {
		return delete(false, "userId = ?", userId);
	}

	/**
	 * Deletes all rows of one group from the group file.
	 */
	public boolean deleteRecordsByGroupName(String groupId) {
		return delete(true, "userId = ?", groupId);
	}

	/**
	 * Like update, true means the statement ran, not that a row was removed.
	 */
	private boolean delete(boolean group, String where, String... args) {
		SQLiteDatabase db = db(group);
		if (db == null) {
			return false;
		}
		try {
			db.delete(table(group), where, args);
			return true;
		} catch (Throwable e) {
			DBFiles.failed(e);
			return false;
		}
	}

	// ---- reading

	/**
	 * Whether a message received from userId with this id (its sender's time) is stored.
	 */
	public boolean isExitReceiveMessage(String userId, String msgId) {
		// direct is bound as the text of the RECEIVE ordinal, so a sent row with the same time
		// does not count.
		return count(false, "userId = ? and msgTime = ? and direct = ?", userId, msgId,
				String.valueOf(Message.Direct.RECEIVE.ordinal())) > 0;
	}

	public boolean isExitReceiveGroupMessage(String groupId, String from, String msgId) {
		// Matched by sender name plus time, with no direction test, so any row from that sender at
		// that time counts.
		return count(true, "userId = ? and fromName = ? and msgTime = ?", groupId, from, msgId) > 0;
	}

	/**
	 * Counts every message of the conversation, sent and received.
	 */
	public long getRecordsCount(String id, boolean isGroup) {
		return count(isGroup, "userId = ?", id);
	}

	/**
	 * queryNumEntries runs a count with the where clause. Unlike the writers, this catches
	 * nothing, so a SQLite error reaches the caller.
	 */
	private long count(boolean group, String where, String... args) {
		SQLiteDatabase db = db(group);
		if (db == null) {
			return 0;
		}
		return DatabaseUtils.queryNumEntries(db, table(group), where, args);
	}

	/**
	 * Up to pageSize messages older than time (ms as text; "" means now), the newest first.
	 */
	public List<Message> getRecordsByTime(String id, String time, int pageSize) {
		// pageSize is passed as the SQL limit text. With time "", before() supplies
		// Long.MAX_VALUE, so getRecordsByTime(id, "", 20) returns the 20 newest rows. A later page
		// passes the oldest time already shown.
		return query(false, "userId = ? and msgTime < ?", "msgTime desc", String.valueOf(pageSize), id, before(time));
	}

	/**
	 * The messages from time on, oldest first.
	 */
	public List<Message> getRecordsByTime(String id, String time) {
		// time has no default here, unlike the paged form, and there is no limit.
		return query(false, "userId = ? and msgTime >= ?", "msgTime asc", null, id, time);
	}

	public List<Message> getGroupRecordsByTime(String id, String time, int pageSize) {
		return query(true, "userId = ? and msgTime < ?", "msgTime desc", String.valueOf(pageSize), id, before(time));
	}

	public List<Message> getGroupRecordsByTime(String id, String time) {
		return query(true, "userId = ? and msgTime >= ?", "msgTime asc", null, id, time);
	}

	/**
	 * Long.MAX_VALUE lies above any stored time, so the less-than test keeps every row.
	 */
	private static String before(String time) {
		return (time == null || time.isEmpty()) ? String.valueOf(Long.MAX_VALUE) : time;
	}

	/**
	 * The last message, alone in the list.
	 */
	public List<Message> getLastRecord(String id) {
		return query(false, "userId = ?", "msgTime desc", "1", id);
	}

	/**
	 * Empty list when the group has no rows.
	 */
	public List<Message> getGroupLastRecord(String id) {
		return query(true, "userId = ?", "msgTime desc", "1", id);
	}

	/**
	 * The text messages of one friend conversation that contain content, oldest first.
	 */
	public List<Message> getRecordsByAllContent(String userId, String content) {
		// Filtering runs in Java after loading every text row of the conversation, so content is a
		// plain case-sensitive substring with no SQL wildcards. A null content throws in contains.
		return matching(query(false, "userId = ? and type = ?", "msgTime asc", null, userId, Message.Type.TXT.name()),
				content);
	}

	/**
	 * Same search over one group's text rows.
	 */
	public List<Message> getGroupRecordsByAllContent(String groupId, String content) {
		return matching(query(true, "userId = ? and type = ?", "msgTime asc", null, groupId, Message.Type.TXT.name()),
				content);
	}

	/**
	 * One row per friend conversation with text messages containing content.
	 */
	public List<SearchItem> getRecordsByAllContent(String content) {
		// Loads the text rows of every friend conversation oldest first. byConversation therefore
		// orders conversations by their earliest match, and each list ends with its latest match.
		List<Message> found = matching(query(false, "type = ?", "msgTime asc", null, Message.Type.TXT.name()), content);
		List<SearchItem> items = new ArrayList<SearchItem>();
		for (Map.Entry<String, List<Message>> entry : byConversation(found).entrySet()) {
			SearchItem item = summary(SearchType.SEARCH_FRIEND_HISTORY, entry.getValue());
			// An unknown user falls back to the raw id as the name and "" as the avatar.
			User user = ChatSDK.Instance().getUserByUserId(entry.getKey());
			item.setUserId(entry.getKey());
			item.setUserName(user != null ? user.getNick() : entry.getKey());
			item.setHeadUrl(user != null ? user.getAvatar() : "");
			items.add(item);
		}
		return items;
	}

	/**
	 * One row per group with text messages containing content.
	 */
	public List<SearchItem> getGroupRecordsByAllContent(String content) {
		List<Message> found = matching(query(true, "type = ?", "msgTime asc", null, Message.Type.TXT.name()), content);
		List<SearchItem> items = new ArrayList<SearchItem>();
		for (Map.Entry<String, List<Message>> entry : byConversation(found).entrySet()) {
			SearchItem item = summary(SearchType.SEARCH_GROUP_HISTORY, entry.getValue());
			// Group titles come from the group map keyed by id; a missing group shows its id.
			Group group = ChatSDK.Instance().getAllGroups().get(entry.getKey());
			item.setUserId(entry.getKey());
			item.setUserName(group != null ? group.getGroupName() : entry.getKey());
			item.setHeadUrl(group != null ? group.getGroupPicUrl() : "");
			items.add(item);
		}
		return items;
	}

	/**
	 * Groups by getUserName, which toMessage sets from the row's userId, that is, the conversation
	 * id, not the sender. LinkedHashMap keeps first-seen order.
	 */
	private static Map<String, List<Message>> byConversation(List<Message> messages) {
		Map<String, List<Message>> map = new LinkedHashMap<String, List<Message>>();
		for (Message m : messages) {
			if (!map.containsKey(m.getUserName())) {
				map.put(m.getUserName(), new ArrayList<Message>());
			}
			map.get(m.getUserName()).add(m);
		}
		return map;
	}

	/**
	 * Takes the time from the last message, the newest given ascending order. One match shows its
	 * text, while three matches show "3条相关的聊天记录". The list is never empty, since byConversation
	 * only makes non-empty lists.
	 */
	private static SearchItem summary(SearchType type, List<Message> messages) {
		SearchItem item = new SearchItem(type);
		Message last = messages.get(messages.size() - 1);
		item.setTime(String.valueOf(last.getMsgTime()));
		item.setDesc(messages.size() == 1 ? ((TextMessageBody) last.getBody()).getMessage()
				: messages.size() + "条相关的聊天记录");
		return item;
	}

	/**
	 * Callers pass only rows queried with type TXT, which is what the cast relies on. A null text
	 * is skipped, never matched.
	 */
	private static List<Message> matching(List<Message> messages, String content) {
		List<Message> found = new ArrayList<Message>();
		for (Message m : messages) {
			String text = ((TextMessageBody) m.getBody()).getMessage();
			if (text != null && text.contains(content)) {
				found.add(m);
			}
		}
		return found;
	}

	/**
	 * A row that fails to rebuild is printed and dropped, so one bad row does not lose the rest. A
	 * page can therefore hold fewer than limit messages.
	 */
	private List<Message> query(boolean group, String where, String order, String limit, String... args) {
		List<Message> list = new ArrayList<Message>();
		SQLiteDatabase db = db(group);
		if (db == null) {
			return list;
		}
		// This column order fixes the indexes toMessage reads, from 0 userId to 14 body; change
		// both together.
		Cursor cur = db.query(table(group), new String[] { "userId", "msgId", "msgTime", "fromName", "toName",
				"chatType", "direct", "type", "status", "state", "withdraw", "unread", "encryptType", "atUsers", "body" },
				where, args, null, null, order, limit);
		while (cur.moveToNext()) {
			try {
				list.add(toMessage(cur, group));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		cur.close();
		return list;
	}

	/**
	 * Rebuilds a stored message. Its status is set before the body, so a stored voice or video
	 * does not start downloading again.
	 */
	private static Message toMessage(Cursor cur, boolean group) throws Exception {
		// Direction, chat type, status and encryption are read by ordinal, the same way insert
		// wrote them.
		Message.Direct direct = Message.Direct.values()[cur.getInt(6)];
		Message.Type type = Message.Type.valueOf(cur.getString(7));
		// The stored direction picks the send or receive factory.
		Message msg = direct == Message.Direct.SEND ? Message.createSendMessage(type)
				: Message.createReceiveMessage(type);
		msg.setUserName(cur.getString(0));
		msg.setMsgId(cur.getString(1));
		msg.setMsgTime(cur.getLong(2));
		msg.setFrom(cur.getString(3));
		msg.setTo(cur.getString(4));
		// Group rows always get GroupChat, whatever their stored chatType.
		msg.setChatType(group ? ChatType.GroupChat : ChatType.values()[cur.getInt(5)]);
		msg.status = Message.Status.values()[cur.getInt(8)];
		String state = cur.getString(9);
		// Reverses state(msg): "2" is read for SEND and withdrawn for RECEIVE, and read implies
		// delivered, so a sent "2" sets both isReaded and isDelivered.
		msg.isReaded = "2".equals(state) && direct == Message.Direct.SEND;
		msg.isDelivered = "1".equals(state) || msg.isReaded;
		msg.isWithdrawed = "2".equals(state) && direct == Message.Direct.RECEIVE;
		msg.isReject = "-1".equals(state);
		msg.isWithdraw = cur.getInt(10) == 1;
		msg.isUnread = cur.getInt(11) == 1;
		msg.encryptType = Message.EncryptType.values()[cur.getInt(12)];
		msg.setAtUsers(cur.getString(13));
		String record = cur.getString(14);
		// A null or empty body leaves the message without one.
		if (record != null && !record.isEmpty()) {
			if (msg.encryptType == Message.EncryptType.SIMPLE) {
				// SIMPLE rows hold encrypted text, which must be decrypted before JSON parsing.
				record = ChatSDK.Instance().decryptMessage(record);
			}
			MessageBody body = toBody(new JSONObject(record));
			if (body != null) {
				// The status read from the row is held across addBody and put back, so the stored
				// value wins whatever addBody does.
				Message.Status status = msg.status;
				msg.addBody(body);
				msg.status = status;
			}
		}
		return msg;
	}

	/**
	 * Picks the body class by the record's type tag; an unknown tag gives null and the message
	 * keeps no body. Numeric fields such as size are read as strings and parsed, so a missing or
	 * non-numeric one throws, and query drops that row.
	 */
	private static MessageBody toBody(JSONObject json) throws Exception {
		String type = json.getString("type");
		if (type.equals("TEXT")) {
			// The null fallback keeps a missing text as null rather than "".
			return new TextMessageBody(json.optString("content", null));
		} else if (type.equals("SHAKE")) {
			return new ShakeMessageBody();
		} else if (type.equals("NOTIFY")) {
			return new NotifyMessageBody(json.optString("content", null));
		} else if (type.equals("CARD")) {
			return new CardMessageBody(json.optString("content"), json.optString("name"), json.optString("headUrl"),
					json.optString("sex"), json.optString("area"), json.optString("signature"));
		} else if (type.equals("FILE")) {
			return new FileMessageBody(json.optString("localUrl"), json.optString("content"), json.optString("name"),
					Long.parseLong(json.getString("size")));
		} else if (type.equals("IMAGE")) {
			return new ImageMessageBody(json.optString("localUrl"), json.optString("content"),
					json.optString("localThumbnailUrl"), json.optString("thumbnailUrl"), json.optString("name"),
					Long.parseLong(json.getString("size")));
		} else if (type.equals("VOICE")) {
			return new VoiceMessageBody(json.optString("localUrl"), json.optString("content"), json.optString("name"),
					Long.parseLong(json.getString("size")), Integer.parseInt(json.getString("time")));
		} else if (type.equals("VIDEO")) {
			VideoMessageBody video = new VideoMessageBody(json.optString("content"), json.optString("thumbnailUrl"),
					json.optString("name"), Long.parseLong(json.getString("size")));
			video.setLocalUrl(json.optString("localUrl"));
			return video;
		} else if (type.equals("LOCATION")) {
			return new LocationMessageBody(json.optString("content"), Double.parseDouble(json.getString("latitude")),
					Double.parseDouble(json.getString("longitude")));
		} else if (type.equals("VIDEOCALL")) {
			return new VideoCallMessageBody(json.optString("content"), json.optString("opeCallType"),
					json.optString("time"));
		} else if (type.equals("VOICECALL")) {
			return new VoiceCallMessageBody(json.optString("content"), json.optString("opeCallType"),
					json.optString("time"));
		} else if (type.equals("SIGNALLING")) {
			// The signalling enums are stored by ordinal, so their order must stay as it was when
			// the row was written.
			return new SignallingMessageBody(json.optString("streamUrl"),
					SignallingMessageBody.SIGNALLING_TYPE.values()[json.getInt("signallingType")],
					SignallingMessageBody.SIGNALLING_CONTROL_TYPE.values()[json.getInt("signallingControlType")]);
		} else if (type.equals("WORKFLOW")) {
			// content holds the payload's JSON text, which is parsed back into an object and
			// marked received.
			return new WorkFlowMessageBody(new JSONObject(json.getString("content")), true);
		}
		return null;
	}
}
