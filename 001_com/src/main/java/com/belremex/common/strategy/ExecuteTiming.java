package com.belremex.common.strategy;

/**
 * Later constants give up price in exchange for speed of execution.
 */
public enum ExecuteTiming {

	NORMAL, // normal, do nothing
	ASAP,   // as soon as possible for market price
	NOW     // must be done now, even with a bad price
	;
}
