package com.belremex.common.stream;

import java.util.List;

/**
 * IStreamAdaptor defines the market data connector interface. The market data
 * created by the adaptor is always as Stream object, which is a event producer
 * factory. There is always one Stream Adaptor instance for each
 * MarketDataEventType, for example, one StreamPriceAdaptor return a list
 * of Stream<PriceEvent> list.
 */
public interface IStreamAdaptor<T> {

	/**
	 * init may throw any checked exception, so callers must catch Exception itself.
	 */
	void init() throws Exception;
	void uninit();
	
	List<T> getConnections();
	void setConnections(List<T> connections);
}
