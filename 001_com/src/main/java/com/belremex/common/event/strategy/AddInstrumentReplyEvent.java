/*
 * Reply event whose only payload is a status flag, false until setStatus(true) is called.
 */
package com.belremex.common.event.strategy;

import com.belremex.common.event.RemoteAsyncEvent;

public class AddInstrumentReplyEvent extends RemoteAsyncEvent {
    boolean status;

    public AddInstrumentReplyEvent(String key, String receiver) {
        super(key, receiver);
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
