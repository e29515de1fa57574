/*
 * Event carrying multi-instrument strategy data plus a flag telling the receiver whether to
 * persist it.
 */
package com.belremex.common.event.strategy;

import com.belremex.common.business.MultiInstrumentStrategyData;
import com.belremex.common.event.RemoteAsyncEvent;

public final class MultiInstrumentStrategyUpdateEvent extends RemoteAsyncEvent {
    protected MultiInstrumentStrategyData strategyData;
    /**
     * Starts true, so persistence is requested unless a sender calls setShouldPersist(false).
     * Because the class is final, the protected fields can be reached directly only from this
     * class and its package.
     */
    protected boolean shouldPersist = true;

    public MultiInstrumentStrategyUpdateEvent(String key, String receiver, MultiInstrumentStrategyData strategyData) {
        super(key, receiver);
        this.strategyData = strategyData;
    }

    public MultiInstrumentStrategyData getStrategyData() {
        return strategyData;
    }

    public boolean isShouldPersist() {
        return shouldPersist;
    }

    public void setShouldPersist(boolean shouldPersist) {
        this.shouldPersist = shouldPersist;
    }
}
