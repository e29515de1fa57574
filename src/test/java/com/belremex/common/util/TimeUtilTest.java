package com.belremex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * NSE expiries come as seconds since 1 January 1980; the contract parsers and converters format the
 * resulting Date in the local time zone and must see the exchange's day.
 */
class TimeUtilTest {

	@Test
	void expirySince1980GivesTheExchangeDayInAnyTimeZone() {
		int expiry = 1422714600; // 30 Jan 2025 14:30
		TimeZone saved = TimeZone.getDefault();
		try {
			// Kiritimati is UTC+14 and Los Angeles UTC−8 in January, so the day would shift if the
			// date depended on the zone.
			for (String zone : new String[] { "Asia/Kolkata", "Pacific/Kiritimati", "America/Los_Angeles" }) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				String shown = new SimpleDateFormat("ddMMyyyy HH:mm").format(TimeUtil.getExpirySince1980(expiry));
				assertEquals("30012025 14:30", shown, zone);
			}
		} finally {
			// The JVM-wide default is restored even when an assertion fails.
			TimeZone.setDefault(saved);
		}
	}
}
