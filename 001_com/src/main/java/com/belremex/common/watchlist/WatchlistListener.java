/*
 * Callback that receives a WatchlistData through its single method.
 */
package com.belremex.common.watchlist;

public interface WatchlistListener {
	public void consumeWatchlistData(WatchlistData watchlistData);
}
