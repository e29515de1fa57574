/*
 * Stores one instrument's reference fields in the inherited key-value store, starting with a lot
 * size of 1.
 */
package com.belremex.common.staticdata;

import com.belremex.common.business.RefDataField;
import com.belremex.common.data.DataObject;

public class RefData extends DataObject {

	public RefData() {
		put(RefDataField.LOT_SIZE.value(), new Integer(1));
	}

	/**
	 * Rounds a quantity down to a whole number of lots: with lot size 100, 250 gives 200 and 99
	 * gives 0. Zero or negative quantities give 0.
	 */
	public double roundToLots(double qty) {
		int lotSize = getLotSize();

		if (qty > 0) {
			return ((long) (qty / lotSize) * lotSize);
		}

		return 0;
	}

	public String getSymbol() {
		return get(String.class, RefDataField.SYMBOL.value());
	}
	
	public String getToken() {
		return get(String.class, RefDataField.TOKEN.value());
	}

	public int getLotSize() {
		return get(Integer.class, RefDataField.LOT_SIZE.value()).intValue();
	}

}
