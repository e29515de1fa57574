package com.belremex.common.type;

/**
 * Order types the exchange senders know; LIMIT is the plain (regular lot) order they fall back to.
 */
public enum ExchangeOrderType {
	/**
	 * The test's single orders and spreads are all built as LIMIT.
	 */
	LIMIT, MARKET, IOC
}
