/*
 * Checked exception raised when a tick data line cannot be parsed; it carries a message.
 */
package com.belremex.common.marketdata;

public class TickDataException extends Exception {
	private static final long serialVersionUID = -139248299932144021L;

	public TickDataException(String msg) {
		super(msg);
	}
}
