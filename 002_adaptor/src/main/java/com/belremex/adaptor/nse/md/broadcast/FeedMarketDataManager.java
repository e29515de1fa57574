/*
 * Keeps the latest Quote for each instrument alias and the volume last sent for each alias, in two
 * concurrent maps that separate threads can read and update.
 */
package com.belremex.adaptor.nse.md.broadcast;

import com.belremex.common.marketdata.Quote;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maintains last sent volume and alias-Quote map
 *
 */
public class FeedMarketDataManager {

    private Map<String, Quote> aliasQuoteMap = new ConcurrentHashMap<String, Quote>();
    private Map<String, Double> previousSentVolumeMap = new ConcurrentHashMap<String, Double>();

    /**
     * Aliases are lowercased on both put and get, so quote lookups ignore case; an alias never
     * updated returns null.
     */
    public Quote getQuote(String instrumentAlias) {
        return aliasQuoteMap.get(instrumentAlias.toLowerCase());
    }

    public void updateAliasQuote(String instrumentAlias, Quote quote) {
        aliasQuoteMap.put(instrumentAlias.toLowerCase(), quote);
    }

    /**
     * Keys are used exactly as given here, so case matters, unlike in the quote map; an alias
     * never stored yields 0.
     */
    public double getPreviousSentVolume(String instrumentAlias) {
        if (previousSentVolumeMap.containsKey(instrumentAlias)) {
            return previousSentVolumeMap.get(instrumentAlias).doubleValue();
        }
        return 0d;
    }

    public void updatePreviousSentVolume(String instrumentAlias, double previousSentVolume) {
        previousSentVolumeMap.put(instrumentAlias, previousSentVolume);
    }
}
