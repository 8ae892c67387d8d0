package com.cytenix.chatoa.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * Parses text such as "2024-03-05 08:30" with the pattern "yyyy-MM-dd HH:mm". Text that does
	 * not fit the pattern gives null.
	 */
	public static Date StringToDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (Exception e) {
			return null;
		}
	}
}
