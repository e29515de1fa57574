/*
 * Mutable holder carrying one received buffer with its message type and token; set overwrites all
 * three fields so one instance can be reused.
 */
package com.belremex.adaptor.nse.md;

import java.nio.ByteBuffer;

public class DatagramPacketEvent {
	
	private ByteBuffer byteBuffer;
	private String messageType;
	private int token;

	public void set(ByteBuffer byteBuffer, String messageType, int token) {
		this.byteBuffer = byteBuffer;
		this.messageType = messageType;
		this.token = token;
	}
	
	public ByteBuffer getByteBuffer() {
		return byteBuffer;
	}
	public String getMessageType() {
		return messageType;
	}
	public int getToken() {
		return token;
	}
}
