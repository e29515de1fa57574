/*
 * Event carrying a trade state, created with high priority.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.EventPriority;
import com.belremex.common.event.RemoteAsyncEvent;
import com.belremex.common.type.TradeState;

public class SystemTradeEvent extends RemoteAsyncEvent {

    private TradeState state;

    public SystemTradeEvent(String key, String reciever) {
        super(key, reciever);
        // Every instance starts at EventPriority.HIGH; setPriority from the superclass can still
        // change it afterwards, and state stays null until set.
        setPriority(EventPriority.HIGH);
    }

    public TradeState getState() {
        return state;
    }

    public void setState(TradeState state) {
        this.state = state;
    }
}
