/*
 * Request event holding only the key and receiver passed to RemoteAsyncEvent, with no payload of
 * its own.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;

public class ContractDataRequestEvent extends RemoteAsyncEvent
{
    public ContractDataRequestEvent(String key, String reciever) {
        super(key, reciever);
    }
}
