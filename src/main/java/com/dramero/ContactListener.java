package com.dramero;

import java.util.List;

/**
 * Told of friend changes: added, deleted, invitations, agreements, refusals, and a refreshed list.
 */
public interface ContactListener {
	void onContactAdded(List<String> usernames);

	void onContactDeleted(List<String> usernames);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);

	void onContactFresh();
}
