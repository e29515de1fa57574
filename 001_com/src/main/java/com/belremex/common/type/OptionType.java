package com.belremex.common.type;

/**
 * Option type of a contract, named as in the exchange contract file (XX: not an option).
 */
public enum OptionType {
	/**
	 * XX is the only constant; no other option type has a value here.
	 */
	XX
}
