package com.melnenix.android.cnr.util;

import java.util.Calendar;

/**
 * Month (0-based, as Calendar.MONTH) and year of a date given in milliseconds.
 */
public class DateUtils {

	public static int getMonth(long dateMillis) {
		return toCalendar(dateMillis).get(Calendar.MONTH);
	}

	public static int getYear(long dateMillis) {
		return toCalendar(dateMillis).get(Calendar.YEAR);
	}

	private static Calendar toCalendar(long dateMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateMillis);
		return calendar;
	}
}
