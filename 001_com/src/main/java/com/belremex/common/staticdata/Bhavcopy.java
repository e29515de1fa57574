/*
 * Holds one row of end-of-day data for a contract: its names, expiry, strike price and option
 * type; the day's open, high, low, close and settle prices; contracts, val, oi and oiChange; and
 * the row's date. It has only the default constructor, so a reader fills each field through its
 * setter. Unset numbers stay 0 and unset strings and dates null.
 */
package com.belremex.common.staticdata;

import java.util.Date;

/**
 * One line of the exchange's bhavcopy (end of day prices of a contract).
 */
public class Bhavcopy {
	private String instrumentName;
	private String orderSymbol;
	private Date expiry;
	/**
	 * Strike price and option type are kept as text, as in Execution, not as numbers or OptionType
	 * values.
	 */
	private String strikePrice;
	private String optionType;
	private double open;
	private double high;
	private double low;
	private double close;
	private double settlePrice;
	private double contracts;
	private double val;
	private double oi;
	private double oiChange;
	/**
	 * The date of the row, separate from the contract's expiry above.
	 */
	private Date bhavDate;

	public void setInstrumentName(String instrumentName) {
		this.instrumentName = instrumentName;
	}

	public String getInstrumentName() {
		return instrumentName;
	}

	public void setOrderSymbol(String orderSymbol) {
		this.orderSymbol = orderSymbol;
	}

	public String getOrderSymbol() {
		return orderSymbol;
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	public Date getExpiry() {
		return expiry;
	}

	public void setStrikePrice(String strikePrice) {
		this.strikePrice = strikePrice;
	}

	public String getStrikePrice() {
		return strikePrice;
	}

	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}

	public String getOptionType() {
		return optionType;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getOpen() {
		return open;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getHigh() {
		return high;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getLow() {
		return low;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public double getClose() {
		return close;
	}

	public void setSettlePrice(double settlePrice) {
		this.settlePrice = settlePrice;
	}

	public double getSettlePrice() {
		return settlePrice;
	}

	public void setContracts(double contracts) {
		this.contracts = contracts;
	}

	public double getContracts() {
		return contracts;
	}

	public void setVal(double val) {
		this.val = val;
	}

	public double getVal() {
		return val;
	}

	public void setOi(double oi) {
		this.oi = oi;
	}

	public double getOi() {
		return oi;
	}

	public void setOiChange(double oiChange) {
		this.oiChange = oiChange;
	}

	public double getOiChange() {
		return oiChange;
	}

	public void setBhavDate(Date bhavDate) {
		this.bhavDate = bhavDate;
	}

	public Date getBhavDate() {
		return bhavDate;
	}
}
