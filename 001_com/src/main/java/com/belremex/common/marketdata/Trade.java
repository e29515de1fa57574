/*
 * An empty class: no fields or methods, only the default constructor.
 */
package com.belremex.common.marketdata;

public class Trade {
}
