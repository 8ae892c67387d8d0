package com.dramero;

/**
 * The kind of conversation a message belongs to. Screens pass the ordinal as the "chatType" extra.
 */
public enum ChatType {
	Chat, Chat2OtherResource, GroupChat, ChatRoom
}
