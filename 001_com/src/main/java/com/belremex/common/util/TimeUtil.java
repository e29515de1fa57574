package com.belremex.common.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Conversions of NSE times, given in seconds since 1 January 1980 00:00.
 */
public class TimeUtil {
	private static final LocalDateTime NSE_EPOCH = LocalDateTime.of(1980, 1, 1, 0, 0);

	/**
	 * The date of an NSE time (seconds since 1 January 1980). The seconds count on the exchange's
	 * wall clock, so the result shows the same day and time when formatted in the local time zone.
	 */
	public static Date getExpirySince1980(int seconds) {
		// Example: 86400 seconds gives 2 January 1980 00:00 in the local time zone.
		return Date.from(NSE_EPOCH.plusSeconds(seconds).atZone(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * Time from now until an NSE expiry: in days, or in years when inYears is set.
	 */
	public static double getTimeToExpire(int expiry, boolean inYears) {
		// Negative once the expiry has passed; 86400000 ms make one day.
		double days = (getExpirySince1980(expiry).getTime() - System.currentTimeMillis()) / 86400000.0;
		// A year is taken as 365 days.
		return inYears ? days / 365 : days;
	}
}
