package com.belremex.common.marketdata;

/**
 * Lifecycle is init() then uninit(). subscribeMarketData may throw MarketDataException, while
 * unsubscribeMarketData declares no checked exception.
 */
public interface IMarketDataAdaptor {

    /**
     * Initialize adaptor
     * @throws Exception
     */
    public void init() throws Exception;

    /**
     * Uninitialize adaptor
     */
    public void uninit();

    /**
     * Get current state
     * @return the current state
     */
    public boolean getState();

    /**
     * Subscribe current marketdata
     * @param symbol instrument symbol
     * @param listener marketdata listener
     * @throws MarketDataException
     */
    public void subscribeMarketData(String symbol, IMarketDataListener listener) throws MarketDataException;

    /**
     * Unsubscribe current marketdata
     *
     * @param symbol   instrument symbol
     * @param listener marketdata listener
     */
    public void unsubscribeMarketData(String symbol, IMarketDataListener listener);
}
