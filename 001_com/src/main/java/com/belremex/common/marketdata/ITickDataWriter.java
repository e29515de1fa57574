/*
 * Formats a Quote as a single string for stored tick data.
 */
package com.belremex.common.marketdata;

public interface ITickDataWriter {
	public String quoteToString(Quote quote);

}
