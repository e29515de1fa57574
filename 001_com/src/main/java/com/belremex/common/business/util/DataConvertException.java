/*
 * Checked exception with only a message, declared by IDataConverter's methods.
 */
package com.belremex.common.business.util;

public class DataConvertException extends Exception {

	private static final long serialVersionUID = 822607914751302652L;

	public DataConvertException(String message) {
		super(message);
	}
	
}
