/*
 * Runs each static data parser on a small file under src/test/resources/staticdata and checks both
 * what is kept and what is dropped. Header lines and lines with unreadable numbers or dates are
 * skipped rather than failing the parse. Contracts, securities, currencies and bhav rows come back
 * as lists, and the symbol,value file as a map to BigDecimal.
 */
package com.belremex.common.staticdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The static data parsers on small NSE masters, bhav copy and symbol,value file: readable lines become
 * objects, header lines and lines with bad numbers are skipped.
 */
class StaticDataParsersTest {

	private static final String DIR = "src/test/resources/staticdata/";

	@Test
	void parsersReadMastersBhavCopyAndValuesSkippingLinesTheyCannotRead() throws Exception {
		// Only two of the file's lines remain. Index 1 is the option, whose strike is kept as the
		// raw text 2600000 and whose expiry is a plain int.
		List<Contract> contracts = new ContractFileParser().parseContractFile(DIR + "contract.txt");
		assertEquals(2, contracts.size(), "header line and the line with a bad lot size are skipped");
		Contract option = contracts.get(1);
		assertEquals(35002, option.getToken());
		assertEquals("NIFTY", option.getOrderSymbol());
		assertEquals("2600000", option.getStrikePrice());
		assertEquals("CE", option.getOptionType());
		assertEquals(1483021800, option.getExpiry());
		assertEquals(65, option.getMinimumLotSize());
		assertEquals("NIFTY26DEC26000CE", option.getStockName());
		assertEquals(21500, option.getBasePrice());

		List<Security> securities = new SecurityFileParser().parseSecurityFile(DIR + "security.txt");
		assertEquals(2, securities.size());
		assertEquals("RELIANCE", securities.get(0).getOrderSymbol());
		assertEquals("INE002A01018", securities.get(0).getIsin());
		assertTrue(securities.get(0).isPermittedToTrade(), "flag 1 is permitted");
		assertFalse(securities.get(1).isPermittedToTrade(), "flag 0 is not");

		List<Currency> currencies = new CurrencyFileParser().parseCurrencyFile(DIR + "currency.txt");
		assertEquals(1, currencies.size());
		assertEquals("USDINR", currencies.get(0).getUnderlyingSymbol());
		assertEquals(1000, currencies.get(0).getMinimumLotSize());

		List<Bhavcopy> bhav = new BhavFileParser().parseBhavFile(DIR + "bhav.csv");
		assertEquals(2, bhav.size(), "the header line and the line with a bad date are skipped");
		assertEquals("-1", bhav.get(0).getStrikePrice(), "a future's strike 0 becomes -1");
		assertEquals("26000", bhav.get(1).getStrikePrice());
		assertEquals(262.4, bhav.get(1).getClose());
		assertEquals(6120450.0, bhav.get(1).getOi());
		// SimpleDateFormat uses the JVM's default time zone, so the dates are checked as that zone
		// renders them.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("2026-12-29", day.format(bhav.get(1).getExpiry()));
		assertEquals("2026-12-09", day.format(bhav.get(1).getBhavDate()));

		// Map.equals compares the BigDecimal values with equals, which also compares scale. So
		// 98765432 must come back with no fractional part, and 268901234.5 with one decimal place.
		Map<String, BigDecimal> values = new WplFileParser().parseFile(DIR + "mwpl.csv");
		assertEquals(Map.of("RELIANCE", new BigDecimal("268901234.5"), "TCS", new BigDecimal("98765432")), values);
	}
}
