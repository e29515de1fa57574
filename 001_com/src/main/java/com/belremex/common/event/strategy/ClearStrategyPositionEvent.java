/*
 * High-priority event that asks for strategy positions to be cleared, selected by a position type
 * string.
 */
package com.belremex.common.event.strategy;

import com.belremex.common.event.EventPriority;
import com.belremex.common.event.RemoteAsyncEvent;

public class ClearStrategyPositionEvent extends RemoteAsyncEvent {

    /**
     * Any string is accepted. CB, CA, CS and ALL are the values defined here, but setPositionType
     * does not check against them, and the field is null until set.
     */
    private String  positionType;
    public static final String CB = "CB";
    public static final String CA = "CA";
    public  static final String CS = "CS";
    public static  final String ALL = "ALL";

    public ClearStrategyPositionEvent(String key, String receiver) {
        super(key, receiver);
        setPriority(EventPriority.HIGH);
    }

    public String getPositionType() {
        return positionType;
    }

    public void setPositionType(String positionType) {
        this.positionType = positionType;
    }
}
