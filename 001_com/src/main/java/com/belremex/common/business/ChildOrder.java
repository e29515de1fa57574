/*
 * Holds one child order's fixed terms (id, symbol, side, type, parent and strategy ids) beside the
 * state that replies change: quantity, price, exchange ids, filled and remaining quantity, status
 * and error code. Extra named values such as algo id and category sit in the inherited DataObject
 * map. remainingQty is derived, not stored from outside: it starts at quantity and changes only
 * when setRemainingQty recomputes it, so that call must follow setQuantity or setCumQty.
 */
package com.belremex.common.business;

import com.belremex.common.Clock;
import com.belremex.common.data.DataObject;
import com.belremex.common.type.ExchangeOrderType;
import com.belremex.common.type.OrdStatus;
import com.belremex.common.type.OrderSide;
import com.belremex.common.util.IdGenerator;

import java.util.Date;

/**
 * An order sent to the exchange for a parent order of a strategy.
 */
public class ChildOrder extends DataObject {
	/**
	 * Drawn at construction from the process-wide IdGenerator: the system id, a dash and the next
	 * counter value, distinct for each order made in this process.
	 */
	private final String id = IdGenerator.getInstance().getNextId();
	private String symbol;
	private OrderSide side;
	private double quantity;
	private double price;
	private ExchangeOrderType type;
	private String parentOrderId;
	private String strategyId;
	private String clOrderId;
	private String exchangeId;
	private double cumQty;
	private double remainingQty;
	/**
	 * Each order starts PENDING_NEW; only setOrdStatus moves it on.
	 */
	private OrdStatus ordStatus = OrdStatus.PENDING_NEW;
	private int errorCode;
	/**
	 * Stamped from the shared Clock at construction and again by touch.
	 */
	private Date modified = Clock.getInstance().now();

	/**
	 * clOrderId, exchangeId and errorCode stay null or 0, and cumQty 0, until their setters run.
	 */
	public ChildOrder(String symbol, OrderSide side, double quantity, double price, ExchangeOrderType type,
			String parentOrderId, String strategyId) {
		this.symbol = symbol;
		this.side = side;
		this.quantity = quantity;
		this.price = price;
		this.type = type;
		this.parentOrderId = parentOrderId;
		this.strategyId = strategyId;
		this.remainingQty = quantity;
	}

	public String getId() {
		return id;
	}

	public String getSymbol() {
		return symbol;
	}

	public OrderSide getSide() {
		return side;
	}

	public ExchangeOrderType getType() {
		return type;
	}

	public String getParentOrderId() {
		return parentOrderId;
	}

	public String getStrategyId() {
		return strategyId;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getClOrderId() {
		return clOrderId;
	}

	public void setClOrderId(String clOrderId) {
		this.clOrderId = clOrderId;
	}

	public String getExchangeId() {
		return exchangeId;
	}

	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}

	public double getCumQty() {
		return cumQty;
	}

	public void setCumQty(double cumQty) {
		this.cumQty = cumQty;
	}

	public double getRemainingQty() {
		return remainingQty;
	}

	/**
	 * Recomputes the remaining quantity: quantity less the quantity filled so far.
	 */
	public void setRemainingQty() {
		// Example: quantity 130 after an amend and cumQty 65 from a fill give 65; with no fill it
		// gives 130.
		this.remainingQty = quantity - cumQty;
	}

	public OrdStatus getOrdStatus() {
		return ordStatus;
	}

	public void setOrdStatus(OrdStatus ordStatus) {
		this.ordStatus = ordStatus;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Marks the order as modified now.
	 */
	public void touch() {
		modified = Clock.getInstance().now();
	}
}
