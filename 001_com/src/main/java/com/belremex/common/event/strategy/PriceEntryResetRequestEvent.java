/*
 * Request event with no payload beyond the key and receiver passed to RemoteAsyncEvent.
 */
package com.belremex.common.event.strategy;

import com.belremex.common.event.RemoteAsyncEvent;

public class PriceEntryResetRequestEvent extends RemoteAsyncEvent {
    public PriceEntryResetRequestEvent(String key, String receiver) {
        super(key, receiver);
    }
}
