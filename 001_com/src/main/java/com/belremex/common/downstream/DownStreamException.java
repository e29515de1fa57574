/*
 * Checked exception that carries only a message string and no cause.
 */
package com.belremex.common.downstream;

public class DownStreamException extends Exception {
	private static final long serialVersionUID = -8391613503025566757L;

	public DownStreamException(String message) {
		super(message);
	}
}
