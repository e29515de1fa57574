/*
 * Local event with no payload, built through AsyncEvent's no-argument constructor and marked high
 * priority on creation.
 */
package com.belremex.common.event.strategy;

import com.belremex.common.event.AsyncEvent;
import com.belremex.common.event.EventPriority;

public final class StrategyStartTimerEvent extends AsyncEvent {
    public StrategyStartTimerEvent() {
        setPriority(EventPriority.HIGH);
    }
}
