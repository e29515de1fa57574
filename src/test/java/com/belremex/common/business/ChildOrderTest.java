package com.belremex.common.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.belremex.common.type.ExchangeOrderType;
import com.belremex.common.type.OrdStatus;
import com.belremex.common.type.OrderSide;

/**
 * What the exchange connectors rest on when fills come in: the remaining quantity recomputed from the
 * quantity filled so far, and which statuses end an order.
 */
class ChildOrderTest {

	@Test
	void remainingQuantityFollowsFillsAndAnAmendedQuantity() {
		ChildOrder order = new ChildOrder("NIFTY25JANFUT", OrderSide.BUY, 100, 21500.5, ExchangeOrderType.LIMIT,
				"P1", "S1");
		assertEquals(100, order.getRemainingQty());

		order.setCumQty(40);
		order.setRemainingQty();
		assertEquals(60, order.getRemainingQty());

		order.setQuantity(50);
		order.setCumQty(50);
		order.setRemainingQty();
		assertEquals(0, order.getRemainingQty());
	}

	@Test
	void onlyFilledCanceledAndRejectedOrdersAreCompleted() {
		for (OrdStatus status : OrdStatus.values()) {
			boolean ended = status == OrdStatus.FILLED || status == OrdStatus.CANCELED || status == OrdStatus.REJECTED;
			assertEquals(ended, status.isCompleted(), status.name());
		}
		assertFalse(new ChildOrder("X", OrderSide.SELL, 1, 1, ExchangeOrderType.LIMIT, "P", "S").getOrdStatus()
				.isCompleted(), "a new order is open");
	}
}
