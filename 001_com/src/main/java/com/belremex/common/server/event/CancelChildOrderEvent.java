/*
 * AsyncEvent subclass that adds nothing beyond the key passed to its parent.
 */
package com.belremex.common.server.event;

import com.belremex.common.event.AsyncEvent;

public class CancelChildOrderEvent extends AsyncEvent
{
	public CancelChildOrderEvent(String key)
	{
		super(key);
	}
}
