package com.belremex.common.staticdata;

import java.util.Date;

/**
 * One line of the exchange's bhavcopy (end of day prices of a contract).
 */
public class Bhavcopy {
	private String instrumentName;
	private String orderSymbol;
	private Date expiry;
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
	private Date bhavDate;

	public void setInstrumentName(String instrumentName) {
		this.instrumentName = instrumentName;
	}

	public void setOrderSymbol(String orderSymbol) {
		this.orderSymbol = orderSymbol;
	}

	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	public void setStrikePrice(String strikePrice) {
		this.strikePrice = strikePrice;
	}

	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public void setSettlePrice(double settlePrice) {
		this.settlePrice = settlePrice;
	}

	public void setContracts(double contracts) {
		this.contracts = contracts;
	}

	public void setVal(double val) {
		this.val = val;
	}

	public void setOi(double oi) {
		this.oi = oi;
	}

	public void setOiChange(double oiChange) {
		this.oiChange = oiChange;
	}

	public void setBhavDate(Date bhavDate) {
		this.bhavDate = bhavDate;
	}
}
