/*
 * Local event, built with a key only, reporting whether an execution instruction named by id
 * succeeded, with extra info text. Every value is fixed in the constructor, and there are no
 * setters.
 */
package com.belremex.common.event.strategy;

import com.belremex.common.event.AsyncEvent;

public class ExecutionInstructionResponseEvent extends AsyncEvent
{
    private String id;
    private boolean success;
    private String info;

    public ExecutionInstructionResponseEvent(String key, String id, boolean success, String info)
    {
        super(key);
        this.id = id;
        this.success = success;
        this.info = info;
    }

    public String getId()
    {
        return id;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public String getInfo()
    {
        return info;
    }
}
