/*
 * RemoteAsyncEvent that passes key and receiver to its parent and carries a ready flag, set once
 * in the constructor and read through isReady.
 */
package com.belremex.common.server.event;

import com.belremex.common.event.RemoteAsyncEvent;

public class DownStreamReadyEvent extends RemoteAsyncEvent
{

	private boolean ready;

	public DownStreamReadyEvent(String key, String receiver, boolean ready)
	{
		super(key, receiver);
		this.ready = ready;
	}

	public boolean isReady()
	{
		return ready;
	}
}
