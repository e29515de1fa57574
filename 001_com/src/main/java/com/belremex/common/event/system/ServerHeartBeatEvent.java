package com.belremex.common.event.system;

import com.belremex.common.event.RemoteAsyncEvent;

/**
 * This event will receive from server and if application can't receive this 
 * event, Server will consider the application as dead and will notify other
 * residual applications. It is also used by system monitoring application to
 * notify administrator by message box to restart the system when server can't
 * receive this event.
 *
 */
public class ServerHeartBeatEvent extends RemoteAsyncEvent {

	/**
	 * Create instance.
	 * 
	 * @param key
	 *            Key of remote event.
	 * @param receiverName
	 *            Receiver name.
	 */
	public ServerHeartBeatEvent(String key, String receiverName) {
		// Carries no payload. Arrival of the event is itself the signal.
		super(key, receiverName);
	}
}
