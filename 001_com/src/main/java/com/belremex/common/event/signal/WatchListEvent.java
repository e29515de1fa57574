/*
 * Request event naming a user through userId, which stays null until setUserId is called.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;

public class WatchListEvent extends RemoteAsyncEvent


{
    private String userId;

    public WatchListEvent(String key, String reciever) {
        super(key, reciever);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
