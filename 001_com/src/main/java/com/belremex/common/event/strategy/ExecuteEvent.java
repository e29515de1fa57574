/*
 * Local event, built with a key only and no receiver, that carries an ExecuteTiming value fixed at
 * construction.
 */
package com.belremex.common.event.strategy;

import com.belremex.common.event.AsyncEvent;
import com.belremex.common.strategy.ExecuteTiming;

public class ExecuteEvent extends AsyncEvent {
    ExecuteTiming timing;

    public ExecuteEvent(String key, ExecuteTiming timing) {
        super(key);
        this.timing = timing;
    }

    public ExecuteTiming getTiming() {
        return timing;
    }
}
