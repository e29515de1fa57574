/*
 * Checked exception that signals a market data failure and carries only a message.
 */
package com.belremex.common.marketdata;

public class MarketDataException extends Exception {
	private static final long serialVersionUID = 7383158339098601099L;

	public MarketDataException(String msg) {
		super(msg);
	}
}
