/*
 * Reply event reporting the outcome of an expired-item removal as a status flag, watch list data
 * and a count.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;
import com.belremex.common.watchlist.WatchlistData;

public class RemoveExpiredItemsReplyEvent extends RemoteAsyncEvent {
    /**
     * Held as a nullable Boolean; isStatus maps both null and FALSE to false, so only an explicit
     * setStatus(true) yields true.
     */
    Boolean status;
    WatchlistData watchlistData;
    /**
     * Stays 0 and watchlistData stays null until their setters are called.
     */
    int count;

    public RemoveExpiredItemsReplyEvent(String key, String receiver) {
        super(key, receiver);
        this.watchlistData = watchlistData;
        this.count=count;
    }

    public boolean isStatus() {
        return Boolean.TRUE.equals(status);
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public WatchlistData getWatchlistData() {
        return watchlistData;
    }

    public void setWatchlistData(WatchlistData watchlistData) {
        this.watchlistData = watchlistData;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
