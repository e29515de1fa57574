/*
 * Remote asynchronous event for amending a child order; it holds the order and a map of named
 * field values, alongside the key and receiver passed to RemoteAsyncEvent.
 */
package com.belremex.common.downstream;

import com.belremex.common.business.ChildOrder;
import com.belremex.common.event.RemoteAsyncEvent;

import java.util.Map;

public class AmendOrderEventRequest extends RemoteAsyncEvent {

	private ChildOrder childOrder;
	private Map<String,Object> fields;

	public AmendOrderEventRequest(String key, String receiver, ChildOrder order,Map<String,Object> fields) {
		super(key, receiver);
		this.childOrder = order;
		this.fields = fields;
	}


	public Map<String, Object> getFields() {
		return fields;
	}


	public ChildOrder getChildOrder() {
		return childOrder;
	}

}
