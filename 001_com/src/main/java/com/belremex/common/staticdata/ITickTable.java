/*
 * Declares price operations on ticks: rounding a price up or down, stepping it by one or more
 * ticks, and checking a price.
 */
package com.belremex.common.staticdata;

public interface ITickTable {
	double getRoundedPrice(double price, boolean up);

	double tickUp(double price, boolean roundToTick);

	double tickDown(double price, boolean roundToTick);

	double tickUp(double price, int ticks, boolean roundToTick);

	double tickDown(double price, int ticks, boolean roundToTick);

	boolean validPrice(double price);
}
