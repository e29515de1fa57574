/*
 * Side of an order; isBuy is true for BUY and false for SELL.
 */
package com.belremex.common.type;

public enum OrderSide {
	BUY, SELL;

	public boolean isBuy() {
		return this == BUY;
	}
}
