/*
 * Flips the sign in both directions: parsing 150 gives -150.0, and formatting -150.4 gives 150
 * with no decimals; strings pass through toString unchanged, without flipping.
 */
package com.belremex.common.business.util;

import java.text.DecimalFormat;

public class PremiumConverter implements IDataConverter {

	@Override
	public Object fromString(String value) {
		Double lvalue = Double.parseDouble(value);
		lvalue *= -1;
		return new Double(lvalue.doubleValue());
	}
	@Override
	public String toString(Object object) {
		if (object instanceof String) {
			return (String) object;
		}
		Double value = (Double) object;
		value *= -1;		
		DecimalFormat format = new DecimalFormat("#0");
		return format.format(value);
	} 
}
