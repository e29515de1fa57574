/*
 * Asynchronous remote event that asks a receiver to place a new child order.
 */
package com.belremex.common.downstream;

import com.belremex.common.business.ChildOrder;
import com.belremex.common.event.RemoteAsyncEvent;

public class NewOrderEventRequest extends RemoteAsyncEvent {

	private ChildOrder childOrder ;
	
	/**
	 * Key and receiver go to RemoteAsyncEvent; the order reference is stored as given, not copied.
	 */
	public NewOrderEventRequest(String key, String receiver, ChildOrder order) {
		super(key, receiver);
		this.childOrder = order ;
	}
	
	public ChildOrder getChildOrder() {
		return childOrder ;
	}

}
