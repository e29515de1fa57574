package com.belremex.common.event.system;

import com.belremex.common.event.RemoteAsyncEvent;

import java.util.Map;

/**
 * InstrumentRiskPropertiesUpdateEvent reply from server. This event receive
 * from server to ask client to update instrument side risk property.
 *
 */
public class InstrumentRiskPropertiesUpdateReplyEvent extends RemoteAsyncEvent {
	/**
	 * Properties the client should apply on its side. Null until set.
	 */
	private Map<String, String> instrumentRiskProperties;

	/**
	 * Message which can send by server.
	 */
	private String message;

	/**
	 * Whether update successfully.
	 */
	private boolean status;

	/**
	 * Create instance.
	 * 
	 * @param key
	 *            Key of remote event.
	 * @param receiverName
	 *            Receiver name.
	 */
	public InstrumentRiskPropertiesUpdateReplyEvent(String key, String receiverName) {
		super(key, receiverName);
	}

	/**
	 * @return the instrumentRiskProperties
	 */
	public Map<String, String> getInstrumentRiskProperties() {
		return instrumentRiskProperties;
	}

	/**
	 * @param instrumentRiskProperties
	 *            the instrumentRiskProperties to set
	 */
	public void setInstrumentRiskProperties(
			Map<String, String> instrumentRiskProperties) {
		this.instrumentRiskProperties = instrumentRiskProperties;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Return whether risk property update successful. It will return true if
	 * update successfully; otherwise false.
	 * 
	 * @return {@link #status}
	 */
	public boolean isSuccessful() {
		// Reports only what the sender set. An event built but never set reports failure.
		return status;
	}

	/**
	 * Set risk property update result.
	 * 
	 * @param successful
	 *            {@link #status}
	 */
	public void setStatus(boolean successful) {
		this.status = successful;
	}
}
