/*
 * Shows the fields of one calendar entry passed in the intent. Creator names come from
 * WorkTaskDetailActivity.names and times from StringUtils.timeString. A notification time of 0
 * shows as empty, and status 2 reads 已处理 while any other value reads 待处理.
 */
package com.cytenix.chatoa.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.CalendarEntity;
import com.cytenix.chatoa.utils.StringUtils;

/** A calendar entry's fields (extra "appItem", a CalendarEntity); status 2 is 已处理, as in the day's list. */
public class CalendarDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routine_activity_calendar_detail);
		// Requires the extra "appItem" holding a CalendarEntity; without it calendar is null and
		// the field reads below throw.
		CalendarEntity calendar = (CalendarEntity) getIntent().getSerializableExtra("appItem");
		((TextView) findViewById(R.id.tv_calendar_detail_title)).setText(calendar.title);
		((TextView) findViewById(R.id.tv_calendar_detail_content)).setText(calendar.content);
		((TextView) findViewById(R.id.tv_calendar_detail_creator)).setText(getString(R.string.routine_creator,
				WorkTaskDetailActivity.names(calendar.userId)));
		((TextView) findViewById(R.id.tv_calendar_detail_time)).setText(getString(R.string.routine_time_span,
				StringUtils.timeString(calendar.startTime), StringUtils.timeString(calendar.endTime)));
		((TextView) findViewById(R.id.tv_calendar_detail_notify)).setText(getString(R.string.routine_notify_time,
				calendar.notificationTime == 0 ? "" : StringUtils.timeString(calendar.notificationTime)));
		((TextView) findViewById(R.id.tv_calendar_detail_status)).setText(calendar.status == 2 ? "已处理" : "待处理");
	}
}
