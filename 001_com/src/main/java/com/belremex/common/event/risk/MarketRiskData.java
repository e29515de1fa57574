/*
 * An empty class: no fields or methods, only the default constructor.
 */
package com.belremex.common.event.risk;

public class MarketRiskData {
}
