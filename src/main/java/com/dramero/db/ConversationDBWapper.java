package com.dramero.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramero.ChatSDK;
import com.dramero.ChatType;
import com.dramero.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list: one row per conversation id and chat type with its title, its count of
 * unread received messages and the time of its last message, in the SQLite file
 * <ext>/TCXLIFE/OA/<user>/<cId>/conversation.
 */
public class ConversationDBWapper {
	private static final String TABLE_NAME = "conversation";
	private static final String SQL_CREATE_TABLE = "create table if not exists conversation (id varchar(50), chatType integer, name varchar(64), unread integer, lastTime integer, primary key(id, chatType))";
	private static ConversationDBWapper instance;
	private SQLiteDatabase db;

	public static class ConversationType {
		public String id;
		public String name;
		public ChatType chatType;
		public int unread;
	}

	public static ConversationDBWapper getInstance() {
		if (instance == null) {
			instance = new ConversationDBWapper();
		}
		return instance;
	}

	/**
	 * Closes the files and forgets them, so the next user's files are opened.
	 */
	public static synchronized void clear() {
		if (instance != null) {
			DBFiles.close(instance.db);
		}
		instance = null;
	}

	private synchronized SQLiteDatabase db() {
		db = DBFiles.open(db, ChatSDK.Instance().existOrCreateDBDir(), TABLE_NAME, SQL_CREATE_TABLE);
		return db;
	}

	/**
	 * Stores the conversation with msg as its last message; a received unread message adds one to
	 * its unread count.
	 */
	public synchronized boolean updateConversation(String id, String name, Message msg) {
		SQLiteDatabase db = db();
		if (db == null) {
			return false;
		}
		try {
			String[] key = new String[] { id, String.valueOf(msg.getChatType().ordinal()) };
			int unread = 0;
			Cursor cur = db.query(TABLE_NAME, new String[] { "unread" }, "id = ? and chatType = ?", key, null, null,
					null);
			if (cur.moveToFirst()) {
				unread = cur.getInt(0);
			}
			cur.close();
			if (msg.direct == Message.Direct.RECEIVE && msg.isUnread) {
				unread++;
			}
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("chatType", msg.getChatType().ordinal());
			values.put("name", name);
			values.put("unread", unread);
			values.put("lastTime", msg.getMsgTime());
			return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Throwable e) {
			DBFiles.failed(e);
			return false;
		}
	}

	/**
	 * Sets the stored unread count, e.g. 0 once the conversation has been read.
	 */
	public boolean updateUnread(String id, ChatType type, int unread) {
		SQLiteDatabase db = db();
		if (db == null) {
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("unread", unread);
			db.update(TABLE_NAME, values, "id = ? and chatType = ?", new String[] { id, String.valueOf(type.ordinal()) });
			return true;
		} catch (Throwable e) {
			DBFiles.failed(e);
			return false;
		}
	}

	public boolean deleteConversationById(String id, ChatType type) {
		SQLiteDatabase db = db();
		if (db == null) {
			return false;
		}
		try {
			db.delete(TABLE_NAME, "id = ? and chatType = ?", new String[] { id, String.valueOf(type.ordinal()) });
			return true;
		} catch (Throwable e) {
			DBFiles.failed(e);
			return false;
		}
	}

	/**
	 * All stored conversations, the latest first.
	 */
	public List<ConversationType> getConversation() {
		List<ConversationType> list = new ArrayList<ConversationType>();
		SQLiteDatabase db = db();
		if (db == null) {
			return list;
		}
		Cursor cur = db.query(TABLE_NAME, new String[] { "id", "name", "chatType", "unread" }, null, null, null, null,
				"lastTime desc");
		while (cur.moveToNext()) {
			ConversationType type = new ConversationType();
			type.id = cur.getString(0);
			type.name = cur.getString(1);
			type.chatType = ChatType.values()[cur.getInt(2)];
			type.unread = cur.getInt(3);
			list.add(type);
		}
		cur.close();
		return list;
	}
}
