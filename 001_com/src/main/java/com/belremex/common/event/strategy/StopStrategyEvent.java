/*
 * High-priority event carrying a strategy state.
 */
package com.belremex.common.event.strategy;

import com.belremex.common.event.EventPriority;
import com.belremex.common.event.RemoteAsyncEvent;
import com.belremex.common.type.StrategyState;

public class StopStrategyEvent extends RemoteAsyncEvent {
    private StrategyState strategyState;

    public StopStrategyEvent(String key, String receiver) {
        super(key, receiver);
        // Every instance starts at EventPriority.HIGH, and strategyState stays null until
        // setStrategyState is called.
        setPriority(EventPriority.HIGH);
    }

    public StrategyState getStrategyState() {
        return strategyState;
    }

    public void setStrategyState(StrategyState strategyState) {
        this.strategyState = strategyState;
    }
}
