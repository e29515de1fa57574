package com.belremex.common.event;

/**
 * An event sent to a named receiver in another process.
 */
public class RemoteAsyncEvent extends AsyncEvent {
	private String receiver;

	/**
	 * The key goes to AsyncEvent; the receiver names the target process.
	 */
	public RemoteAsyncEvent(String key, String receiver) {
		super(key);
		this.receiver = receiver;
	}
}
