package com.belremex.common.type;

public enum OrdStatus {
	PENDING_NEW, NEW, PARTIALLY_FILLED, FILLED, CANCELED, REPLACED, REJECTED;

	/**
	 * True when the order can no longer trade: filled, canceled or rejected.
	 */
	public boolean isCompleted() {
		// PENDING_NEW, NEW, PARTIALLY_FILLED and REPLACED all count as still able to trade.
		return this == FILLED || this == CANCELED || this == REJECTED;
	}
}
