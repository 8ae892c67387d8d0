package com.cytenix.chatoa.activity.calendarmanage.calendar;

/** One day cell: month is 1-based; mothFlag is 0 in the month shown, -1 in the month before, 1 after. */
public class CalendarBean {
    public int year;
    public int moth;
    public int day;
    public int mothFlag;

    public CalendarBean(int year, int moth, int day, int mothFlag) {
        this.year = year;
        this.moth = moth;
        this.day = day;
        this.mothFlag = mothFlag;
    }
}
