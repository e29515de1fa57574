package com.belremex.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Working days (Monday to Friday) counted back from today.
 */
public class BusinessDaysUtil {

	/**
	 * The day that lies the given number of working days before today (0: today), skipping Saturdays and Sundays.
	 */
	public static Date getPreviousWorkingDayFromToday(int days) {
		Calendar calendar = Calendar.getInstance();
		int left = days;
		// Holidays are not skipped. Example: 1 on a Monday gives the Friday before.
		while (left > 0) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
				left--;
			}
		}
		// The current time of day is kept; only the date moves.
		return calendar.getTime();
	}
}
