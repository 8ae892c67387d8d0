/*
 * Adapter for the calendar entry list. Each row shows an entry's id, title, content, start and end
 * times, creator and status. It reads straight from the list given to the constructor, which the
 * activity refills in place, so the count and the items always reflect the caller's current
 * contents.
 */
package com.cytenix.chatoa.activity.calendarmanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dramero.ChatSDK;
import com.dramero.User;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.domain.CalendarEntity;
import com.cytenix.chatoa.utils.StringUtils;

import java.util.List;

public class CalendarManageAdapter extends ArrayAdapter<CalendarEntity> {
	/**
	 * The caller's own list; getCount and getItem read it directly.
	 */
	List<CalendarEntity> calendarList;
	class ViewHolder{
		TextView tvCalendarId;
		TextView tvTitle;
		TextView tvContent;
		TextView tvCreator;
		TextView tvStatus; 
		TextView tvStartTime;
		TextView tvEndTime;
	}
	public CalendarManageAdapter(Context context, List<CalendarEntity> objects) {
		super(context, 0, objects);
		this.calendarList = objects;
	}
	@Override
	public int getCount() {
		return calendarList.size();
	}
	
	@Override
	public CalendarEntity getItem(int position) {
		// Returns null instead of throwing for out-of-range positions, so callers can pass shifted
		// indexes such as position - 1.
		return position >= 0 && position < calendarList.size() ? calendarList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parentView) {
		ViewHolder currentHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.calendar_list_item, null);
		}
		// A new holder is built on every call, even for a recycled row, and replaces the view's
		// tag.
		currentHolder = new ViewHolder();
		currentHolder.tvCalendarId = (TextView) convertView.findViewById(R.id.tv_app_item_calendarid);
		currentHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_app_item_title);
		currentHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_app_item_content);
		currentHolder.tvStartTime = (TextView) convertView.findViewById(R.id.tv_app_item_starttime);
		currentHolder.tvEndTime = (TextView) convertView.findViewById(R.id.tv_app_item_endtime);
		currentHolder.tvCreator = (TextView) convertView.findViewById(R.id.tv_app_item_creator);
		currentHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_app_item_status);
		convertView.setTag(currentHolder);
		CalendarEntity calendar = getItem(index);
		// Only an index outside the list gets here; the row keeps whatever text it held before.
		if(calendar == null){
			return convertView;
		}
		currentHolder.tvStartTime.setText(StringUtils.timeString(calendar.startTime));
		currentHolder.tvEndTime.setText(StringUtils.timeString(calendar.endTime));
		currentHolder.tvTitle.setText(calendar.title);
		currentHolder.tvCalendarId.setText(String.valueOf(calendar.calendarId));
		currentHolder.tvContent.setText(calendar.content);
		// The creator shows as a nick when ChatSDK knows the user, otherwise as the raw user id.
		User creator = ChatSDK.Instance().getUserByUserId(calendar.userId);
		if(creator != null){
			currentHolder.tvCreator.setText("创建人—"+creator.getNick());
		}else{
			currentHolder.tvCreator.setText("创建人—"+calendar.userId);
		}
		// Status 2 shows as handled; every other value shows as pending.
		if(calendar.status == 2){
			currentHolder.tvStatus.setText("已处理");
		}else{
			currentHolder.tvStatus.setText("待处理");
		}
		return convertView;
	}
}
