/*
 * Builds lookup tables from contract static data. Each Contract passed to update adds its
 * instrument name, records its expiry and strike under its order symbol, and links that order
 * symbol to its instrument. Missing entries are created on first use, and every table is a set, so
 * repeated contracts change nothing. Getters return the live collections and setters replace them
 * outright, so callers share this state directly.
 */
package com.belremex.common.business;

import com.belremex.common.staticdata.Contract;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ContractDataProvider {
	private Set<String> optionTypes = new HashSet<>();
	private Set<String> instrumentNames = new HashSet<>();

	/**
	 * Instrument name to the distinct order symbols seen for it, filled only by update.
	 */
	private Map<String, Set<String>> instrumentOrderSymbolsMap = new HashMap<>();
	/**
	 * Order symbol to the expiry and strike sets gathered for it.
	 */
	private Map<String, OrderSymbolData> orderSymbolDataMap = new HashMap<>();

	public ContractDataProvider() {
	}

	public Map<String, OrderSymbolData> getOrderSymbolDataMap() {
		return orderSymbolDataMap;
	}

	public void setOrderSymbolDataMap(Map<String, OrderSymbolData> orderSymbolDataMap) {
		this.orderSymbolDataMap = orderSymbolDataMap;
	}

	public Set<String> getOptionTypes() {
		return optionTypes;
	}

	public Set<String> getInstrumentNames() {
		return instrumentNames;
	}

	public void setInstrumentNames(Set<String> instrumentNames) {
		this.instrumentNames = instrumentNames;
	}

	public void setOptionTypes(Set<String> optionTypes) {
		this.optionTypes = optionTypes;
	}

	public Map<String, Set<String>> getInstrumentOrderSymbolsMap() {
		return instrumentOrderSymbolsMap;
	}

	public void setInstrumentOrderSymbolsMap(Map<String, Set<String>> instrumentOrderSymbolsMap) {
		this.instrumentOrderSymbolsMap = instrumentOrderSymbolsMap;
	}

	/**
	 * The contract must not be null, since its getters are called directly.
	 */
	public void update(Contract contract) {
		getInstrumentNames().add(contract.getInstrumentName());
		OrderSymbolData ordersymbolData = getOrderSymbolDataMap().get(contract.getOrderSymbol());
		if (null == ordersymbolData) {
			ordersymbolData = new OrderSymbolData();
			getOrderSymbolDataMap().put(contract.getOrderSymbol(), ordersymbolData);
		}

		// These are the stored sets, so the adds below update the map entry in place.
		Set<Integer> expirySet = ordersymbolData.getOrderSymbolExpirySet();
		Set<String> strikeSet = ordersymbolData.getOrderSymbolStrikePriceSet();
		expirySet.add(contract.getExpiry());
		strikeSet.add(contract.getStrikePrice());

		Set<String> orderSymbolsForInstrument = getInstrumentOrderSymbolsMap().get(contract.getInstrumentName());
		if (null == orderSymbolsForInstrument) {
			orderSymbolsForInstrument = new HashSet<>();
			getInstrumentOrderSymbolsMap().put(contract.getInstrumentName(), orderSymbolsForInstrument);
		}
		orderSymbolsForInstrument.add(contract.getOrderSymbol());
	}
}
