/*
 * Request event with no payload beyond the key and receiver passed to RemoteAsyncEvent.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;

public class StaticDataRequestEvent extends RemoteAsyncEvent
{
    public StaticDataRequestEvent(String key, String reciever) {
        super(key, reciever);
    }
}
