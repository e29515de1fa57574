/*
 * Nine keys, TOKEN to LOT_SIZE, each carrying the readable name that value() returns. For example,
 * STRIKE_PRICE gives "Strike Price".
 */
package com.belremex.common.business;

/**
 * Keys of the reference data fields.
 */
public enum RefDataField {
	TOKEN("Token"),
	SYMBOL("Symbol"),
	ORDER_SYMBOL("Order Symbol"),
	INSTRUMENT_NAME("Instrument Name"),
	EXPIRY("Expiry"),
	STRIKE_PRICE("Strike Price"),
	OPTION_TYPE("Option Type"),
	SERIES("Series"),
	LOT_SIZE("Lot Size");

	private final String value;

	RefDataField(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
