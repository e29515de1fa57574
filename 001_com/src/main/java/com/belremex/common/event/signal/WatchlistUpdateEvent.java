/*
 * Event that pushes watch list data together with a trade state and an integer error code. The
 * code starts at 0. ERROR_CODE_MTM_LIMIT_BREACHED (1) has its user-facing message in
 * ERROR_CODE_MTM_LIMIT_BREACHED_STR.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;
import com.belremex.common.type.TradeState;
import com.belremex.common.watchlist.WatchlistData;

public class WatchlistUpdateEvent extends RemoteAsyncEvent {
    WatchlistData watchlistData;
    private TradeState systemTrade;
    /**
     * Stays 0 unless setErrorCode is called; nothing ties the stored value to the constants
     * defined below.
     */
    private int errorCode = 0;

    public static final int ERROR_CODE_MTM_LIMIT_BREACHED = 1;
    /**
     * The message embeds a newline, so a display must show more than one line to show it whole.
     */
    public static final String ERROR_CODE_MTM_LIMIT_BREACHED_STR =  "Total MTM Limit Check Violated. " +
            "Contact Administrator to increase your limit.\n System has stopped Trading due to this error.";

    public WatchlistUpdateEvent(String key, String receiver, WatchlistData watchlistData) {
        super(key, receiver);
        this.watchlistData = watchlistData;
    }

    public WatchlistData getWatchlistData() {
        return watchlistData;
    }

    public void setWatchlistData(WatchlistData watchlistData) {
        this.watchlistData = watchlistData;
    }

    public TradeState getSystemTrade() {
        return systemTrade;
    }

    public void setSystemTrade(TradeState systemTrade) {
        this.systemTrade = systemTrade;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
