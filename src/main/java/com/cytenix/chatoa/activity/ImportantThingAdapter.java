package com.cytenix.chatoa.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.ImportantThingEntity;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Important-thing rows: kind (task "1" or calendar entry "2"), title and time span. The fragment appends to
 * the list it handed over on a worker thread, so the rows drawn are a copy taken at each notifyDataSetChanged().
 */
public class ImportantThingAdapter extends BaseAdapter {

	private final Context context;
	private final List<ImportantThingEntity> items;
	private List<ImportantThingEntity> shown;

	public ImportantThingAdapter(Context context, List<ImportantThingEntity> items) {
		this.context = context;
		this.items = items;
		this.shown = new ArrayList<ImportantThingEntity>(items);
	}

	@Override
	public void notifyDataSetChanged() {
		shown = new ArrayList<ImportantThingEntity>(items);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public ImportantThingEntity getItem(int position) {
		return position >= 0 && position < shown.size() ? shown.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.routine_item_important, parent, false);
		}
		ImportantThingEntity thing = shown.get(position);
		TextView type = (TextView) convertView.findViewById(R.id.tv_important_type);
		TextView title = (TextView) convertView.findViewById(R.id.tv_important_title);
		TextView time = (TextView) convertView.findViewById(R.id.tv_important_time);
		if ("1".equals(thing.type)) {
			type.setText(R.string.routine_kind_task);
			title.setText(thing.taskEntity.title);
			time.setText(StringUtils.timeString(thing.taskEntity.startTime) + " ~ " + StringUtils.timeString(thing.taskEntity.endTime));
		} else if ("2".equals(thing.type)) {
			type.setText(R.string.routine_kind_calendar);
			title.setText(thing.calendarEntity.title);
			time.setText(StringUtils.timeString(thing.calendarEntity.startTime) + " ~ " + StringUtils.timeString(thing.calendarEntity.endTime));
		} else {
			type.setText(thing.type);
			title.setText("");
			time.setText(StringUtils.timeString(thing.createTime));
		}
		return convertView;
	}
}
