/*
 * Holds the distinct strike prices, as strings, and expiries, as integers, for one order symbol;
 * the getters return the live sets, so callers add to them directly.
 */
package com.belremex.common.business;

import java.util.HashSet;
import java.util.Set;

public class OrderSymbolData {
	
	Set<String> orderSymbolStrikePriceSet = new HashSet<>();
	Set<Integer> orderSymbolExpirySet = new HashSet<>();
	
	public Set<String> getOrderSymbolStrikePriceSet() {
		return orderSymbolStrikePriceSet;
	}
	public void setOrderSymbolStrikePriceSet(Set<String> orderSymbolStrikePriceSet) {
		this.orderSymbolStrikePriceSet = orderSymbolStrikePriceSet;
	}
	public Set<Integer> getOrderSymbolExpirySet() {
		return orderSymbolExpirySet;
	}
	public void setOrderSymbolExpirySet(Set<Integer> orderSymbolExpirySet) {
		this.orderSymbolExpirySet = orderSymbolExpirySet;
	}
}
