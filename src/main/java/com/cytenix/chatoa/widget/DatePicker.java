package com.cytenix.chatoa.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The platform date picker; getMonth() is 0-based, getDay() the day of the month. */
public class DatePicker extends android.widget.DatePicker {

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getDay() {
		return getDayOfMonth();
	}
}
