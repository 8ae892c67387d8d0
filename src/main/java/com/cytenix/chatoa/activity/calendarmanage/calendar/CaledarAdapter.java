package com.cytenix.chatoa.activity.calendarmanage.calendar;

import android.view.View;
import android.view.ViewGroup;

/** Makes the view of one day cell of the month grid; convertView is the cell's earlier view or null. */
public interface CaledarAdapter {
    View getView(View convertView, ViewGroup parentView, CalendarBean bean);
}
