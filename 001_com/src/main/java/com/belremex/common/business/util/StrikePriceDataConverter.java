/*
 * Parses text to a Double as is, but toString, which also accepts numeric strings, divides by 100,
 * drops the sign and shows at most two decimals.
 */
package com.belremex.common.business.util;

import java.text.DecimalFormat;

public class StrikePriceDataConverter  implements IDataConverter {
	@Override
	public Object fromString(String value) {
		Double lvalue = Double.parseDouble(value);
		return new Double(lvalue.doubleValue());
	}
	@Override
	public String toString(Object object) {
		Double value = null;
		if (object instanceof String) {
			String doubleString = (String) object;
			value = Double.valueOf(doubleString);
		}
		else {
			value = (Double) object;
		}
		// Exactly -1 is shown as 0; otherwise 1850000 gives 18500 and -250 gives 2.5.
		if (value == -1) value = 0.0;
		value = Math.abs(value/100);
		DecimalFormat format = new DecimalFormat("#0.##");
		return format.format(value);
	}   	
}
