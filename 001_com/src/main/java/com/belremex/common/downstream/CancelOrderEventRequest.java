/*
 * Remote asynchronous event that carries only the child order to cancel, with the key and receiver
 * handed to RemoteAsyncEvent.
 */
package com.belremex.common.downstream;

import com.belremex.common.business.ChildOrder;
import com.belremex.common.event.RemoteAsyncEvent;

public class CancelOrderEventRequest extends RemoteAsyncEvent {

	private ChildOrder childOrder;


	public CancelOrderEventRequest(String key, String receiver, ChildOrder order) {
		super(key, receiver);
		this.childOrder = order;
	}


	public ChildOrder getChildOrder() {
		return childOrder;
	}

}
