/*
 * Draws task rows from the copy SnapshotAdapter takes at each notifyDataSetChanged(): title,
 * content, a "start ~ end" span built with StringUtils.timeString, and progress through a format
 * string, left empty when percent is null.
 */
package com.cytenix.chatoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.TaskEntity;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.List;

/**
 * Task rows: name, content, time span and progress. The screens fill the list they handed over on a worker
 * thread (see {@link SnapshotAdapter}).
 */
public class TaskListAdapter extends SnapshotAdapter<TaskEntity> {

	public TaskListAdapter(Context context, List<TaskEntity> items) {
		super(context, items);
	}

	/**
	 * Swaps the list the snapshot is copied from; rows on screen change only at the next
	 * notifyDataSetChanged(), which copies this new list.
	 */
	public void setApplicationItems(List<TaskEntity> items) {
		this.items = items;
	}

	public List<TaskEntity> getApplicationItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.routine_item_task, parent, false);
		}
		// getItem reads the snapshot, and getView is only asked for positions below getCount,
		// which is the snapshot's size, so task is not null here.
		TaskEntity task = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_task_title)).setText(task.title);
		((TextView) convertView.findViewById(R.id.tv_task_content)).setText(task.content);
		((TextView) convertView.findViewById(R.id.tv_task_time)).setText(
				StringUtils.timeString(task.startTime) + " ~ " + StringUtils.timeString(task.endTime));
		((TextView) convertView.findViewById(R.id.tv_task_percent)).setText(
				task.percent == null ? "" : context.getString(R.string.routine_task_percent, task.percent));
		return convertView;
	}
}
