/*
 * Loads the ref data, adds a future, an option and the future again, and checks the copied fields
 * and that the second add of the future returns the same item with no second greeks entry. It then
 * looks up two error codes.
 */
package com.belremex.common.watchlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.belremex.common.downstream.ErrorCodeMapping;
import com.belremex.common.staticdata.RefDataManager;

/**
 * WatchlistData adds items from the ref data (system greeks once per future, none for options);
 * ErrorCodeMapping describes NSE error codes.
 */
class WatchlistDataTest {

	@Test
	void addsItemsFromRefDataAndDescribesErrorCodes() throws Exception {
		RefDataManager refDataManager = new RefDataManager();
		refDataManager.setRefDataFile("conf/refdata.xml");
		refDataManager.init();
		WatchlistData watchlist = new WatchlistData();

		// The third argument becomes yesterday's close.
		WatchlistItem future = watchlist.addWatchlistItem("NIFTY26DECFUT", refDataManager, 26120.5);
		assertEquals("FUTIDX", future.getInstrumentName());
		assertEquals("NIFTY", future.getOrderSymbol());
		assertEquals(1483021800, future.getExpiry());
		assertEquals(26120.5, future.getYesterdayCP());
		WatchlistItem option = watchlist.addWatchlistItem("NIFTY26DEC26000CE", refDataManager, 262.4);
		// The strike is copied as text in paise, 2600000 for 26000.
		assertEquals("2600000", option.getStrikePrice());
		assertEquals("CE", option.getOptionType());
		// assertSame checks identity: adding an existing symbol again gives back the first item,
		// here with a close of 0.
		assertSame(future, watchlist.addWatchlistItem("NIFTY26DECFUT", refDataManager, 0));

		// Two items, not three, because the repeated future is not added twice.
		assertEquals(2, watchlist.getWatchlistItems().size());
		assertEquals(1, watchlist.getSystemGreeks().size(), "system greeks for the future only, once");
		assertEquals("NIFTY26DECFUT", watchlist.getSystemGreeks().get(0).getSymbol());

		assertEquals("Order cancelled due to OI violation.", ErrorCodeMapping.getErrorDescription(16796));
		// A code with no mapping gives null.
		assertNull(ErrorCodeMapping.getErrorDescription(1));
	}
}
