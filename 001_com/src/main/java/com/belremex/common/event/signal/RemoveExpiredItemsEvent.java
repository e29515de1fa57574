/*
 * Request event that names, through userId, the user whose expired items are to be removed.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;

public class RemoveExpiredItemsEvent extends RemoteAsyncEvent {

    /**
     * Not set by the constructor; it stays null until setUserId is called.
     */
    private String userId;

    public RemoveExpiredItemsEvent(String key, String receiver) {
        super(key, receiver);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
