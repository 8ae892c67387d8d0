package com.cytenix.chatoa.activity.calendarmanage.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarUtil {

    /** {year, month (1-based), day of month} of the date. */
    public static int[] getYMD(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /** The six weeks (Sunday first) that hold the given month (1-based), with the days around it flagged. */
    public static List<CalendarBean> getMonthOfDayList(int year, int moth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, moth - 1, 1);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        List<CalendarBean> days = new ArrayList<CalendarBean>();
        for (int i = 0; i < 42; i++) {
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            days.add(new CalendarBean(y, m, calendar.get(Calendar.DAY_OF_MONTH), Integer.signum(y * 12 + m - (year * 12 + moth))));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
