/*
 * Builds the calendar entirely in code: a bar with previous and next buttons around a month title,
 * a row of weekday names from routine_week_days, and a CalendarView grid. year and moth hold the
 * month on screen. The buttons step them, wrapping the year, and redraw through showMonth with no
 * day selected. Nothing is drawn until setAdapter runs, and showMonth needs that adapter in place
 * because CalendarView.setData asks it for every cell.
 */
package com.cytenix.chatoa.activity.calendarmanage.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytenix.chatoa.R;

import java.util.Date;
import java.util.List;

/**
 * The month calendar: a bar with the previous and next month buttons around the month's name, the week days,
 * and the month's grid. It opens on this month with today selected.
 */
public class CalendarDateView extends LinearLayout {

    private final CalendarView calendarView;
    private final TextView monthView;
    /**
     * These hold the year and 1-based month last passed to showMonth; both are 0 until setAdapter
     * runs.
     */
    private int year;
    private int moth;

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setId(R.id.calendar_previous_month);
        previous.setText(R.string.routine_previous_month);
        monthView = new TextView(context);
        monthView.setId(R.id.calendar_month);
        monthView.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setId(R.id.calendar_next_month);
        next.setText(R.string.routine_next_month);
        bar.addView(previous);
        // Zero width with weight 1 lets the title take all the space between the two buttons.
        bar.addView(monthView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next);
        addView(bar);
        LinearLayout week = new LinearLayout(context);
        for (String name : getResources().getStringArray(R.array.routine_week_days)) {
            TextView day = new TextView(context);
            day.setText(name);
            day.setGravity(Gravity.CENTER);
            // Each weekday label gets an equal share, matching the grid's seven equal columns.
            week.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week);
        calendarView = new CalendarView(context);
        addView(calendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month 1 of year Y steps back to month 12 of year Y-1, and any other month just
                // goes down by one. Passing -1 leaves no cell selected.
                showMonth(moth == 1 ? year - 1 : year, moth == 1 ? 12 : moth - 1, -1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month 12 of year Y wraps to month 1 of year Y+1.
                showMonth(moth == 12 ? year + 1 : year, moth == 12 ? 1 : moth + 1, -1);
            }
        });
    }

    public void setAdapter(CaledarAdapter adapter) {
        calendarView.setAdapter(adapter);
        // getYMD gives the month 1-based, which is the form showMonth expects.
        int[] ymd = CalendarUtil.getYMD(new Date());
        showMonth(ymd[0], ymd[1], ymd[2]);
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener onItemClickListener) {
        calendarView.setOnItemClickListener(onItemClickListener);
    }

    /** Shows a month (1-based); selectedDay is the day of it to mark, or -1. */
    private void showMonth(int year, int moth, int selectedDay) {
        this.year = year;
        this.moth = moth;
        monthView.setText(getContext().getString(R.string.routine_month_title, year, moth));
        List<CalendarBean> days = CalendarUtil.getMonthOfDayList(year, moth);
        int selected = -1;
        for (int i = 0; i < days.size(); i++) {
            // Only cells of the month itself (mothFlag 0) can match. When today is the 3rd, day 3
            // of the next month's trailing week is therefore not picked.
            if (days.get(i).mothFlag == 0 && days.get(i).day == selectedDay) {
                selected = i;
            }
        }
        // selected is an index into the 42-cell list, or -1 when selectedDay is -1.
        calendarView.setData(days, selected);
    }
}
