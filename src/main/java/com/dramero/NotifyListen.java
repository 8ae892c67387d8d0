package com.dramero;

/**
 * Told of received messages, changed messages of a conversation, notices and presence changes.
 */
public interface NotifyListen {
	void onNewMsg(Message message);

	void onRefreshMessages(String id, ChatType type);

	void onNewNotify(String from, String text);

	void onRefreshOnlineStatus();
}
