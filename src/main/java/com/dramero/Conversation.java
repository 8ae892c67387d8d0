/*
 * Keeps one chat's messages in an in-memory list and mirrors each change into the record store
 * through ChatRecordWapper. Chat and Chat2OtherResource use the private-record calls keyed by
 * userId, and GroupChat uses the group variants. Adding a message also refreshes the conversation
 * summary through ConversationDBWapper, and addMessageAndSend first hands the message to ChatSDK.
 * Store failures are caught and dropped, so the list still changes when persisting fails. Paging
 * methods pull records from the store into the head of the list.
 */
package com.dramero;

import com.dramero.db.ChatRecordWapper;
import com.dramero.db.ConversationDBWapper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	String name;
	String userId;
	ChatType type;

	/**
	 * New messages are appended at the end and paged records are inserted at the head.
	 * getLastMessage treats the last element as the latest.
	 */
	private List<Message> messageList;
	/**
	 * Only the constructor and setUnreadMsgCount change this; adding or removing messages leaves
	 * it as it is.
	 */
	int unread;

	public Conversation(String userId, String name, ChatType type, int unread) {
		this.userId = userId;
		this.name = name;
		this.type = type;

		messageList = new ArrayList<Message>();

		this.unread = unread;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return name;
	}

	public int getMsgCount() {
		return messageList.size();
	}

	/**
	 * The list is updated before any store call, so an exception from the store still leaves the
	 * message in memory. updateConversation runs for every type, including types with no record
	 * call.
	 */
	public void addMessage(Message message) {
		messageList.add(message);

		try {
			if (type == ChatType.Chat) {
				ChatRecordWapper.getInstance().insertRecordByUserName(userId, message);
			}
			if (type == ChatType.Chat2OtherResource) {
				ChatRecordWapper.getInstance().insertRecordByUserName(userId, message);
			} else if (type == ChatType.GroupChat) {
				ChatRecordWapper.getInstance().insertGroupRecordByUserName(userId, message);
			}

			ConversationDBWapper.getInstance().updateConversation(userId, name, message);
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike addMessage, this passes the message to ChatSDK.sendMessage with a null second
	 * argument before storing it.
	 */
	public void addMessageAndSend(Message message) {
		messageList.add(message);

		ChatSDK.Instance().sendMessage(message, null);

		try {
			if (type == ChatType.Chat) {
				ChatRecordWapper.getInstance().insertRecordByUserName(userId, message);
			} else if (type == ChatType.Chat2OtherResource) {
				ChatRecordWapper.getInstance().insertRecordByUserName(userId, message);
			} else if (type == ChatType.GroupChat) {
				ChatRecordWapper.getInstance().insertGroupRecordByUserName(userId, message);
			}

			ConversationDBWapper.getInstance().updateConversation(userId, name, message);
		} catch (Exception e) {
		}
	}

	public List<Message> getAllMessages() {
		return messageList;
	}

	/**
	 * Counts come from the record store, not the list, so the result can differ from getMsgCount
	 * when only part of the history is loaded. It returns 0 for other types or on any exception.
	 */
	public long getMessageCount() {
		try {
			if (type == ChatType.Chat) {
				return ChatRecordWapper.getInstance().getRecordsCount(userId, false);
			} else if (type == ChatType.Chat2OtherResource) {
				return ChatRecordWapper.getInstance().getRecordsCount(userId, false);
			} else if (type == ChatType.GroupChat) {
				return ChatRecordWapper.getInstance().getRecordsCount(userId, true);
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public Message getMessage(int index) {
		return messageList.get(index);
	}

	/**
	 * Linear scan that returns the first message whose id matches, or null when none does.
	 */
	public Message getMessage(String msgId) {
		for (Message msg : messageList) {
			if (msg.getMsgId().equals(msgId)) {
				return msg;
			}
		}
		return null;
	}

	/**
	 * Needs an exact millisecond-level match on getMsgTime; returns the first such message or
	 * null.
	 */
	public Message getMessageByTime(long msgTime) {
		for (Message msg : messageList) {
			if (msg.getMsgTime() == msgTime) {
				return msg;
			}
		}
		return null;
	}

	public void removeMessage(String msgId) {
		for (Message msg : messageList) {
			if (msg.getMsgId().equals(msgId)) {
				// The break right after remove is required: continuing the for-each loop after a
				// structural change would throw ConcurrentModificationException. Only the first
				// match leaves memory, while the store call below runs by id whether or not a
				// match was found.
				messageList.remove(msg);
				break;
			}
		}

		try {
			if (type == ChatType.Chat) {
				ChatRecordWapper.getInstance().deleteRecordsByMessageId(userId, msgId);
			} else if (type == ChatType.Chat2OtherResource) {
				ChatRecordWapper.getInstance().deleteRecordsByMessageId(userId, msgId);
			} else if (type == ChatType.GroupChat) {
				ChatRecordWapper.getInstance().deleteGroupRecordsByMessageId(userId, msgId);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Marks the in-memory copy by setting isWithdraw rather than removing it, then asks the store
	 * to mark the stored record the same way.
	 */
	public void withdrawMessage(String msgId) {
		for (Message msg : messageList) {
			if (msg.getMsgId().equals(msgId)) {
				msg.isWithdraw = true;
				break;
			}
		}

		try {
			if (type == ChatType.Chat) {
				ChatRecordWapper.getInstance().withdrawRecordsByMessageId(userId, msgId);
			} else if (type == ChatType.Chat2OtherResource) {
				ChatRecordWapper.getInstance().withdrawRecordsByMessageId(userId, msgId);
			} else if (type == ChatType.GroupChat) {
				ChatRecordWapper.getInstance().withdrawGroupRecordsByMessageId(userId, msgId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears memory first; if the store call fails, the stored history stays while the list is
	 * empty.
	 */
	public void removeAllMessage() {
		messageList.clear();

		try {
			if (type == ChatType.Chat) {
				ChatRecordWapper.getInstance().deleteRecordsByUserName(userId);
			} else if (type == ChatType.Chat2OtherResource) {
				ChatRecordWapper.getInstance().deleteRecordsByUserName(userId);
			} else if (type == ChatType.GroupChat) {
				ChatRecordWapper.getInstance().deleteRecordsByGroupName(userId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same store-backed count as getMessageCount.
	 */
	public long getAllMsgCount() {
		try {
			if (type == ChatType.Chat) {
				return ChatRecordWapper.getInstance().getRecordsCount(userId, false);
			} else if (type == ChatType.Chat2OtherResource) {
				return ChatRecordWapper.getInstance().getRecordsCount(userId, false);
			} else if (type == ChatType.GroupChat) {
				return ChatRecordWapper.getInstance().getRecordsCount(userId, true);
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public int getUnreadMsgCount() {
		return unread;
	}

	public void setUnreadMsgCount(int count) {
		this.unread = count;
	}

	/**
	 * Private-record paging. For a loaded batch [a, b, c], each element goes to index 0 in turn,
	 * so the list becomes [c, b, a, …previous]. The batch is returned in store order.
	 */
	public List<Message> loadMoreMsgFromDB(String currMsgCreateTime, int pageSize) {
		List<Message> msgList = new ArrayList<>();
		try {
			msgList = ChatRecordWapper.getInstance().getRecordsByTime(userId, currMsgCreateTime, pageSize);
			for (Message m : msgList) {
				messageList.add(0, m);
			}
		} catch (Exception e) {
		}

		return msgList;
	}

	public List<Message> loadMoreMsgFromDB(String currMsgCreateTime) {
		List<Message> msgList = new ArrayList<>();
		try {
			msgList = ChatRecordWapper.getInstance().getRecordsByTime(userId, currMsgCreateTime);
		} catch (Exception e) {
		}
		// Replaces the whole list with the loaded records instead of prepending. If the store call
		// fails, the list becomes empty.
		messageList = msgList;
		return msgList;
	}

	/**
	 * Group-record version of the paged load with the same head-insertion order. The exception is
	 * caught before the loop, so a failed fetch leaves the list unchanged.
	 */
	public List<Message> loadMoreGroupMsgFromDB(String currMsgCreateTime, int pageSize) {
		List<Message> msgList = new ArrayList<>();
		try {
			msgList = ChatRecordWapper.getInstance().getGroupRecordsByTime(userId, currMsgCreateTime, pageSize);
		} catch (Exception e) {
		}
		for (Message m : msgList) {
			messageList.add(0, m);
		}
		return msgList;
	}

	public List<Message> loadMoreGroupMsgFromDB(String currMsgCreateTime) {
		List<Message> msgList = new ArrayList<>();
		try {
			msgList = ChatRecordWapper.getInstance().getGroupRecordsByTime(userId, currMsgCreateTime);
		} catch (Exception e) {
		}
		// Replaces the list as the private-record variant does, emptying it on failure.
		messageList = msgList;
		return msgList;
	}

	public ChatType getType() {
		return type;
	}

	/**
	 * With messages in memory, the last element is returned without touching the store. Otherwise
	 * the last record is fetched, with GroupChat and any other type using the group call. The
	 * records are prepended to the list, and the first fetched record is returned, or null when
	 * nothing was found.
	 */
	public Message getLastMessage() {
		if (messageList.size() > 0) {
			return messageList.get(messageList.size() - 1);
		} else {
			List<Message> msgList = new ArrayList<>();
			try {
				if (type == ChatType.Chat) {
					msgList = ChatRecordWapper.getInstance().getLastRecord(userId);
				} else if (type == ChatType.Chat2OtherResource) {
					msgList = ChatRecordWapper.getInstance().getLastRecord(userId);
				} else {
					msgList = ChatRecordWapper.getInstance().getGroupLastRecord(userId);
				}
			} catch (Exception e) {
			}
			for (Message m : msgList) {
				messageList.add(0, m);
			}
			if (msgList != null && msgList.size() > 0) {
				return msgList.get(0);
			} else
				return null;
		}
	}
}
