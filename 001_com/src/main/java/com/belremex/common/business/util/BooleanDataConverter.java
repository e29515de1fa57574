/*
 * Converts between text and Boolean: any text but true, ignoring case and including null, parses
 * to false, and strings pass through toString unchanged.
 */
package com.belremex.common.business.util;

public class BooleanDataConverter implements IDataConverter {

	@Override
	public Object fromString(String value) {
		Boolean lvalue = Boolean.parseBoolean(value);
		return new Boolean(lvalue.booleanValue());
	}

	@Override
	public String toString(Object object) {
		if (object instanceof String) {
			return (String) object;
		}
		Boolean value = (Boolean) object;		
		return value.toString();
	}

}
