/*
 * Listener with two callbacks for refreshing unread counts, general and workflow.
 */
package com.dramero;

public interface NewSituationListener {
	/** 更新未读数信息 */
	void onUpdateUnread();

	/** 更新工作流未读数信息 */
	void onWorkFlowUpdateUnread();
}
