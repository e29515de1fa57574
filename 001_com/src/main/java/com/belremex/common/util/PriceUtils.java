package com.belremex.common.util;

/**
 * Comparisons of prices and quantities held as doubles.
 */
public class PriceUtils {
	private static final double TOLERANCE = 0.000001;

	/**
	 * True when a is greater than b, or equal to it within a small tolerance.
	 */
	public static boolean EqualGreaterThan(double a, double b) {
		// Example: EqualGreaterThan(1.0, 1.0000005) is true, because the gap is within 0.000001.
		return a > b - TOLERANCE;
	}
}
