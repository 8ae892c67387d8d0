/*
 * Renders each important thing as a row of kind, title and time span, choosing which nested entity
 * to read from its type string. Type "1" reads taskEntity, "2" reads calendarEntity, and any other
 * type shows the raw type, an empty title and only the creation time.
 */
package com.cytenix.chatoa.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytenix.chatoa.R;
import com.cytenix.chatoa.adapter.SnapshotAdapter;
import com.cytenix.chatoa.domain.ImportantThingEntity;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.List;

/**
 * Important-thing rows: kind (task "1" or calendar entry "2"), title and time span. The fragment appends to
 * the list it handed over on a worker thread (see {@link SnapshotAdapter}).
 */
public class ImportantThingAdapter extends SnapshotAdapter<ImportantThingEntity> {

	public ImportantThingAdapter(Context context, List<ImportantThingEntity> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no recycled row; a reused row gets all three texts
		// overwritten below, so no stale text stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.routine_item_important, parent, false);
		}
		ImportantThingEntity thing = getItem(position);
		TextView type = (TextView) convertView.findViewById(R.id.tv_important_type);
		TextView title = (TextView) convertView.findViewById(R.id.tv_important_title);
		TextView time = (TextView) convertView.findViewById(R.id.tv_important_time);
		// "1".equals tolerates a null type, which falls to the last branch; type "1" needs a
		// non-null taskEntity and type "2" a non-null calendarEntity.
		if ("1".equals(thing.type)) {
			type.setText(R.string.routine_kind_task);
			title.setText(thing.taskEntity.title);
			// Both ends go through StringUtils.timeString and are joined as "start ~ end".
			time.setText(StringUtils.timeString(thing.taskEntity.startTime) + " ~ " + StringUtils.timeString(thing.taskEntity.endTime));
		} else if ("2".equals(thing.type)) {
			type.setText(R.string.routine_kind_calendar);
			title.setText(thing.calendarEntity.title);
			time.setText(StringUtils.timeString(thing.calendarEntity.startTime) + " ~ " + StringUtils.timeString(thing.calendarEntity.endTime));
		} else {
			type.setText(thing.type);
			// Cleared so that a recycled row does not keep an earlier title.
			title.setText("");
			time.setText(StringUtils.timeString(thing.createTime));
		}
		return convertView;
	}
}
