package com.belremex.common.type;

/**
 * A quantity at a price (one level of market depth).
 */
public class QtyPrice {
	/**
	 * Both fields are doubles and mutable, unlike the adaptor's int QtyPrice, whose price is
	 * fixed.
	 */
	private double quantity;
	private double price;

	public QtyPrice(double quantity, double price) {
		this.quantity = quantity;
		this.price = price;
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
}
