/*
 * Carries the answer to an instrument search to the named receiver: a success flag, a message and
 * the instruments found, each a map of field name to value.
 */
package com.belremex.common.event.system;

import com.belremex.common.event.RemoteAsyncEvent;

import java.util.List;
import java.util.Map;

public class SearchInstrumentReplyEvent extends RemoteAsyncEvent {
	/**
	 * All three fields are set after construction; until then status reads false and the others
	 * null.
	 */
	private boolean status;
	private String message;
	private List<Map<String, Object>> instruments;

	public SearchInstrumentReplyEvent(String key, String receiverName) {
		super(key, receiverName);
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setInstruments(List<Map<String, Object>> instruments) {
		this.instruments = instruments;
	}

	public List<Map<String, Object>> getInstruments() {
		return instruments;
	}
}
