/*
 * Holds one fill: symbol, side, quantity and price, with the ids of the order, parent order and
 * strategy it belongs to and the fill's own id. Only strike price and option type can change after
 * construction.
 */
package com.belremex.common.business;

import com.belremex.common.type.OrderSide;

/**
 * A fill reported by the exchange against an order.
 */
public class Execution {
	private String symbol;
	private OrderSide side;
	private double quantity;
	private double price;
	private String orderId;
	private String parentOrderId;
	private String strategyId;
	private String execId;
	private String strikePrice;
	private String optionType;

	/**
	 * strikePrice and optionType are not parameters here; they stay null unless their setters run.
	 */
	public Execution(String symbol, OrderSide side, double quantity, double price, String orderId,
			String parentOrderId, String strategyId, String execId) {
		this.symbol = symbol;
		this.side = side;
		this.quantity = quantity;
		this.price = price;
		this.orderId = orderId;
		this.parentOrderId = parentOrderId;
		this.strategyId = strategyId;
		this.execId = execId;
	}

	public String getSymbol() {
		return symbol;
	}

	public OrderSide getSide() {
		return side;
	}

	public double getQuantity() {
		return quantity;
	}

	public double getPrice() {
		return price;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getParentOrderId() {
		return parentOrderId;
	}

	public String getStrategyId() {
		return strategyId;
	}

	public String getExecId() {
		return execId;
	}

	public void setStrikePrice(String strikePrice) {
		this.strikePrice = strikePrice;
	}

	public String getStrikePrice() {
		return strikePrice;
	}

	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}

	public String getOptionType() {
		return optionType;
	}
}
