/*
 * Checked exception that carries only a message string.
 */
package com.belremex.common.business;

public class OrderException extends Exception {
	private static final long serialVersionUID = 8892272831263712497L;

	public OrderException(String message) {
		super(message);
	}
}
