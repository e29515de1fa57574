/*
 * Checked, message-only exception declared by IOrderValidator.validate for rejecting an order.
 */
package com.belremex.common.validation;

public class OrderValidationException extends Exception
{
	private static final long serialVersionUID = -6994028859365422652L;

	public OrderValidationException(String message)
	{
		super(message);
	}
	
	
}
