package com.dramero;

/**
 * What a search screen looks for. Screens pass the ordinal as the "searchType" extra, and the
 * search screen prefills its text by ordinal: 5 and 6 from the "content" extra (the history
 * searches inside one conversation, sent with the text found), 8 from the "userId" extra (the
 * work-circle search, sent with the text typed in the contact list). SEARCH_ROOM_HISTORY keeps
 * that place; no screen sends it.
 */
public enum SearchType {
	SEARCH_CONTACT, SEARCH_GROUP, SEARCH_AllHISTORY, SEARCH_NEWFRIEND, SEARCH_ALL,
	SEARCH_FRIEND_HISTORY, SEARCH_GROUP_HISTORY, SEARCH_ROOM_HISTORY, SEARCH_WORKRING
}
