/*
 * Parses one line of stored tick data into a Quote, failing with TickDataException.
 */
package com.belremex.common.marketdata;

import java.util.Map;

public interface ITickDataReader {
	public Quote stringToQuote(String quoteString,
			Map<String, String> tokenToSymbolMap, String symbol)
			throws TickDataException;
}
