/*
 * Reply event that carries reference data, given once at construction and exposed read-only
 * through getRefData.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;
import com.belremex.common.staticdata.RefData;

public class StaticDataReplyEvent extends RemoteAsyncEvent {
    private RefData refData;

    public StaticDataReplyEvent(String key, String reciever, RefData refData) {
        super(key, reciever);
        this.refData = refData;
    }

    public RefData getRefData() {
        return refData;
    }
}
