/*
 * Four trend labels: UP, FLAT, DOWN and NA.
 */
package com.belremex.common.timeseries;

public enum TrendEnum {
	UP, 
	FLAT, 
	DOWN, 
	NA
}
