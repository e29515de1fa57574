package com.belremex.adaptor.nse.md.common;

/**
 * One resting order of a NewQuote's book: its id and its current price and quantity.
 */
public class OrderIdQPrice {

	/**
	 * The id is fixed; the price and qty change in place as the order changes.
	 */
	private final long orderId;
	private int price;
	private int qty;

	public OrderIdQPrice(long orderId, int price, int qty) {
		this.orderId = orderId;
		this.price = price;
		this.qty = qty;
	}

	public long getOrderId() {
		return orderId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}
}
