/*
 * AsyncEvent subclass that adds nothing beyond the key passed to its parent.
 */
package com.belremex.common.server.event;

import com.belremex.common.event.AsyncEvent;

public class AmendChildOrderEvent extends AsyncEvent
{
	public AmendChildOrderEvent(String key)
	{
		super(key);
	}
}
