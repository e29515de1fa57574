/*
 * Holds what a DDE quote service works with: a service name, eleven item names, the shared market
 * data manager, a concurrent map from topic to item names, and an enabled flag changed through
 * setEnabled.
 */
package com.belremex.adaptor.nse.md.broadcast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DDEServerManager {
	
	private final String SERVICE = "first";

	private final String LTP = "ltp";
	private final String BID = "bid";
	private final String ASK = "ask";
	private final String OPEN_INTEREST = "openint";
	private final String OPEN = "open";
	private final String HIGH = "high";
	private final String LOW = "low";
	private final String CLOSE = "Close";
	private final String LTQ = "ltq";
	private final String VTT = "vtt";
	private final String ATP = "atp";

	/**
	 * Item names are case-sensitive as written; CLOSE is "Close" with a capital C, unlike the
	 * rest.
	 */
	private List<String> ITEMS = Arrays.asList(LTP, BID, ASK,OPEN_INTEREST,OPEN,HIGH,LOW,CLOSE,LTQ,VTT,ATP);

	private FeedMarketDataManager marketDataManager;
	private Map<String, Set<String>> topicItemMap = new ConcurrentHashMap<String, Set<String>>();
	// ddeEnabled of the settings; the DDE server itself is Windows-only and not implemented here
	private boolean enabled = true;

	public void startServer() {
		// TODO implement
	}

	/**
	 * Publishers call this with an instrument alias as the topic right after storing that alias's
	 * quote.
	 */
	public void notifyClients(String topic) {
		// TODO implement
	}
	
	public FeedMarketDataManager getMarketDataManager() {
		return marketDataManager;
	}

	public void setMarketDataManager(FeedMarketDataManager marketDataManager) {
		this.marketDataManager = marketDataManager;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
