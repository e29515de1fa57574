/*
 * Local event, built from a key only, that names one strategy by an id fixed at construction.
 */
package com.belremex.common.event.strategy;

import com.belremex.common.event.AsyncEvent;

public class RemoveStrategyEvent extends AsyncEvent {
    String strategyId;

    public RemoveStrategyEvent(String key, String strategyId) {
        super(key);
        this.strategyId = strategyId;
    }

    public String getStrategyId() {
        return strategyId;
    }
}
