/*
 * Request event naming a symbol to remove from a watch list and the user it belongs to.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;

public class RemoveSymbolFromWatchListEvent extends RemoteAsyncEvent {
    String symbol;

    /**
     * The three-argument constructor fills the symbol, but neither constructor sets the user id,
     * which stays null until setUserId is called.
     */
    private String userId;
    public RemoveSymbolFromWatchListEvent(String key, String receiver, String symbol) {
        super(key, receiver);
        this.symbol = symbol;

    }

    public RemoveSymbolFromWatchListEvent(String key, String receiver) {
        super(key, receiver);
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId(){
        return userId;
    }
}
