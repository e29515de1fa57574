package com.belremex.common.business;

/**
 * Keys of the order fields (amend requests, order field map).
 */
public enum OrderField {
	QUANTITY("Quantity"),
	PRICE("Price"),
	ALGO_ID("Algo Id"),
	ALGO_CATEGORY("Algo Category");

	private final String value;

	OrderField(String value) {
		this.value = value;
	}

	/**
	 * Field maps are keyed by this text, such as "Quantity", not by the constant name.
	 */
	public String value() {
		return value;
	}
}
