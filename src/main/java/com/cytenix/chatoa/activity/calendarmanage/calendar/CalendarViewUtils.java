package com.cytenix.chatoa.activity.calendarmanage.calendar;

import android.content.res.Resources;

public class CalendarViewUtils {

    /** dp to pixels on this screen. */
    public static int px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
