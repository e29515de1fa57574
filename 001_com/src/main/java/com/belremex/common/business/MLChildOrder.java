/*
 * A ChildOrder that also keeps a list of other child orders as legs; the constructor hands every
 * order field to the parent, and legs are appended later through addChildOrder.
 */
package com.belremex.common.business;

import com.belremex.common.type.ExchangeOrderType;
import com.belremex.common.type.OrderSide;

import java.util.ArrayList;
import java.util.List;

public class MLChildOrder extends ChildOrder {
	/**
	 * Package-visible, starts empty and is replaced outright by the setter.
	 */
	List<ChildOrder> multiLegChildOrders = new ArrayList<>();

	public MLChildOrder(String symbol, OrderSide side, double quantity, double price, ExchangeOrderType type,
			String parentOrderId, String strategyId) {
		super(symbol, side, quantity, price, type, parentOrderId, strategyId);
	}

	public void addChildOrder(ChildOrder childOrder) {
		multiLegChildOrders.add(childOrder);
	}

	public List<ChildOrder> getMultiLegChildOrders() {
		return multiLegChildOrders;
	}

	public void setMultiLegChildOrders(List<ChildOrder> multiLegChildOrders) {
		this.multiLegChildOrders = multiLegChildOrders;
	}

}
