/*
 * Reply event returning a watch list as its symbols, a success flag, two string maps for strike
 * prices and option types, and a trade state.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;
import com.belremex.common.type.TradeState;

import java.util.List;
import java.util.Map;

public class WatchListReplyEvent extends RemoteAsyncEvent
{
    private List<String> symbols;
    /**
     * Defaults to false, and every reference field defaults to null, so a receiver sees only what
     * the sender explicitly sets.
     */
    private boolean status;
    /**
     * Both maps hold string values and, like the symbol list, are stored by reference through
     * their setters, so sender and receiver share the same objects.
     */
    private Map<String, String> symbolStrikePriceMap;
    private Map<String, String> symbolOptionTypeMap;
    private TradeState systemTrade;

    public WatchListReplyEvent(String key, String receiver) {
        super(key, receiver);
    }

    public List<String> getSymbols() {
        return symbols;
    }

    public void setSymbols(List<String> symbols) {
        this.symbols = symbols;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Map<String, String> getSymbolStrikePriceMap() {
        return symbolStrikePriceMap;
    }

    public void setSymbolStrikePriceMap(Map<String, String> symbolStrikePriceMap) {
        this.symbolStrikePriceMap = symbolStrikePriceMap;
    }

    public Map<String, String> getSymbolOptionTypeMap() {
        return symbolOptionTypeMap;
    }

    public void setSymbolOptionTypeMap(Map<String, String> symbolOptionTypeMap) {
        this.symbolOptionTypeMap = symbolOptionTypeMap;
    }

    public TradeState getSystemTrade() {
        return systemTrade;
    }

    public void setSystemTrade(TradeState systemTrade) {
        this.systemTrade = systemTrade;
    }
}
