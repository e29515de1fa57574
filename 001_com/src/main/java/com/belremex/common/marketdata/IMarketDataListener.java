/*
 * Callback contract for market data: connection state changes, quotes and trades.
 */
package com.belremex.common.marketdata;

public interface IMarketDataListener {

    public void onState(boolean status);

    public void onQuote(Quote quote);

    public void onTrade(Trade trade);
}
