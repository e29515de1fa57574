/*
 * Parses text to a Double unchanged, but toString divides by 100000 and shows two decimals, for
 * example 2500000 becomes 25.00; strings pass through unchanged.
 */
package com.belremex.common.business.util;

import java.text.DecimalFormat;

public class LakhsDataConverter implements IDataConverter {

	@Override
	public Object fromString(String value) {
		Double lvalue = Double.parseDouble(value);
		return new Double(lvalue.doubleValue());
	}
	@Override
	public String toString(Object object) {
		if (object instanceof String) {
			return (String) object;
		}
		Double value = (Double) object;
		DecimalFormat format = new DecimalFormat("#0.00");
		double doubleValue = value/100000;
		return format.format(doubleValue);
	} 
}
