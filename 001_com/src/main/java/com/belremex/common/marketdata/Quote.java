/*
 * Holds one instrument's market picture as plain mutable state: the depth lists given at
 * construction, best bid and ask with their volumes, and the day's open, high, low, close, last
 * trade, volumes, atp and open interest, with a timestamp. No field is derived from another, and
 * best bid and ask are set apart from the depth lists, with nothing keeping them in step. Numbers
 * read 0 and timeStamp null until their setters run.
 */
package com.belremex.common.marketdata;

import com.belremex.common.type.QtyPrice;

import java.util.Date;
import java.util.List;

/**
 * The market picture of one instrument: depth on each side, best prices and the day's trading figures.
 */
public class Quote {
	private String symbol;
	private List<QtyPrice> bids;
	private List<QtyPrice> asks;
	private double bid;
	private double ask;
	private double bidVol;
	private double askVol;
	private double open;
	private double high;
	private double low;
	private double close;
	private double last;
	private double lastVol;
	private double totalVolume;
	private double atp;
	/**
	 * An int, unlike every other figure here, which is a double.
	 */
	private int openInterest;
	private Date timeStamp;

	/**
	 * Keeps the list references passed in, so later changes to those lists by the caller show
	 * through getBids and getAsks.
	 */
	public Quote(String symbol, List<QtyPrice> bids, List<QtyPrice> asks) {
		this.symbol = symbol;
		this.bids = bids;
		this.asks = asks;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public List<QtyPrice> getBids() {
		return bids;
	}

	public List<QtyPrice> getAsks() {
		return asks;
	}

	public void setBid(double bid) {
		this.bid = bid;
	}

	public void setAsk(double ask) {
		this.ask = ask;
	}

	public void setBidVol(double bidVol) {
		this.bidVol = bidVol;
	}

	public void setAskVol(double askVol) {
		this.askVol = askVol;
	}

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public double getLast() {
		return last;
	}

	public void setLast(double last) {
		this.last = last;
	}

	public double getLastVol() {
		return lastVol;
	}

	public void setLastVol(double lastVol) {
		this.lastVol = lastVol;
	}

	public double getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(double totalVolume) {
		this.totalVolume = totalVolume;
	}

	public void setAtp(double atp) {
		this.atp = atp;
	}

	public int getOpenInterest() {
		return openInterest;
	}

	public void setOpenInterest(int openInterest) {
		this.openInterest = openInterest;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}
}
