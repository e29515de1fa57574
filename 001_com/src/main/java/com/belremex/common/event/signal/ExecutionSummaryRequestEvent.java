/*
 * Request event with no payload beyond the key and receiver passed to RemoteAsyncEvent.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;

public class ExecutionSummaryRequestEvent extends RemoteAsyncEvent
{
    public ExecutionSummaryRequestEvent(String key, String reciever){
        super(key, reciever);
    }
}
