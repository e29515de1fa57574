package com.belremex.common.timeseries;

/**
 * Only DOWN_UP and UP_DOWN mark a crossing; matching directions do not.
 */
public enum CrossingEnum {
	UP_UP, // both up, no crossing
	DOWN_UP, // down up, InterCross up
	UP_DOWN, // up down, InterCross down
	DOWN_DOWN, // both down, no crossing
	NA
}
