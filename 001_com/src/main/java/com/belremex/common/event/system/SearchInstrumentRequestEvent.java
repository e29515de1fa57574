/*
 * Carries an instrument search to the named receiver. The search parameters are name-to-text
 * pairs, set after construction and null until then.
 */
package com.belremex.common.event.system;

import com.belremex.common.event.RemoteAsyncEvent;

import java.util.Map;

public class SearchInstrumentRequestEvent extends RemoteAsyncEvent {
	private Map<String, String> searchParameters;

	public SearchInstrumentRequestEvent(String key, String receiverName) {
		super(key, receiverName);
	}

	public void setSearchParameters(Map<String, String> searchParameters) {
		this.searchParameters = searchParameters;
	}

	public Map<String, String> getSearchParameters() {
		return searchParameters;
	}
}
