/*
 * Connects the four @Bind fields of CalendarManageActivity to their views. bind looks up each id
 * in the source, requires it to exist and casts it to the field's type. unbind sets the same
 * fields back to null.
 */
package com.cytenix.chatoa.activity.calendarmanage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wr.ui.CustomListView;
import com.cytenix.chatoa.R;
import com.cytenix.chatoa.activity.calendarmanage.calendar.CalendarDateView;

public class CalendarManageActivity$$ViewBinder<T extends com.cytenix.chatoa.activity.calendarmanage.CalendarManageActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws when the layout lacks an id, so the layout must contain all four
     * ids. The quoted text names the field in that error.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.calendarDateView, "field 'mCalendarDateView'");
        target.mCalendarDateView = (CalendarDateView) finder.castView(view, R.id.calendarDateView, "field 'mCalendarDateView'");
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = (CustomListView) finder.castView(view, R.id.list, "field 'mList'");
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.iv_new_calendar, "field 'calendarAddImageView'");
        target.calendarAddImageView = (ImageView) finder.castView(view, R.id.iv_new_calendar, "field 'calendarAddImageView'");
    }

    /**
     * After this the fields are null, so the activity must not use them until bind runs again.
     */
    @Override public void unbind(T target) {
        target.mCalendarDateView = null;
        target.mList = null;
        target.mTitle = null;
        target.calendarAddImageView = null;
    }
}
