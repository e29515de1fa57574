/*
 * Reply event carrying a trade state in a field named systemTrade. Unlike SystemTradeEvent, it
 * sets no priority itself.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;
import com.belremex.common.type.TradeState;

public class SystemTradeEventReply extends RemoteAsyncEvent {

    private TradeState systemTrade;
    public SystemTradeEventReply(String key, String reciever) {
        super(key, reciever);
    }

    public TradeState getSystemTrade() {
        return systemTrade;
    }

    public void setSystemTrade(TradeState systemTrade) {
        this.systemTrade = systemTrade;
    }
}
