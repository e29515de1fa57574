package com.belremex.adaptor.nse.md.common;

/**
 * One price level of a NewQuote's book: the price and the total quantity of the orders resting at it.
 */
public class QtyPrice {

	private int quantity;
	/**
	 * The price is fixed; only the quantity at this level changes.
	 */
	private final int price;

	public QtyPrice(int quantity, int price) {
		this.quantity = quantity;
		this.price = price;
	}

	public int getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
