package com.belremex.common.marketdata;

/**
 * This class will be made specially for these tick data caller.
 *
 */
public interface ITickDataListener {
	/**
	 * Called once per parsed quote, in file order, by TickDataProvider.
	 */
	public void processTickData(Quote quote);
}
