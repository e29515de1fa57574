package com.belremex.common.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The display converters: strike in paise to rupees (a future's -1 shows 0), amounts in lakhs,
 * premium with its sign turned, NSE expiry seconds since 1980 as a date, and back from text.
 */
class DataConvertersTest {

	@Test
	void convertersFormatStrikeLakhsPremiumAndExpiry() throws Exception {
		StrikePriceDataConverter strike = new StrikePriceDataConverter();
		// 2600000 paise is 26000 rupees.
		assertEquals("26000", strike.toString("2600000"));
		assertEquals("162.5", strike.toString(16250.0));
		assertEquals("0", strike.toString("-1"));

		// 1234567 / 100000 = 12.34567, shown with two decimals.
		assertEquals("12.35", new LakhsDataConverter().toString(1234567.0));

		PremiumConverter premium = new PremiumConverter();
		// 1250.4 is rounded to 1250 and its sign turned.
		assertEquals("-1250", premium.toString(1250.4));
		assertEquals(-1250.0, premium.fromString("1250"));

		ExpiryDataConverter expiry = new ExpiryDataConverter();
		assertEquals("29/Dec/2026", expiry.toString(1483021800));
		assertEquals("29/Dec/2026", expiry.toString("1483021800"));

		// 2.6 rounds up to a whole quantity of 3.
		assertEquals("3", new QuantityDataConverter().toString(2.6));
		assertEquals("2.60", new DoubleDataConverter().toString(2.6));
	}
}
