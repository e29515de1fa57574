package com.belremex.common.event.system;

import com.belremex.common.event.RemoteAsyncEvent;

import java.util.Map;

/**
 * The client request event reply
 *
 */
public class ClientRiskPropertiesRequestEventReply extends RemoteAsyncEvent {

	/**
	 * Free text from the sender. Null unless set.
	 */
	private String message;
	/**
	 * Null until set, including on a failed request unless the sender fills it.
	 */
	private Map<String, String> clientRiskProperties;
	/**
	 * Defaults to false, so a reply whose flag was never set reads as a failure.
	 */
	private boolean clientRiskPropertiesRequestSuccessfull;

	/**
	 * The constructor takes the key and name of the receiver as arguments
	 *
	 * @param key is the remote event key
	 * @param receiverName is the receiver name
	 */
	public ClientRiskPropertiesRequestEventReply(String key,
			String receiverName) {
		super(key, receiverName);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isClientRiskPropertiesRequestSuccessfull() {
		return clientRiskPropertiesRequestSuccessfull;
	}

	public void setClientRiskPropertiesRequestSuccessfull(
			boolean clientRiskPropertiesRequestSuccessfull) {
		this.clientRiskPropertiesRequestSuccessfull = clientRiskPropertiesRequestSuccessfull;
	}

	public Map<String, String> getClientRiskProperties() {
		return clientRiskProperties;
	}

	public void setClientRiskProperties(Map<String, String> clientRiskProperties) {
		this.clientRiskProperties = clientRiskProperties;
	}
}
