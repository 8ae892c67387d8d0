/*
 * Fills the task detail screen from the TaskEntity in the intent, one TextView per field. People
 * fields go through names and times through StringUtils.timeString. A notification time of 0 shows
 * as blank and a null percent shows as 0. names turns a comma-separated id string into display
 * names by looking each id up through ChatSDK.
 */
package com.cytenix.chatoa.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dramero.ChatSDK;
import com.dramero.User;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.TaskEntity;
import com.cytenix.chatoa.utils.StringUtils;

/** A task's fields (extra "appItem", a TaskEntity); people are shown by nick where the contacts know them. */
public class WorkTaskDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routine_activity_task_detail);
		// The extra must be present, because every field below is read straight from task.
		TaskEntity task = (TaskEntity) getIntent().getSerializableExtra("appItem");
		((TextView) findViewById(R.id.tv_task_detail_title)).setText(task.title);
		((TextView) findViewById(R.id.tv_task_detail_content)).setText(task.content);
		((TextView) findViewById(R.id.tv_task_detail_creator)).setText(getString(R.string.routine_creator, names(task.userId)));
		((TextView) findViewById(R.id.tv_task_detail_principal)).setText(getString(R.string.routine_principal, names(task.principal)));
		((TextView) findViewById(R.id.tv_task_detail_participants)).setText(getString(R.string.routine_participants, names(task.participants)));
		((TextView) findViewById(R.id.tv_task_detail_copytos)).setText(getString(R.string.routine_copytos, names(task.copytos)));
		((TextView) findViewById(R.id.tv_task_detail_time)).setText(getString(R.string.routine_time_span,
				StringUtils.timeString(task.startTime), StringUtils.timeString(task.endTime)));
		((TextView) findViewById(R.id.tv_task_detail_notify)).setText(getString(R.string.routine_notify_time,
				task.notificationTime == 0 ? "" : StringUtils.timeString(task.notificationTime)));
		((TextView) findViewById(R.id.tv_task_detail_percent)).setText(getString(R.string.routine_percent,
				task.percent == null ? 0 : task.percent));
	}

	/** Comma-separated user ids as their nicks (or the id), joined with 、. */
	static String names(String ids) {
		StringBuilder names = new StringBuilder();
		// Empty input returns an empty string without any lookup, so the format strings show that
		// person field as blank.
		if (StringUtils.isEmpty(ids)) {
			return "";
		}
		for (String id : ids.split(",")) {
			User user = ChatSDK.Instance().getUserByUserId(id);
			// The separator is added only once a name is already there. With "u1,u2" where only u1
			// is known, the result is "Nick1、u2".
			names.append(names.length() == 0 ? "" : "、").append(user != null ? user.getNick() : id);
		}
		return names.toString();
	}
}
