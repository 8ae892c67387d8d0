package com.cytenix.chatoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.TaskEntity;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Task rows: name, content, time span and progress. The screens fill the list they handed over on a worker
 * thread, so the rows drawn are a copy taken at each notifyDataSetChanged().
 */
public class TaskListAdapter extends BaseAdapter {

	private final Context context;
	private List<TaskEntity> items;
	private List<TaskEntity> shown;

	public TaskListAdapter(Context context, List<TaskEntity> items) {
		this.context = context;
		this.items = items;
		this.shown = new ArrayList<TaskEntity>(items);
	}

	public void setApplicationItems(List<TaskEntity> items) {
		this.items = items;
	}

	public List<TaskEntity> getApplicationItems() {
		return items;
	}

	@Override
	public void notifyDataSetChanged() {
		shown = new ArrayList<TaskEntity>(items);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public TaskEntity getItem(int position) {
		return position >= 0 && position < shown.size() ? shown.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.routine_item_task, parent, false);
		}
		TaskEntity task = shown.get(position);
		((TextView) convertView.findViewById(R.id.tv_task_title)).setText(task.title);
		((TextView) convertView.findViewById(R.id.tv_task_content)).setText(task.content);
		((TextView) convertView.findViewById(R.id.tv_task_time)).setText(
				StringUtils.timeString(task.startTime) + " ~ " + StringUtils.timeString(task.endTime));
		((TextView) convertView.findViewById(R.id.tv_task_percent)).setText(
				task.percent == null ? "" : context.getString(R.string.routine_task_percent, task.percent));
		return convertView;
	}
}
