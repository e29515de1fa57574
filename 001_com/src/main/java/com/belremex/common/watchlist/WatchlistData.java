/*
 * Holds watchlist state: a symbol-keyed map of WatchlistItem rows, a list of SystemGreeks records,
 * and a few overall totals. addWatchlistItem is where rows are created; it fills a new row from
 * reference data and mostly zero defaults and, for XX option-type instruments, also adds a
 * matching SystemGreeks entry. The totals are plain values set from outside.
 */
package com.belremex.common.watchlist;

import com.belremex.common.business.RefDataField;
import com.belremex.common.staticdata.IRefDataManager;
import com.belremex.common.staticdata.RefData;
import com.belremex.common.type.OptionType;
import com.belremex.common.util.IdGenerator;
import com.belremex.common.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchlistData implements Serializable
{
	
	public List<SystemGreeks> getSystemGreeks() {
		return systemGreeks;
	}

	/**
	 * Replaces the list wholesale; later addSystemGreeks calls and the duplicate scan in
	 * addWatchlistItem then work on the list passed in.
	 */
	public void setSystemGreeks(List<SystemGreeks> systemGreeks) {
		this.systemGreeks = systemGreeks;
	}
	
	public void addSystemGreeks(SystemGreeks systemGreeks){
		this.systemGreeks.add(systemGreeks);
	}

	/**
	 * Package-private, like watchlistItems, so classes in this package can reach both collections
	 * without the accessors.
	 */
	List<SystemGreeks> systemGreeks = new ArrayList<SystemGreeks>();

	/**
	 * Keyed by the symbol passed to addWatchlistItem, which never replaces a row already stored
	 * for a symbol.
	 */
	Map<String, WatchlistItem> watchlistItems = new HashMap<String, WatchlistItem>();
	
	/**
	 * Watchlist-wide figures kept as plain values; nothing here computes them, so they change only
	 * through their setters.
	 */
	private double totalMTM;
	private double todayMTM;
	private double todayExpenses;
	private String neutralInstrument;
	
	/**
	 * Returns the map's values view, so it reflects later additions rather than being a snapshot.
	 */
	public Collection<WatchlistItem> getWatchlistItems()
	{
		return watchlistItems.values();
	}
	
	public WatchlistItem getWatchlistItem(final String symbol) 
	{
		return watchlistItems.get(symbol);
	}
	
	/**
	 * Get-or-create: if the symbol already has a row, that row is returned untouched and
	 * yesterdayClosingPrice is ignored; otherwise a new row is built, stored and returned.
	 * Example: calling twice for one symbol with closes 100 and then 105 leaves yesterdayCP at
	 * 100.
	 */
	public WatchlistItem addWatchlistItem(final String symbol, IRefDataManager refDataManager, final double yesterdayClosingPrice) 
	{
		WatchlistItem instrumentRealtimeData = watchlistItems.get(symbol);
		if(instrumentRealtimeData == null)
		{
			instrumentRealtimeData = new WatchlistItem(symbol);
			
			// Name, order symbol, expiry, option type and strike come from this symbol's reference
			// data; position, price and MTM fields start at zero.
			RefData refData = refDataManager.getRefData(symbol);
			
			final String instrumentName = refData.get(String.class, RefDataField.INSTRUMENT_NAME.value());
			final String orderSymbol = refData.get(String.class, RefDataField.ORDER_SYMBOL.value());
			final int expiry = refData.get(Integer.class, RefDataField.EXPIRY.value()).intValue();
			final String optionType = refData.get(String.class, RefDataField.OPTION_TYPE.value());
			final String strikePrice = refData.get(String.class, RefDataField.STRIKE_PRICE.value());
			instrumentRealtimeData.setInstrumentName(instrumentName);
			instrumentRealtimeData.setOrderSymbol(orderSymbol);
			instrumentRealtimeData.setExpiry(expiry);
			instrumentRealtimeData.setOptionType(optionType);
			instrumentRealtimeData.setStrikePrice(strikePrice);
			instrumentRealtimeData.setBuyQty(0);
			instrumentRealtimeData.setSellQty(0);
			instrumentRealtimeData.setOpenPos(0);
			instrumentRealtimeData.setNetPos(0);
			instrumentRealtimeData.setTotalMTM(0);
			instrumentRealtimeData.setTodayAvgPrice(0D);
			instrumentRealtimeData.setLots(0D);
			instrumentRealtimeData.setLTP(0D);
			instrumentRealtimeData.setBFQty(0D);
			instrumentRealtimeData.setBFPnl(0D);
			instrumentRealtimeData.setBFPrice(0D);
			instrumentRealtimeData.setIsNeutral(false);
			instrumentRealtimeData.setAsk(0D);
			instrumentRealtimeData.setBid(0D);
			instrumentRealtimeData.setPriceIncreased(true);
			instrumentRealtimeData.setServerId(IdGenerator.getInstance().getSystemId());
			instrumentRealtimeData.setYesterdayCP(yesterdayClosingPrice);
			instrumentRealtimeData.setYesterdayToTodayMtm(0);
			instrumentRealtimeData.setPremiumUsed(0);
			instrumentRealtimeData.setAdjustedVol(0);
			
			
			watchlistItems.put(symbol, instrumentRealtimeData);

			// system greeks are kept once per symbol, only for XX option type instruments
			if(OptionType.XX.name().equals(optionType))
			{
				// Linear scan of the greeks list by symbol, so this path adds no second entry for
				// a symbol already present, for example one supplied through setSystemGreeks.
				boolean found = false;
				for(SystemGreeks sysGreeks: systemGreeks){
					if(symbol.equals(sysGreeks.getSymbol())){
						found = true;
						break;
					}
				}
				
				if(found==false){
					SystemGreeks systemGreeks = new SystemGreeks();
					
					systemGreeks.setOrderSymbol(orderSymbol);
					systemGreeks.setSymbol(symbol);
					systemGreeks.setExpiry(expiry);
					systemGreeks.setPriceIncreased(true);
					systemGreeks.setMTM(0.0);
					systemGreeks.setTmpMargin(0.0);
					systemGreeks.setYesterdayToTodayMTM(0.0);
					systemGreeks.setPremiumUsed(0.0);
					systemGreeks.setYesterdayMTM(0.0);
					
					// The (int) cast drops any fractional part of the time to expiry, so a result
					// of 3.7 would be stored as 3.
					final int daysToExpire  = (int) TimeUtil.getTimeToExpire(expiry, false);
					systemGreeks.setDaysToExpire(daysToExpire);
					
					addSystemGreeks(systemGreeks);
				}
			}
		}
		return instrumentRealtimeData;
	}

	public double getTotalMTM() {
		return totalMTM;
	}

	public void setTotalMTM(double totalMTM) {
		this.totalMTM = totalMTM;
	}

	public double getTodayMTM() {
		return todayMTM;
	}

	public void setTodayMTM(double todayMTM) {
		this.todayMTM = todayMTM;
	}

	public double getTodayExpenses() {
		return todayExpenses;
	}

	public void setTodayExpenses(double todayExpenses) {
		this.todayExpenses = todayExpenses;
	}

	public String getNeutralInstrument() {
		return neutralInstrument;
	}

	public void setNeutralInstrument(String neutralInstrument) {
		this.neutralInstrument = neutralInstrument;
	}
	
}
