/*
 * Loads conf/refdata.xml and checks a future and an option by symbol and by token, lot rounding
 * and a missing token. It then runs a search with two criteria and one with none.
 */
package com.belremex.common.staticdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.belremex.common.business.RefDataField;
import com.belremex.common.event.system.SearchInstrumentRequestEvent;

/**
 * RefDataManager on the shipped ref data file: lookups by symbol and by token, and the instrument search
 * (order symbol prefix and exact option type; a request with no criteria matches nothing).
 */
class RefDataManagerTest {

	@Test
	void loadsRefDataFileAndFindsBySymbolTokenAndSearch() throws Exception {
		RefDataManager manager = new RefDataManager();
		manager.setRefDataFile("conf/refdata.xml");
		manager.init();

		RefData future = manager.getRefData("NIFTY26DECFUT");
		assertEquals(35001, future.get(int.class, RefDataField.TOKEN.value()));
		assertEquals(65, future.getLotSize());
		// 150 with a lot of 65 rounds down to two whole lots, 2 × 65 = 130.
		assertEquals(130, future.roundToLots(150));
		assertEquals("NIFTY26DEC26000CE", manager.getRefData(35002).getSymbol());
		// Token 1 is not in the file, so the lookup gives null.
		assertNull(manager.getRefData(1));

		// Only the search parameters matter to this test, so both constructor arguments are null.
		SearchInstrumentRequestEvent request = new SearchInstrumentRequestEvent(null, null);
		// Both criteria must hold: each result starts with BANK and has option type CE.
		request.setSearchParameters(Map.of(RefDataField.ORDER_SYMBOL.value(), "BANK", RefDataField.OPTION_TYPE.value(), "CE"));
		List<Map<String, Object>> found = manager.processSearchInstrumentRequestEvent(request).getInstruments();
		assertFalse(found.isEmpty());
		for (Map<String, Object> instrument : found) {
			assertTrue(((String) instrument.get(RefDataField.ORDER_SYMBOL.value())).startsWith("BANK"));
			assertEquals("CE", instrument.get(RefDataField.OPTION_TYPE.value()));
		}
		// A known instrument must be among the results, so the loop above did not pass over a list
		// of the wrong rows.
		assertTrue(found.stream().anyMatch(i -> "BANKNIFTY26DEC60000CE".equals(i.get(RefDataField.SYMBOL.value()))));

		// The same request is reused, and an empty map gives an empty list rather than every
		// instrument.
		request.setSearchParameters(Map.of());
		assertEquals(List.of(), manager.processSearchInstrumentRequestEvent(request).getInstruments());
	}
}
