/*
 * An enum with no constants, so no value of it can exist.
 */
package com.belremex.common.type;

public enum TradeState {
}
